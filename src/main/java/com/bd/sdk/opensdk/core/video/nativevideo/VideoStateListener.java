/*
 * Receives the player's new full-screen state; it is set through
 * NativeVideoPlayer.setStateListener.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

public interface VideoStateListener {
    void onFullScreenChanged(boolean fullScreen);
}
