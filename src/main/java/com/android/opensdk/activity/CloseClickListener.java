/*
 * Closes the reward video: the close is first passed to the caller, then it is reported and the
 * activity is finished.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.android.opensdk.provider.SdkFlags;
import com.landarix.feiji.StringDecoder;

/**
 * Callbacks attached to close button
 */
class CloseClickListener implements View.OnClickListener {

    final RewardVideoActivity activity;

    CloseClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In multi-process mode the close is sent by name through notifyReward on a background
        // thread; otherwise the listener is called directly if it is set.
        if (SdkFlags.isMultiProcess()) {
            activity.notifyReward(StringDecoder.decode(""));
        } else {
            if (activity.rewardListener != null) {
                activity.rewardListener.onAdClose();
            }
        }
        activity.reportClose();
        activity.finish();
    }
}
