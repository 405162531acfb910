/*
 * Process-wide singleton that passes one reward video ad to the screen that plays it. set stores
 * the ad, its listener and its download manager together before the screen starts, the screen
 * reads them back with the getters, and clear releases all three.
 */
package com.bd.sdk.opensdk.core;

import com.bd.sdk.opensdk.TTRewardVideoAd;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;

/**
 * Hands a reward video ad, its listener and its download manager to the reward video screen.
 */
public class AdSession {
    private static final AdSession INSTANCE = new AdSession();

    private SessionConfig adInfo;
    private TTRewardVideoAd.RewardAdInteractionListener listener;
    private AppDownloadManager downloadManager;

    public static AdSession getInstance() {
        return INSTANCE;
    }

    /**
     * All three are replaced at once, so a later set also overwrites the previous ad's listener
     * and download manager.
     */
    public synchronized void set(SessionConfig adInfo, TTRewardVideoAd.RewardAdInteractionListener listener,
                                 AppDownloadManager downloadManager) {
        this.adInfo = adInfo;
        this.listener = listener;
        this.downloadManager = downloadManager;
    }

    public synchronized SessionConfig getAdInfo() {
        return adInfo;
    }

    public synchronized TTRewardVideoAd.RewardAdInteractionListener getListener() {
        return listener;
    }

    public synchronized AppDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public synchronized void clear() {
        adInfo = null;
        listener = null;
        downloadManager = null;
    }
}
