/*
 * Carries one reward-video callback to a background thread: its name, the verify flag, the amount
 * and the reward name. There it is handed to the activity's listener manager at index 0.
 */
package com.android.opensdk.activity;

import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

/**
 * Used for background execution of reward listener callback
 */
class RewardCallbackTask implements Runnable {

    final RewardVideoActivity activity;
    /**
     * Only the reward-verify path passes real values; notifyReward always sends false, 0 and an
     * empty name.
     */
    final boolean verified;
    final String callbackName;
    final int rewardAmount;
    final String rewardName;

    RewardCallbackTask(RewardVideoActivity activity, String callbackName, boolean verified, int rewardAmount, String rewardName) {
        this.activity = activity;
        this.callbackName = callbackName;
        this.verified = verified;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    @Override
    public void run() {
        // Any failure, including one from the listener manager, is logged and swallowed, so the
        // thread ends quietly.
        try {
            this.activity.getListenerManager(0)
                    .executeRewardVideoCallback(callbackName,
                            verified, rewardAmount, rewardName);
        } catch (Throwable t) {
            Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
        }
    }
}
