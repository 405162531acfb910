/*
 * Factory that gives each caller a new TTAdNativeImpl bound to the passed context; it keeps no
 * state of its own.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;

import com.bd.sdk.opensdk.TTAdManager;
import com.bd.sdk.opensdk.TTAdNative;

/** The SDK's ad manager, made by TTAdSdk.init. */
public class TTAdManagerImpl implements TTAdManager {

    @Override
    public TTAdNative createAdNative(Context context) {
        return new TTAdNativeImpl(context);
    }
}
