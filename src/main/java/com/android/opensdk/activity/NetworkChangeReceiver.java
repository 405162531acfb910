/*
 * Reacts to one broadcast action by comparing the current network type with the type stored on the
 * activity. On a change it may reload the landing page and inform the video controller, and it
 * then stores the new type.
 */
package com.android.opensdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.sdk.opensdk.core.video.reward.VideoController;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.landarix.feiji.StringDecoder;

class NetworkChangeReceiver extends BroadcastReceiver {
    final AdLandingActivity activity;

    NetworkChangeReceiver(AdLandingActivity adLandingActivity) {
        this.activity = adLandingActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringDecoder.decode("").equals(intent.getAction())) {
            int currentType = NetworkUtil.getNetworkType(this.activity.getApplicationContext());
            // Reload the page once a connection is back.
            if (this.activity.networkType == 0 && currentType != 0 && this.activity.webView != null && this.activity.landingUrl != null) {
                this.activity.webView.loadUrl(this.activity.landingUrl);
            }
            // The controller is told only when the type really changed and the video has not
            // completed.
            if (!(this.activity.videoView == null || this.activity.videoView.getNativeVideoController() == null || this.activity.isVideoCompleted || this.activity.networkType == currentType)) {
                ((VideoController) this.activity.videoView.getNativeVideoController()).onNetworkChanged(context);
            }
            // This is stored last so both checks above compare against the previous type.
            this.activity.networkType = currentType;
        }
    }
}
