/*
 * Handles the landing page's back button by stepping back through the web view's history while
 * there is any. Only when no page is left does it report a close event with the video play time
 * and percent, and then finish the activity.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.landarix.feiji.StringDecoder;

class BackClickListener implements View.OnClickListener {

    final AdLandingActivity activity;

    BackClickListener(AdLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no web view the click does nothing at all, not even finishing.
        if (activity.webView != null) {
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                EventReporter.reportLongValue(activity, activity.adModel, StringDecoder.decode(""),
                        StringDecoder.decode(""), activity.getVideoPlayTime(), activity.getVideoPlayPercent());
                activity.finish();
            }
        }
    }
}
