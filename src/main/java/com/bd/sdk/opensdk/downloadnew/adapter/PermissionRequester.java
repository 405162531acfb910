package com.bd.sdk.opensdk.downloadnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.permission.PermissionChecker;
import com.bd.sdk.opensdk.util.PermissionManager;
import com.ss.android.a.a.a.g;
import com.ss.android.a.a.a.k;

import java.lang.ref.WeakReference;

public class PermissionRequester implements g {
    private final WeakReference<Context> contextRef;

    public PermissionRequester(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean a(Context context, String packageName) {
        if (context == null) {
            context = AppContext.getContext();
        }
        
        return PermissionChecker.getInstance().isGranted(context, packageName);
    }

    @Override
    public void a(Activity activity, String[] permissions, k callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetVersion = com.ss.android.downloadlib.d.f.a((Context) activity);
            if (targetVersion < 23) {
                if (callback != null) {
                    callback.a();
                }
                return;
            }
        }

        if (permissions == null || permissions.length <= 0) {
            if (callback != null) {
                callback.a();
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
                            callback.a(deniedMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.a();
                        }
                    }
                }
        );
    }

    @Override
    public void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
