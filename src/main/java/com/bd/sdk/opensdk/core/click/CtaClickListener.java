/*
 * Call-to-action listener that only adds a from-video flag; its onAdClick is empty, so a click
 * here just starts the download manager inherited from AdClickListener.
 */
package com.bd.sdk.opensdk.core.click;

import android.content.Context;
import android.view.View;

import com.bd.sdk.opensdk.core.d.SessionConfig;

/**
 * Click on the call-to-action button of an ad page.
 */
public class CtaClickListener extends AdClickListener {
    private boolean clickFromVideo;

    public CtaClickListener(Context context, SessionConfig adInfo, String tag, int type) {
        super(context, adInfo, tag, type);
    }

    public void setClickFromVideo(boolean fromVideo) {
        clickFromVideo = fromVideo;
    }

    @Override
    public void onAdClick(View view, int startX, int startY, int endX, int endY) {
    }
}
