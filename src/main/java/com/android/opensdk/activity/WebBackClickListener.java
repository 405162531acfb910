/*
 * Back button handler for AdWebActivity: goes back in the web view history while it can, otherwise
 * finishes the activity, and does nothing once webView is null.
 */
package com.android.opensdk.activity;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
    final AdWebActivity activity;

    WebBackClickListener(AdWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView != null) {
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }
}
