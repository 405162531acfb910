/*
 * Process-wide singleton that passes one ad's SessionConfig from the click handler to the page
 * opened for it. The opener calls setAdInfo before starting the screen, that screen reads it with
 * getAdInfo, and clear drops it.
 */
package com.bd.sdk.opensdk.core;

import com.bd.sdk.opensdk.core.d.SessionConfig;

/**
 * Hands the clicked ad to the ad page (landing or web page) that shows it.
 */
public class AdInfoHolder {
    private static final AdInfoHolder INSTANCE = new AdInfoHolder();

    private SessionConfig adInfo;
    private boolean inBackground;

    public static AdInfoHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setAdInfo(SessionConfig adInfo) {
        this.adInfo = adInfo;
    }

    public synchronized SessionConfig getAdInfo() {
        return adInfo;
    }

    public synchronized void clear() {
        adInfo = null;
    }

    public synchronized void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }
}
