/*
 * Writes debug lines to Logcat only when the downloadlib tag is loggable at DEBUG.
 */
package com.ss.android.downloadlib.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "downloadlib";

    public static boolean isDebugEnabled() {
        // The check always uses the downloadlib tag, even when d is called with another tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logDebug(String msg) {
        d(TAG, msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebugEnabled()) {
            // A null or empty tag falls back to downloadlib, and a null message prints as the text
            // null.
            Log.d(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
        }
    }
}
