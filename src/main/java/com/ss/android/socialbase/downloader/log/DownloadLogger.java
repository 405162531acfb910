/*
 * Static logging helpers filtered by one shared level. The level starts at Log.INFO, so debug and
 * verbose lines stay off until setLogLevel lowers it.
 */
package com.ss.android.socialbase.downloader.log;

import android.util.Log;

// The engine's logcat wrapper; debug output only at a log level of Log.DEBUG or lower.
public class DownloadLogger {
    private static final String TAG = "DownloadEngine";
    private static int level = Log.INFO;

    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void debug(String msg) {
        debugTagged(TAG, msg);
    }

    public static void debugTagged(String tag, String msg) {
        if (isDebugEnabled()) {
            // A null or empty tag falls back to the default tag, and String.valueOf turns a null
            // message into text.
            Log.d(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
        }
    }
}
