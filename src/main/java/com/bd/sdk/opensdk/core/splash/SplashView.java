/*
 * Splash ad that is itself its view: an ImageView with CENTER_CROP, so the image fills the view
 * and is cropped. The config passed in is not kept, and the image comes only through
 * setSplashDrawable.
 */
package com.bd.sdk.opensdk.core.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bd.sdk.opensdk.TTSplashAd;
import com.bd.sdk.opensdk.core.d.SessionConfig;

/** The loaded splash ad: a full-size view of its image. */
public class SplashView extends ImageView implements TTSplashAd {

    public SplashView(Context context, SessionConfig config) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setSplashDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public View getSplashView() {
        return this;
    }
}
