/*
 * Controls one ad video. playVideo starts it through the player's NativeVideoLayer and
 * MediaPlayerWrapper, the setters and getters expose position, duration and play-time bookkeeping,
 * and the listeners receive progress, buffering, error and completion events as well as
 * full-screen changes.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

import com.bd.sdk.opensdk.core.video.player.MediaPlayerWrapper;

import java.util.List;

/** A video ad player: plays a url in its layer and reports progress, completion and errors. */
public interface NativeVideoPlayer {

    interface PlaybackListener {
        void onBufferTimeout();

        void onProgressUpdate(long position, long duration);

        void onError(long playTime, int percent);

        void onComplete(long playTime, int percent);
    }

    /**
     * Declares no methods.
     */
    interface ExtraListener {
    }

    /**
     * Returns whether playback started. NativeVideoTsView passes its own size, the start position
     * (0 when none) and its quiet flag as startMuted.
     */
    boolean playVideo(String videoUrl, String coverUrl, int width, int height, List<String> formats, String fallbackUrl,
                      long initialPosition, boolean startMuted);

    void replay();

    void pause();

    void resume();

    void stop();

    void close(boolean userInitiated);

    void release();

    void destroy();

    void setCurrentPosition(long position);

    void setDuration(long duration);

    void setTimeOffset(long offset);

    void setTotalPlayDuration(long totalPlayDuration);

    void setShowProgress(boolean show);

    void setAutoPlay(boolean enabled);

    void setMute(boolean mute);

    void setEnded(boolean ended);

    void setEffectEnabled(boolean enabled);

    void setPlaybackListener(PlaybackListener listener);

    void setExtraListener(ExtraListener listener);

    void setStateListener(VideoStateListener listener);

    long getCurrentPosition();

    long getCurrentPlayTime();

    long getTotalPlayTime();

    int getMaxProgressPercent();

    long getDuration();

    boolean isRetrying();

    boolean isEnded();

    boolean isPlayCompleted();

    MediaPlayerWrapper getPlayer();

    NativeVideoLayer getNativeLayer();
}
