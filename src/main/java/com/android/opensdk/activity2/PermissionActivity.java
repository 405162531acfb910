/*
 * Two static entry points launch this activity in a new task from the download library's stored
 * context. launchUrl passes a URL. requestPermissions keeps the caller's callback in a static
 * field and passes the permission names. onCreate picks the job by which extra is present. The
 * activity finishes once the link is opened or the permission checker answers, and it forwards the
 * system's permission results to that same checker.
 */
package com.android.opensdk.activity2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.landarix.feiji.StringDecoder;
import com.ss.android.adsdk.api.config.ResultCallback;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

/**
 * A window-less activity for the download library: opens a link from an activity (Android 8+) or asks
 * for runtime permissions through the registered permission checker.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Holds only one pending callback. A second requestPermissions before onCreate runs replaces
     * the first callback, which is then never called.
     */
    private static ResultCallback pendingCallback;

    public static void launchUrl(String url) {
        start(new Intent().putExtra(EXTRA_URL, url));
    }

    public static void requestPermissions(String[] permissions, ResultCallback callback) {
        pendingCallback = callback;
        start(new Intent().putExtra(EXTRA_PERMISSIONS, permissions));
    }

    private static void start(Intent intent) {
        Context context = DownloadConfigManager.getContext();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // activity.
        intent.setClass(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // The URL extra wins when both extras are present.
        if (url != null) {
            try {
                // If the intent cannot start, the error is only printed, and the screen still
                // closes.
                startActivity(new Intent(StringDecoder.decode(""), Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (permissions != null) {
            // The callback is taken and the static field cleared at once, so it is used by this
            // request only and not kept alive afterwards.
            final ResultCallback callback = pendingCallback;
            pendingCallback = null;
            DownloadConfigManager.getPermissionChecker().requestPermission(this, permissions, new ResultCallback() {
                @Override
                public void onFinished() {
                    // In both answers the screen finishes first, then the caller's callback, if
                    // any, gets the result.
                    finish();
                    if (callback != null) {
                        callback.onFinished();
                    }
                }

                @Override
                public void onResult(String permission) {
                    finish();
                    if (callback != null) {
                        callback.onResult(permission);
                    }
                }
            });
        } else {
            // With neither extra there is nothing to do, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go back to the checker that made the request; this activity keeps no state of
        // its own about them.
        DownloadConfigManager.getPermissionChecker().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
