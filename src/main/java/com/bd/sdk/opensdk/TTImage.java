/*
 * Immutable image reference made of a width and a URL.
 */
package com.bd.sdk.opensdk;

import android.text.TextUtils;

public class TTImage {
    private final int width;
    private final String imageUrl;

    public TTImage(int width, String imageUrl) {
        this.width = width;
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        // Valid only with a non-empty URL and a positive width, so width 0 makes it invalid.
        return !TextUtils.isEmpty(imageUrl) && width > 0;
    }
}
