/*
 * Passed to DownloadPermissionChecker.requestPermission; onResult carries a permission name and
 * onFinished takes nothing.
 */
package com.ss.android.adsdk.api.config;

public interface ResultCallback {
    void onFinished();

    void onResult(String permission);
}
