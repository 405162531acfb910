/*
 * Wraps android.util.Log behind one process-wide switch: debug, verbose and info output appear
 * only after setEnabled(true), while error output always goes out. A null or empty tag falls back
 * to the shared default tag, and a null message is logged as the text "null".
 */
package com.bd.sdk.opensdk.util;

import android.util.Log;

/** The SDK's log; debug output only while enabled. */
public class Logger {
    private static final String TAG = "OpenSdk";
    /**
     * Volatile, so a switch made on one thread is seen by logging calls on other threads without
     * locking.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the same flag as isEnabled, since there is no separate debug level.
     */
    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        debugWithTag(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(tagOf(tag), String.valueOf(msg), t);
        }
    }

    public static void error(String msg) {
        errorWithTag(TAG, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        // Not gated by the flag, so errors are logged even while debug output is off.
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        Log.e(tagOf(tag), String.valueOf(msg), t);
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }
}
