/*
 * Receives playback events for FullScreenVideoActivity. It drives the close-text countdown and the
 * remaining-time display, and reports completion. On timeout, completion, error or when the time
 * runs out, it advances: the next video when pauseVideo returns true, otherwise it finishes the
 * activity.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.android.opensdk.provider.SdkFlags;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoPlayer;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.landarix.feiji.StringDecoder;

class VideoCallbackListener implements NativeVideoPlayer.PlaybackListener {

    final FullScreenVideoActivity activity;

    VideoCallbackListener(FullScreenVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferTimeout() {
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode(""));
        
        // A buffer timeout skips to the next video, or closes the activity, without reporting
        // completion.
        if (activity.pauseVideo()) {
            activity.showNextVideo();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onComplete(long totalDuration, int percent) {
        // Completion goes over the multi-process callback or to the local callback before the
        // activity advances.
        if (SdkFlags.isMultiProcess()) {
            activity.runFullVideoCallback(StringDecoder.decode(""));
        } else  if (activity.callback != null) {
            activity.callback.onVideoComplete();
        }
        
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode(""));
        if (activity.pauseVideo()) {
            activity.showNextVideo();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration) {
        // 回调播放进度
        activity.remainingSeconds = (int) (activity.adInfo.getVideoInfo().getDuration() - currentPosition / 1000L);
        // The remainingSeconds value above treats getDuration() as seconds and the position as
        // milliseconds. Example: duration 30 and position 12400 ms gives 30 - 12 = 18.
        int currentPositionSec = (int) (currentPosition / 1000L);
        
        // 处理跳过按钮的显示逻辑
        if (!AppContext.getSlotSettings().isSkipCountdownEnabled(String.valueOf(activity.slotId))) {
            // 如果跳过标志未启用
            if (currentPositionSec == 5) {
                // getAndSet makes the close text visible only once. Without the countdown setting
                // it appears exactly at second 5 and becomes clickable then.
                if (!activity.closeTextShown.getAndSet(true)) {
                    activity.closeText.setVisibility(View.VISIBLE);
                }
                activity.closeText.setText(StringDecoder.decode(""));
                activity.closeText.setClickable(true);
            }
        } else {
            // 如果跳过标志已启用
            if (!activity.closeTextShown.getAndSet(true)) {
                activity.closeText.setVisibility(View.VISIBLE);
            }
            
            // With the countdown setting, the close text shows from the start. Example: at second
            // 2 it shows 3 and is not clickable; from second 6 it gets fixed text and becomes
            // clickable.
            if (currentPositionSec <= 5) {
                // 更新5秒倒计时文本
                activity.setCountdownText(5 - currentPositionSec);
                activity.closeText.setClickable(false);
            } else {
                activity.closeText.setText(StringDecoder.decode(""));
                activity.closeText.setClickable(true);
            }
        }
        
        // 更新倒计时文本
        if (activity.remainingSeconds >= 0) {
            // Negative remaining values, such as a position past the stated duration, leave the
            // remaining-time view untouched.
            ViewUtils.setVisibilitySafe(activity.countdownText, View.VISIBLE);
            activity.countdownText.setText(String.valueOf(activity.remainingSeconds));
        }
        
        // Reaching zero remaining seconds advances like completion, but without the completion
        // callback.
        if (activity.remainingSeconds == 0) {
            // 倒计时结束
            Logger.debugWithTag(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            if (activity.pauseVideo()) {
                activity.showNextVideo();
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onError(long playTime, int percent) {
        // Errors are ignored while the activity still reports the video as active; otherwise
        // playback is stopped before advancing.
        if (activity.isVideoActive()) {
            return;
        }
        
        if(activity.videoPlayer != null) {
            activity.videoPlayer.stop();
        }
        
        Logger.errorWithTag(StringDecoder.decode(""),
                StringDecoder.decode(""));
        if (activity.pauseVideo()) {
            activity.showNextVideo();
        } else {
            activity.finish();
        }
    }
}
