/*
 * Exposes the Android View that a video render surface draws into.
 */
package com.bd.sdk.opensdk.core.video.renderview;

import android.view.View;

/** The view a video is drawn into. */
public interface RenderView {
    View getView();
}
