package com.ss.sys.ces;

/**
 * STAND-IN for the native (JNI) bridge of the device checks, whose .so is not available.
 * It reports no flag, an empty info object and no path info, so the Java checks around it run.
 */
public class Codec {

    public static boolean isFlagEnabled() {
        return false;
    }

    public static String getInfoJson() {
        return "{}";
    }

    public static String buildPathInfo(String filesDir, String packageName) {
        return "";
    }
}
