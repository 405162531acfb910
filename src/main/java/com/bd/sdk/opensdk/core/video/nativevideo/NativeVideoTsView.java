/*
 * A FrameLayout that owns a RewardVideoTracker as its NativeVideoPlayer and plays the ad's video
 * at the view's current size. The quiet flag is pushed to the player at once and is also passed as
 * the start mute flag. The completed flag is forwarded as the player's ended state.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

import android.content.Context;
import android.widget.FrameLayout;

import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoTracker;

/**
 * The view that plays an ad's video on the landing page, through a video controller.
 */
public class NativeVideoTsView extends FrameLayout {
    private final SessionConfig adInfo;
    private final NativeVideoPlayer controller;
    private boolean inDetail;
    /**
     * Kept so that startPlay can pass it as startMuted.
     */
    private boolean quiet;

    public NativeVideoTsView(Context context, SessionConfig adInfo, boolean inDetail) {
        super(context);
        this.adInfo = adInfo;
        this.inDetail = inDetail;
        this.controller = new RewardVideoTracker(context, this, adInfo);
    }

    public void setIsInDetail(boolean inDetail) {
        this.inDetail = inDetail;
    }

    public NativeVideoPlayer getNativeVideoController() {
        return controller;
    }

    public void setPlayCompleted(boolean completed) {
        controller.setEnded(completed);
    }

    public void setIsQuiet(boolean quiet) {
        this.quiet = quiet;
        controller.setMute(quiet);
    }

    /** Plays the ad's video from the position; false when it was played to the end or there is none. */
    public boolean startPlay(Long position, boolean autoPlay, boolean completed) {
        // Example: a completed flag of true, or an ad without a video, returns false before the
        // player is touched.
        if (completed || adInfo == null || adInfo.getVideo() == null) {
            return false;
        }
        // getWidth and getHeight are 0 before layout; a null position starts playback at 0.
        return controller.playVideo(adInfo.getVideo().getVideoUrl(), adInfo.getPageUrl(), getWidth(), getHeight(),
                null, adInfo.getLogExtra(), position == null ? 0 : position, quiet);
    }
}
