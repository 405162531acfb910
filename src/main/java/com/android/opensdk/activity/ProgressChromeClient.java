/*
 * Extends the ad chrome client so that page loading progress drives the landing activity's
 * progress bar, after the base class has handled the event.
 */
package com.android.opensdk.activity;

import android.view.View;
import android.webkit.WebView;

import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.WebBridge;

class ProgressChromeClient extends AdWebChromeClient {

    final AdLandingActivity activity;

    ProgressChromeClient(AdLandingActivity activity, WebBridge webBridge, WebProgressTracker webViewTracker) {
        super(webBridge, webViewTracker);
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Nothing is touched once the activity is finishing or when it has no bar.
        if (this.activity.progressBar != null && !this.activity.isFinishing()) {
            // At 100 a visible bar is hidden and keeps its old value, while a bar that is already
            // hidden just gets its progress set to 100.
            if (progress == 100 && this.activity.progressBar.isShown()) {
                this.activity.progressBar.setVisibility(View.GONE);
                return;
            }
            this.activity.progressBar.setProgress(progress);
        }
    }
}
