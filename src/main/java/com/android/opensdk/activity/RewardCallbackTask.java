package com.android.opensdk.activity;

import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

/**
 * Used for background execution of reward listener callback
 */
class RewardCallbackTask implements Runnable {

    final RewardVideoActivity activity;
    final boolean verified;
    final String url;
    final int rewardAmount;
    final String extraData;

    RewardCallbackTask(RewardVideoActivity activity, String url, boolean verified, int rewardAmount, String extraData) {
        this.activity = activity;
        this.url = url;
        this.verified = verified;
        this.rewardAmount = rewardAmount;
        this.extraData = extraData;
    }

    @Override
    public void run() {
        try {
            this.activity.getListenerManager(0)
                    .executeRewardVideoCallback(url,
                            verified, rewardAmount, extraData);
        } catch (Throwable t) {
            Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
        }
    }
}
