/*
 * Events flow one way, from a layer to its controller. Each event names the view that sent it, so
 * one controller can serve several layers. NativeVideoLayer sends only the surface texture, seek
 * bar and play button events.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bd.sdk.opensdk.core.widget.control.ControlEvent;

/** What a video layer tells its controller: surface, seek bar and button events. */
public interface VideoControlCallbacks {
    void onSurfaceTextureAvailable(VideoViewEvents view, SurfaceTexture surface);

    void onSurfaceTextureDestroyed(VideoViewEvents view, SurfaceTexture surface);

    void onSurfaceCreated(VideoViewEvents view, SurfaceHolder holder);

    void onSurfaceChanged(VideoViewEvents view, SurfaceHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(VideoViewEvents view, SurfaceHolder holder);

    /**
     * NativeVideoLayer always sends 0 here and in onStopTrackingTouch.
     */
    void onStartTrackingTouch(VideoViewEvents view, int direction);

    /**
     * From NativeVideoLayer, progress is in the range 0..100 and only user drags arrive.
     */
    void onProgressChanged(VideoViewEvents view, int progress, boolean fromUser);

    void onStopTrackingTouch(VideoViewEvents view, int action);

    void onPlayPauseClick(VideoViewEvents view, View target);

    void onVisibilityChanged(VideoViewEvents view, View target, boolean firstShown, boolean visible);

    void onSwitchFullScreen(VideoViewEvents view, View target);

    void onFullScreenButtonClick(VideoViewEvents view, View target);

    void onCloseClick(VideoViewEvents view, View target);

    void onBackClick(VideoViewEvents view, View target);

    void onMoreClick(VideoViewEvents view, View target);

    void onControlEvent(ControlEvent event, String data);
}
