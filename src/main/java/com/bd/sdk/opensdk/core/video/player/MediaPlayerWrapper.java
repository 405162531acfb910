/*
 * Wraps one MediaPlayer in an explicit state machine, so that calls the platform rejects in some
 * states are skipped or deferred. Every player callback is forwarded as a Message to the
 * controller's handler. The usual order is setDataSource, then start, which prepares
 * asynchronously and begins playback from the prepared callback. pause, stop, seekTo and restart
 * act only in the states they check. Once release has run, every call becomes a no-op and
 * getMediaPlayer returns null.
 */
package com.bd.sdk.opensdk.core.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bd.sdk.opensdk.core.video.model.PlayEvent;
import com.bd.sdk.opensdk.util.Logger;

/**
 * Drives an android.media.MediaPlayer and reports to the controller's handler:
 * 108 duration (Long), 109 position (Long), 302 complete, 303 error, 304 info (arg1), 305 prepared,
 * 306 seek complete, 311 video size changed.
 */
public class MediaPlayerWrapper {
    /**
     * state mirrors the MediaPlayer lifecycle. Only the listeners and the methods here change it,
     * and nothing moves out of RELEASED.
     */
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETED = 5,
            STOPPED = 6, ERROR = 7, RELEASED = 8;
    private final Handler handler;
    private MediaPlayer player;
    private int state = IDLE;
    /**
     * Set when start arrives before the player is prepared; the prepared callback then starts at
     * pendingSeek and clears this flag. pause also clears it, which drops a pending start.
     */
    private boolean startWhenPrepared;
    private long pendingSeek;
    /**
     * The desired sound state, which begin applies through setMute on every start.
     */
    private boolean soundOn = true;

    public MediaPlayerWrapper(Handler handler) {
        this.handler = handler;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PREPARED;
                // Prepared is reported before any deferred start, so the handler sees it even when
                // playback begins right after.
                send(305, null, 0);
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    begin(pendingSeek);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = COMPLETED;
                send(302, null, 0);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = ERROR;
                send(303, null, what);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                send(304, null, what);
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                send(306, null, 0);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                send(311, null, 0);
            }
        });
    }

    private void send(int what, Object obj, int arg1) {
        if (handler != null) {
            // arg2 is always 0. With a null handler, events are dropped.
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    public void setDataSource(PlayEvent event) {
        if (state == RELEASED || event == null) {
            return;
        }
        try {
            // reset returns the player to idle from any state, including error, so a new source
            // can be set after a failure.
            player.reset();
            player.setDataSource(event.url);
            state = IDLE;
        } catch (Exception e) {
            Logger.errorWithThrowable("MediaPlayerWrapper", "bad data source", e);
            state = ERROR;
            send(303, null, 0);
        }
    }

    /** Starts (first = from the given position, else resumes there); prepares first when needed. */
    public void start(boolean first, long position, boolean withSound) {
        // The sound choice is stored even when the call is ignored, so it applies to a later
        // start.
        soundOn = withSound;
        if (state == RELEASED || state == ERROR) {
            return;
        }
        // From idle or stopped, the player must be prepared again. prepareAsync returns at once,
        // and the prepared listener finishes the start.
        if (state == IDLE || state == STOPPED) {
            pendingSeek = position;
            startWhenPrepared = true;
            try {
                state = PREPARING;
                player.prepareAsync();
            } catch (Exception e) {
                state = ERROR;
                send(303, null, 0);
            }
        } else if (state == PREPARING) {
            // A second start while preparing only replaces the target position.
            pendingSeek = position;
            startWhenPrepared = true;
        } else {
            // Covers the prepared, started, paused and completed states. A first start, or a
            // replay after completion, seeks to position; otherwise -1 resumes where playback
            // stood. Example: paused at 30 s, start(false, 5000, true) resumes at 30 s; after
            // completion, the same call restarts at 5 s.
            begin(first || state == COMPLETED ? position : -1);
        }
    }

    private void begin(long position) {
        setMute(!soundOn);
        // Position 0 and -1 skip the seek, so playback starts from the current position.
        if (position > 0) {
            player.seekTo((int) position);
        }
        player.start();
        state = STARTED;
    }

    public void restart() {
        if (isInPlaybackState()) {
            // begin(0) starts without seeking, so the explicit seekTo(0) rewinds; this also
            // replays after completion.
            begin(0);
            player.seekTo(0);
        }
    }

    public void pause() {
        if (state == STARTED) {
            player.pause();
            state = PAUSED;
        } else {
            // Outside STARTED, pause only cancels a deferred start, so a player that is still
            // preparing stays unstarted once prepared.
            startWhenPrepared = false;
        }
    }

    public void stop() {
        if (isInPlaybackState()) {
            player.stop();
            // STOPPED needs a new prepare, which start performs from this state.
            state = STOPPED;
        }
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            player.seekTo((int) position);
        }
    }

    public void setMute(boolean mute) {
        soundOn = !mute;
        if (state != RELEASED) {
            float v = mute ? 0f : 1f;
            player.setVolume(v, v);
        }
    }

    public void setSurface(SurfaceTexture texture) {
        if (state != RELEASED && texture != null) {
            // Each call wraps the texture in a new Surface.
            player.setSurface(new Surface(texture));
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (state != RELEASED) {
            player.setDisplay(holder);
        }
    }

    public void requestDuration() {
        // Reports 0 when the player is not in a playback state; requestPosition does the same.
        send(108, getTotalTime(), 0);
    }

    public void requestPosition() {
        send(109, getCurrentTime(), 0);
    }

    public void release() {
        if (state != RELEASED) {
            player.release();
            state = RELEASED;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return state == RELEASED ? null : player;
    }

    public long getCurrentTime() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    public long getTotalTime() {
        return isInPlaybackState() ? player.getDuration() : 0;
    }

    public boolean isPlaying() { return state == STARTED; }

    public boolean isPaused() { return state == PAUSED; }

    public boolean isCompleted() { return state == COMPLETED; }

    /**
     * Both completed and stopped count as ended.
     */
    public boolean isEnded() { return state == COMPLETED || state == STOPPED; }

    public boolean isReady() { return state == PREPARED; }

    /**
     * PREPARED is not active: the player is ready but has not been started.
     */
    public boolean isActive() { return state == PREPARING || state == STARTED || state == PAUSED; }

    public boolean isReleased() { return state == RELEASED; }

    private boolean isInPlaybackState() {
        // The states in which this wrapper calls the player's position, duration and seek methods.
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED;
    }
}
