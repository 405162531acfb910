/*
 * Walks the permissions in order and reports only the first one that is not granted through
 * onResult, then stops. When every permission is granted, or the array is null or empty, onCancel
 * is called instead. The key argument is never read, and the callback must be non-null.
 */
package com.bd.sdk.opensdk.util;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.permission.PermissionChecker;

/** Checks runtime permissions: onResult(first denied permission) or onCancel() when all are granted. */
public class PermissionManager {

    public interface PermissionCallback {
        void onResult(String deniedPermission);

        void onCancel();
    }

    public static void requestPermissions(String key, String[] permissions, PermissionCallback callback) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (!PermissionChecker.getInstance().isGranted(AppContext.getContext(), permission)) {
                    callback.onResult(permission);
                    return;
                }
            }
        }
        callback.onCancel();
    }
}
