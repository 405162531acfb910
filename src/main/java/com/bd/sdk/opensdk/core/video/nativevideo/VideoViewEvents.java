/*
 * Any layer that reports to VideoControlCallbacks. NativeVideoLayer.canSeek allows seeking only
 * for DEFAULT or EMBEDDED.
 */
package com.bd.sdk.opensdk.core.video.nativevideo;

/** The video view that sends control callbacks, and the kinds of views it can show. */
public interface VideoViewEvents {
    enum ViewType {
        DEFAULT, EMBEDDED, FULLSCREEN
    }
}
