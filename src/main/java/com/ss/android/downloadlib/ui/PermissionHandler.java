package com.ss.android.downloadlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.PermissionCallback;

public class PermissionHandler implements DownloadPermissionChecker {

    private PermissionCallback callback;

    @Override
    public void onRequestPermissionsResult(Activity activity, int permissionRequest, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            final PermissionCallback callback = this.callback;
            if (callback != null) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    callback.onDenied(permissions[0]);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   callback.onGranted();
                }
            }
        }
    }

    @Override
    public void requestPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
