/*
 * A loaded reward video ad that the host shows from an activity, with a listener for display,
 * clicks, close, completion and errors, and for the reward check's verdict, amount and name.
 */
package com.bd.sdk.opensdk;

import android.app.Activity;

public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    /** Opens the reward video screen for this ad. */
    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);
    }
}
