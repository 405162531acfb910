/*
 * A loaded splash ad that exposes only its view.
 */
package com.bd.sdk.opensdk;

import android.view.View;

public interface TTSplashAd {

    /** The view that shows the splash ad; the host adds it to its layout. */
    View getSplashView();
}
