/*
 * Plays one video ad full screen. onCreate takes the ad and the download manager from the
 * AdSession singleton, clears the session, binds the skip and sound controls, and starts playback
 * at savedPosition. resumeVideoAt builds the player once and reuses it for every later start. The
 * pause, resume and progress helpers act only when a player exists. Callbacks to the app's process
 * are sent on a new thread each time.
 */
package com.android.opensdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AdSession;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoEventTracker;
import com.bd.sdk.opensdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen video ad: plays the ad's video with a countdown, a skip button and a sound toggle.
 * One ad is shown per screen.
 */
public class FullScreenVideoActivity extends AdBaseActivity {

    /** What the full-screen video reports to the app. */
    public interface Callback {
        void onSkippedVideo();

        void onVideoComplete();
    }

    Callback callback;
    int remainingSeconds;
    final AtomicBoolean closeTextShown = new AtomicBoolean(false);
    TextView countdownText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad and the download manager are read before the session is cleared, so this screen
        // keeps its own references to both.
        adInfo = AdSession.getInstance().getAdInfo();
        downloadManager = AdSession.getInstance().getDownloadManager();
        AdSession.getInstance().clear();
        // Without an ad there is nothing to play. The screen closes before any view lookup or
        // listener setup that would read adInfo.
        if (adInfo == null) {
            finish();
            return;
        }
        findViews();
        // The countdown view is the same widget as timerText; no separate view is created.
        countdownText = timerText;
        closeText.setOnClickListener(new SkipClickListener(this));
        muteButton.setOnClickListener(new SoundToggleListener(this));
        setupClickListeners();
        // A first start passes false for resumed. showNextVideo passes true and restarts from
        // position 0.
        resumeVideoAt(savedPosition, false);
    }

    @Override
    protected boolean resumeVideoAt(long position, boolean resumed) {
        // The player is built lazily and kept. The playback listener is set again on every call,
        // so each start reports to this activity.
        if (videoPlayer == null) {
            videoPlayer = new RewardVideoEventTracker(context, videoContainer, adInfo);
        }
        videoPlayer.setPlaybackListener(new VideoCallbackListener(this));
        // An ad with no video object gives a null URL to playVideo.
        String url = adInfo.getVideo() != null ? adInfo.getVideo().getVideoUrl() : null;
        return videoPlayer.playVideo(url, adInfo.getPageUrl(), videoContainer.getWidth(), videoContainer.getHeight(),
                null, adInfo.getLogExtra(), position, isMuted);
    }

    /**
     * Reports the player's total play time with the ad. Nothing is sent if no player was ever
     * built.
     */
    void reportPlayProgress() {
        if (videoPlayer != null) {
            EventReporter.reportDuration(context, videoPlayer.getTotalPlayTime(), adInfo);
        }
    }

    /** Multi-process mode: sends the callback to the app's process. */
    void runFullVideoCallback(final String name) {
        // The cross-process call runs on its own thread so the screen's thread does not wait on
        // it. Any Throwable is only logged under the callback name. The call always passes false,
        // 0 and an empty string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getListenerManager(1).executeRewardVideoCallback(name, false, 0, "");
                } catch (Throwable t) {
                    Logger.errorWithThrowable(FullScreenVideoActivity.class.getSimpleName(), name, t);
                }
            }
        }).start();
    }

    /** Pauses the video; true when another video is to be shown, which never happens with one ad a screen. */
    boolean pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        // Always false: the player is paused, but the caller is never told to move to another
        // video.
        return false;
    }

    void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    void showNextVideo() {
        resumeVideoAt(0, true);
    }

    void setCountdownText(int seconds) {
        // The seconds are written as plain digits into closeText. Example: 5 shows "5".
        closeText.setText(String.valueOf(seconds));
    }

    /**
     * Ad clicks on this screen have no effect.
     */
    @Override
    protected void onAdClick(View view, int startX, int startY, int endX, int endY) {
    }

    /**
     * Web download starts on this screen have no effect.
     */
    @Override
    public void onWebDownloadStart() {
    }
}
