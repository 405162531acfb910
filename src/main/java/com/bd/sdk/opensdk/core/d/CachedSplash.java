/*
 * Pairs one splash ad with its image bytes. The response passed to the constructor is not kept,
 * and the byte array is stored as given, not copied.
 */
package com.bd.sdk.opensdk.core.d;

/** A cached splash ad: its ad and the image bytes. */
public class CachedSplash {
    private final SessionConfig adInfo;
    private final byte[] imageBytes;

    public CachedSplash(ApiResponse response, SessionConfig adInfo, byte[] imageBytes) {
        this.adInfo = adInfo;
        this.imageBytes = imageBytes;
    }

    public SessionConfig getAdInfo() { return adInfo; }

    public byte[] getImageBytes() { return imageBytes; }
}
