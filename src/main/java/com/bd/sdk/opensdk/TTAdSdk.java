/*
 * Holds the process's single TTAdManager, which the first init creates.
 */
package com.bd.sdk.opensdk;

import android.content.Context;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.TTAdManagerImpl;

public final class TTAdSdk {
    private static TTAdManager adManager;

    /** Starts the SDK once, with the SDK's context: call after the SdkConfig settings (app key, ad server address). */
    public static synchronized TTAdManager init(Context context) {
        // AppContext.init runs on every call, even after the manager exists.
        AppContext.init(context);
        if (adManager == null) {
            adManager = new TTAdManagerImpl();
        }
        return adManager;
    }

    public static TTAdManager getAdManager() {
        // Null until init has run once.
        return adManager;
    }
}
