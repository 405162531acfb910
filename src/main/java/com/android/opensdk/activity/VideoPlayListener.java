/*
 * Reacts to reward video playback events on the activity's behalf. Progress updates drive the
 * reward check, the countdown text, the one-time banner and the switch to the end card. Completion
 * and errors notify the caller and reveal the end card. The reward request can be triggered both
 * by passing the slot's percent threshold and by completion, and the activity's flag keeps later
 * calls from sending it again.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.android.opensdk.provider.SdkFlags;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoPlayer;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.landarix.feiji.StringDecoder;

class VideoPlayListener implements NativeVideoPlayer.PlaybackListener {

    final RewardVideoActivity activity;

    VideoPlayListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferTimeout() {
        // On a buffering timeout the end card is shown and the player released, without any caller
        // callback.
        activity.revealWebView();
        if (activity.videoPlayer != null) {
            activity.videoPlayer.release();
        }
    }

    @Override
    public void onComplete(long playTime, int percent) {
        // The order matters: the caller is told first, then the end card is shown, and the end
        // time is set before requestRewardVerify reads it into the request.
        if (SdkFlags.isMultiProcess()) {
            activity.notifyReward(StringDecoder.decode(""));
        } else {
            if (activity.rewardListener != null) {
                activity.rewardListener.onVideoComplete();
            }
        }

        activity.revealWebView();
        activity.videoEndTime = (int) (System.currentTimeMillis() / 1000);
        activity.requestRewardVerify();
    }

    @Override
    public void onProgressUpdate(long pos, long duration) {
        // The threshold is compared in percent: pos 15000 of duration 30000 gives 50, so a slot
        // percent of 50 triggers the request. Float division keeps the fraction, and a duration of
        // 0 is skipped to avoid dividing by zero.
        int percent = AppContext.getSettings().getSlotConfig(String.valueOf(activity.slotId)).percent;
        if (duration > 0 && (float) (100 * pos) / duration >= percent) {
            activity.requestRewardVerify();
        }
        // Time countdown
        activity.secondsLeft = (int) (activity.adInfo.getVideo().getDuration() - pos / 1000);
        if (activity.secondsLeft >= 0) {
            ViewUtils.setVisibilitySafe(activity.timerText, View.VISIBLE);
            activity.timerText.setText(String.valueOf(activity.secondsLeft));
        }
        // Pop-up timing
        if (activity.bannerShowSecond != -1 && (int) (pos / 1000) == activity.bannerShowSecond
                && !activity.bannerShown.get()) {
            // The banner appears when the whole-second position equals bannerShowSecond, and -1
            // turns it off. bannerShown stops it from showing again during that same second.
            activity.bannerLayout.setVisibility(View.VISIBLE);
            activity.bannerShown.set(true);
            activity.playBounceAnimation();
        }
        // This fires on every update whose remaining seconds come to 0, so revealWebView can be
        // called more than once.
        if (activity.secondsLeft == 0) { // Display end screen
            activity.revealWebView();
        }
    }

    @Override
    public void onError(long playTime, int percent) {
        if (SdkFlags.isMultiProcess()) {
            activity.notifyReward(StringDecoder.decode(""));
        } else {
            if (activity.rewardListener != null) {
                activity.rewardListener.onVideoError();
            }
        }

        // If isVideoActive returns true, only the callback is sent and the player is kept.
        if (activity.isVideoActive()) {
            return;
        }
        if (activity.videoPlayer != null) {
            activity.videoPlayer.release();
        }
        activity.revealWebView();
    }
}
