/*
 * Handles the skip button of the full-screen video. It reports play progress, then sends the skip
 * event over the multi-process callback or to the local callback. Finally it moves on to the next
 * video when pauseVideo returns true, or finishes the activity.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.android.opensdk.provider.SdkFlags;
import com.landarix.feiji.StringDecoder;

class SkipClickListener implements View.OnClickListener {

    final FullScreenVideoActivity activity;

    SkipClickListener(FullScreenVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reportPlayProgress();
        // 上报跳过广告
        if (SdkFlags.isMultiProcess()) {
            activity.runFullVideoCallback(StringDecoder.decode(""));
        } else if (activity.callback != null) {
            activity.callback.onSkippedVideo();
        }
        
        // A true result from pauseVideo means another video should be shown; false ends the
        // activity.
        if (activity.pauseVideo()) {
            activity.showNextVideo();
        } else {
            activity.finish();
        }
    }
}
