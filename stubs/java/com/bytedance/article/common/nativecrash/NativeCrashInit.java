package com.bytedance.article.common.nativecrash;

import android.content.Context;

/**
 * STAND-IN for the native crash catcher, whose .so is not available: registering does nothing
 * and reports that no native handler was installed. Java crashes are still caught by CrashHandler.
 */
public class NativeCrashInit {

    public static boolean registerForNativeCrash(Context context, String logDir, String tag, String processName) {
        return false;
    }
}
