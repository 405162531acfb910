/*
 * Switches the landing activity between its normal layout and a full-screen video. Entering full
 * screen hides the WebView and root layout, saves the video frame's margins and size into activity
 * fields, then stretches the frame. Leaving shows the views again and restores the frame from
 * those fields, so it relies on an earlier entering call having saved them.
 */
package com.android.opensdk.activity;

import android.view.View;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.core.video.nativevideo.VideoStateListener;
import com.bd.sdk.opensdk.util.ViewUtils;

class LandingFullScreenListener implements VideoStateListener {
    final AdLandingActivity activity;

    LandingFullScreenListener(AdLandingActivity adLandingActivity) {
        this.activity = adLandingActivity;
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        // The flag is stored even while the activity is finishing, but in that case the layout is
        // left alone.
        this.activity.isFullScreen = fullScreen;
        if (!this.activity.isFinishing()) {
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (fullScreen) {
                // Hide the page, remember the video frame's margins and size, then stretch it.
                ViewUtils.setVisibilitySafe(this.activity.webView, View.GONE);
                ViewUtils.setVisibilitySafe(this.activity.rootLayout, View.GONE);
                // The cast requires the frame's parent to give it margin layout params. The
                // current values must be saved before they are overwritten below.
                ViewGroup.MarginLayoutParams fullScreenParams = (ViewGroup.MarginLayoutParams) this.activity.videoFrame.getLayoutParams();
                this.activity.savedLeftMargin = fullScreenParams.leftMargin;
                this.activity.savedTopMargin = fullScreenParams.topMargin;
                this.activity.savedWidth = fullScreenParams.width;
                this.activity.savedHeight = fullScreenParams.height;
                fullScreenParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                fullScreenParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Margins are cleared so the stretched frame starts at the parent's corner.
                fullScreenParams.topMargin = 0;
                fullScreenParams.leftMargin = 0;
                this.activity.videoFrame.setLayoutParams(fullScreenParams);
                return;
            }
            // Show the page again and restore the saved margins and size.
            ViewUtils.setVisibilitySafe(this.activity.webView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(this.activity.rootLayout, View.VISIBLE);
            marginLayoutParams = (ViewGroup.MarginLayoutParams) this.activity.videoFrame.getLayoutParams();
            marginLayoutParams.width = this.activity.savedWidth;
            marginLayoutParams.height = this.activity.savedHeight;
            marginLayoutParams.leftMargin = this.activity.savedLeftMargin;
            marginLayoutParams.topMargin = this.activity.savedTopMargin;
            this.activity.videoFrame.setLayoutParams(marginLayoutParams);
        }
    }
}
