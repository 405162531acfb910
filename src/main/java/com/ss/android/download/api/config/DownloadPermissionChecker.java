/*
 * The download library's permission hook: a synchronous check, a request that reports through
 * ResultCallback, and a point where the activity's permission result is forwarded.
 */
package com.ss.android.download.api.config;

import android.app.Activity;
import android.content.Context;

import com.ss.android.adsdk.api.config.ResultCallback;

public interface DownloadPermissionChecker {
    boolean hasPermission(Context context, String permission);

    void requestPermission(Activity activity, String[] permissions, ResultCallback callback);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
