/*
 * Routes permission checks to the host's checker and permission requests to PermissionActivity, so
 * download code has one place for both.
 */
package com.ss.android.downloadlib.util;

import com.android.opensdk.activity2.PermissionActivity;
import com.ss.android.adsdk.api.config.ResultCallback;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

/**
 * Runtime permissions through the host's permission checker; requests go through PermissionActivity.
 */
public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        // Checks against the context held by DownloadConfigManager; the result comes from the
        // host's checker.
        return DownloadConfigManager.getPermissionChecker().hasPermission(DownloadConfigManager.getContext(), permission);
    }

    public static void requestPermissions(String[] permissions, ResultCallback callback) {
        // Returns at once; the outcome arrives later through the callback.
        PermissionActivity.requestPermissions(permissions, callback);
    }
}
