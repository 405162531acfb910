/*
 * Extends the base chrome client so page progress also drives AdWebActivity's progress bar, while
 * the superclass handles the bridge and tracker.
 */
package com.android.opensdk.activity;

import android.view.View;
import android.webkit.WebView;

import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.WebBridge;

class ProgressWebChromeClient extends AdWebChromeClient {

    final AdWebActivity activity;

    ProgressWebChromeClient(AdWebActivity adWebActivity, WebBridge webBridge, WebProgressTracker webProgressTracker) {
        super(webBridge, webProgressTracker);
        this.activity = adWebActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // 更新进度条显示
        if (activity.progressBar != null && !activity.isFinishing()) {
            // 当进度达到100%时,隐藏进度条
            if (newProgress == 100 && activity.progressBar.isShown()) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                // 设置当前加载进度
                activity.progressBar.setProgress(newProgress);
            }
        }
    }

}
