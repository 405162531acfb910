/*
 * Receives the result of the reward-verify request and passes it on to the caller. In
 * multi-process mode it goes as a named callback on a background thread; otherwise it goes
 * straight to the reward listener.
 */
package com.android.opensdk.activity;

import com.android.opensdk.provider.SdkFlags;
import com.bd.sdk.opensdk.core.AdRequester;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.landarix.feiji.StringDecoder;

class RewardVerifyListener implements EventProcessor.RewardCallback {

    final RewardVideoActivity activity;

    RewardVerifyListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // A failure is delivered as an unverified reward with amount 0 and an empty name; the
        // error code and message are dropped.
        if (SdkFlags.isMultiProcess()) {
            activity.executeCallbackAsync(StringDecoder.decode(""),
                    false, 0, "");
        } else {
            if (activity.rewardListener != null) {
                activity.rewardListener.onRewardVerify(false, 0, "");
            }
        }
    }

    @Override
    public void onSuccess(AdRequester.RewardVerifyResponse response) {
        // The amount and name are read from the response data even when success is false, so the
        // caller gets both along with the flag.
        final int amount = response.data.getRewardAmount();
        final String rewardName = response.data.getRewardName();
        if (SdkFlags.isMultiProcess()) {
            activity.executeCallbackAsync(StringDecoder.decode(""), response.success, amount, rewardName);
        } else {
            if (activity.rewardListener != null) {
                activity.rewardListener.onRewardVerify(response.success, amount, rewardName);
            }
        }
    }
}
