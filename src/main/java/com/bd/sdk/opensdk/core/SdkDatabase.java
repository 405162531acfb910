/*
 * Gives the process one DatabaseManager, created lazily by getInstance with double-checked locking
 * on a volatile field. The first context passed is used, and later contexts are ignored.
 */
package com.bd.sdk.opensdk.core;

import android.annotation.SuppressLint;
import android.content.Context;

public class SdkDatabase extends DatabaseManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile SdkDatabase instance;

    private SdkDatabase(Context context) {
        super(context);
    }

    public static SdkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkDatabase.class) {
                if (instance == null) {
                    instance = new SdkDatabase(context);
                }
            }
        }
        return instance;
    }
}
