/*
 * Builds a FrameLayout that stacks a TextureView under a centred spinner and play button, a bottom
 * seek bar and a top text line, and adds the frame to the root when the root is a ViewGroup. A
 * controller drives the layer through the show, hide and progress setters. Surface, seek bar and
 * play button events go back through VideoControlCallbacks, with this layer named as the source.
 * The surface flag and the saved embedded layout params are the only state that changes between
 * calls. exitFullScreen only restores what an earlier enterFullScreen saved.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bd.sdk.opensdk.core.d.MediaInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.renderview.RenderView;
import com.bd.sdk.opensdk.core.video.renderview.VideoTextureView;
import com.bd.sdk.opensdk.core.video.reward.VideoController;

import java.util.EnumSet;
import java.util.Locale;

/**
 * The views over a playing video ad: render view, loading spinner, play button, seek bar and a text line
 * for time and network tips. It puts them into the given root view and sends user actions to its callbacks.
 */
public class NativeVideoLayer implements VideoViewEvents {
    private final View root;
    private final FrameLayout frame;
    private final VideoTextureView renderView;
    private final ProgressBar loading;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView infoText;
    private final VideoControlCallbacks callbacks;
    /**
     * Read only by canSeek; a null set allows no seeking.
     */
    private final EnumSet<ViewType> viewTypes;
    private final SessionConfig adInfo;
    private VideoController controller;
    /**
     * True between the texture's available and destroyed callbacks, so the controller can tell
     * whether a surface exists to play into.
     */
    private boolean renderViewCreated;
    private boolean autoPlay = true;
    private boolean fullScreen;
    /**
     * Layout params the root had before enterFullScreen, which exitFullScreen puts back.
     */
    private ViewGroup.LayoutParams embeddedParams;

