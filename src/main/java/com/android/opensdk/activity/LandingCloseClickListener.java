/*
 * Closes the landing activity on a click. When a video view exists, it first sends a report with
 * the video play time and play percent.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.landarix.feiji.StringDecoder;

class LandingCloseClickListener implements View.OnClickListener {
    final AdLandingActivity activity;

    LandingCloseClickListener(AdLandingActivity adLandingActivity) {
        this.activity = adLandingActivity;
    }

    @Override
    public void onClick(View view) {
        // Report the video progress before closing when a video is shown.
        if (this.activity.videoView != null) {
            EventReporter.reportLongValue(this.activity, this.activity.adModel, StringDecoder.decode(""), StringDecoder.decode(""), this.activity.getVideoPlayTime(), this.activity.getVideoPlayPercent());
        }
        // finish runs in every case, so a close without video skips only the report.
        this.activity.finish();
    }
}
