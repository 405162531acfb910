/*
 * Asks for runtime permissions and reports the result to one stored ResultCallback; below API 23
 * it reports success at once, since permissions there are granted at install.
 */
package com.ss.android.downloadlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.adsdk.api.config.ResultCallback;

public class PermissionHandler implements DownloadPermissionChecker {

    /**
     * Only the latest callback is kept, so a second request replaces the first before its result
     * arrives.
     */
    private ResultCallback callback;

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is examined: results {GRANTED, DENIED} call onFinished, and an
        // empty result array calls nothing.
        if (grantResults.length > 0) {
            final ResultCallback callback = this.callback;
            if (callback != null) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    callback.onResult(permissions[0]);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   callback.onFinished();
                }
            }
        }
    }

    @Override
    public void requestPermission(Activity activity, String[] permissions, ResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            // Always uses request code 1, and the result handler does not check the code.
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public boolean hasPermission(Context context, String permission) {
        // A null context gives false.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
