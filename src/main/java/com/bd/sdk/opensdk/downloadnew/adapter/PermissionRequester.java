package com.bd.sdk.opensdk.downloadnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.permission.PermissionChecker;
import com.bd.sdk.opensdk.util.PermissionManager;
import com.ss.android.adsdk.api.config.ResultCallback;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.downloadlib.util.PackageUtils;

import java.lang.ref.WeakReference;

public class PermissionRequester implements DownloadPermissionChecker {
    private final WeakReference<Context> contextRef;

    public PermissionRequester(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean hasPermission(Context context, String packageName) {
        if (context == null) {
            context = AppContext.getContext();
        }
        
        return PermissionChecker.getInstance().isGranted(context, packageName);
    }

    @Override
    public void requestPermission(Activity activity, String[] permissions, ResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetVersion = PackageUtils.getTargetSdkVersion(activity);
            if (targetVersion < 23) {
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
        }

        if (permissions == null || permissions.length <= 0) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        long requestCode = hashCode();
        for (String permission : permissions) {
            requestCode += permission.hashCode();
        }

        PermissionManager.requestPermissions(
                String.valueOf(requestCode),
                permissions,
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(String deniedMsg) {
                        if (callback != null) {
                            callback.onResult(deniedMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