    public NativeVideoLayer(Context context, View root, boolean withControls, EnumSet<ViewType> viewTypes,
                            SessionConfig adInfo, VideoControlCallbacks callbacks) {
        this.root = root;
        this.viewTypes = viewTypes;
        this.adInfo = adInfo;
        this.callbacks = callbacks;
        frame = new FrameLayout(context);
        renderView = new VideoTextureView(context);
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Set before the callback, so the controller already sees isRenderViewCreated as
                // true when it handles the new surface.
                renderViewCreated = true;
                NativeVideoLayer.this.callbacks.onSurfaceTextureAvailable(NativeVideoLayer.this, surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                renderViewCreated = false;
                NativeVideoLayer.this.callbacks.onSurfaceTextureDestroyed(NativeVideoLayer.this, surface);
                // Returning true lets TextureView release the SurfaceTexture itself, so nothing
                // may draw into it after this.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // FrameLayout stacks its children in the order they are added, so the spinner, button,
        // seek bar and text all sit over the video.
        frame.addView(renderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        frame.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeVideoLayer.this.callbacks.onPlayPauseClick(NativeVideoLayer.this, v);
            }
        });
        frame.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        seekBar = new SeekBar(context);
        // A max of 100 makes the progress a percent, which is the range setProgress and
        // VideoUtils.getPercent use.
        seekBar.setMax(100);
        seekBar.setVisibility(withControls ? View.VISIBLE : View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from code also fires this callback, with fromUser false. Forwarding
                // only drags keeps programmatic updates from turning into seeks.
                if (fromUser) {
                    NativeVideoLayer.this.callbacks.onProgressChanged(NativeVideoLayer.this, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                NativeVideoLayer.this.callbacks.onStartTrackingTouch(NativeVideoLayer.this, 0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                NativeVideoLayer.this.callbacks.onStopTrackingTouch(NativeVideoLayer.this, 0);
            }
        });
        frame.addView(seekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        infoText = new TextView(context);
        frame.addView(infoText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // When the root is not a ViewGroup, the frame is built but not added anywhere here.
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoController(VideoController controller) {
        this.controller = controller;
    }

    /** Puts the layer's root into the container (once). */
    public void attachTo(ViewGroup container) {
        // A null container, or one that already holds the root, changes nothing.
        if (container == null || root.getParent() == container) {
            return;
        }
        // A view can have only one parent, and addView throws if the root still has one.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void enterFullScreen(ViewGroup container) {
        fullScreen = true;
        // Saved before the params are replaced, so the embedded size can be restored.
        embeddedParams = root.getLayoutParams();
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void exitFullScreen(ViewGroup container) {
        // Without a matching enterFullScreen the params stay as they are, and only the flag is
        // cleared.
        if (fullScreen && embeddedParams != null) {
            root.setLayoutParams(embeddedParams);
        }
        fullScreen = false;
    }

    public void setTopBarVisible(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public RenderView getRenderView() { return renderView; }

    public boolean isRenderViewCreated() { return renderViewCreated; }

    public void setRenderViewVisibility(int visibility) { renderView.setVisibility(visibility); }

    public void setBackgroundColor(int color) { frame.setBackgroundColor(color); }

    public void setVideoSize(int width, int height) {
        // Zero or negative sizes keep the previous layout.
        if (width > 0 && height > 0) {
            frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void showLoading() { loading.setVisibility(View.VISIBLE); }

    public void hideLoading() { loading.setVisibility(View.GONE); }

    /**
     * Colour 0 is fully transparent, so this clears any background set through setBackgroundColor.
     */
    public void hideCover() { frame.setBackgroundColor(0); }

    /**
     * Hiding the end card here only shows the render view again.
     */
    public void hideEndCard() { renderView.setVisibility(View.VISIBLE); }

    public void hideErrorView() { infoText.setText(null); }

    public void showNoNetworkView() {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(com.landarix.feiji.R.string.sdk_video_no_network);
    }

    /** Tells the user that the video plays on mobile data and offers the play button; true when the tip shows. */
    public boolean showMobileNetworkTip(int reason, MediaInfo video) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(com.landarix.feiji.R.string.sdk_video_mobile_data);
        // The play button lets the user start playback on mobile data; this method always returns
        // true.
        showPlayButton(true, false);
        return true;
    }

    public void showPlayButton(boolean visible, boolean animate) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showStartButton(boolean visible, boolean showPlay, boolean animate) {
        // The button shows only when both visible and showPlay are true.
        showPlayButton(visible && showPlay, animate);
    }

    public void updatePlayIcon(boolean paused, boolean animate) {
        // Paused shows the play icon and the button; playing sets the pause icon but hides the
        // button.
        playButton.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        playButton.setVisibility(paused ? View.VISIBLE : View.GONE);
    }

    public void refreshControls() {
        seekBar.invalidate();
    }

    public void resetProgress() {
        // Also clears the text line, which holds the time.
        seekBar.setProgress(0);
        infoText.setText(null);
    }

    public void setProgress(int percent) { seekBar.setProgress(percent); }

    public void setProgressVisible(boolean visible) { seekBar.setVisibility(visible ? View.VISIBLE : View.GONE); }

    public void setProgressTime(long position, long duration) {
        // Example: 65000 and 125000 ms give 01:05 / 02:05.
        infoText.setText(time(position) + " / " + time(duration));
    }

    public void showSeekTime(long position) { infoText.setText(time(position)); }

    /** Seeking is allowed in the embedded and default views. */
    public boolean canSeek(int action) {
        // A set that holds only FULLSCREEN, or a null set, returns false.
        return viewTypes != null && (viewTypes.contains(ViewType.DEFAULT) || viewTypes.contains(ViewType.EMBEDDED));
    }

    public void release() {
        // Only detaches the root from its parent; the views stay built.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    private static String time(long ms) {
        // Negative times show as 00:00. Minutes are not wrapped into hours, so 3725000 ms gives
        // 62:05. Locale.US keeps the digits ASCII.
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
