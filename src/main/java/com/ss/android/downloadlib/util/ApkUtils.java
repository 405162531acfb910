/*
 * Resolves an installed package's APK path through PackageManager.
 */
package com.ss.android.downloadlib.util;

import android.content.Context;

import com.ss.android.downloadlib.ad.DownloadConfigManager;

public class ApkUtils {
    // The APK path of the installed package, or null.
    public static String readPackageApk(String packageName) {
        Context context = DownloadConfigManager.getContext();
        try {
            // A missing package throws NameNotFoundException, and a null context throws as well.
            // Both end as null.
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }
}
