/*
 * Process-wide singleton that answers whether a permission is granted. A null context or
 * permission gives false; otherwise it uses checkCallingOrSelfPermission, which also counts the
 * calling process during an IPC call.
 */
package com.bd.sdk.opensdk.core.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean isGranted(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
