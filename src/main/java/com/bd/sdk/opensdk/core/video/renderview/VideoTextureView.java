/*
 * A TextureView that is its own RenderView, so getView returns this same instance;
 * NativeVideoLayer listens to its surface texture.
 */
package com.bd.sdk.opensdk.core.video.renderview;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class VideoTextureView extends TextureView implements RenderView {
    public VideoTextureView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
