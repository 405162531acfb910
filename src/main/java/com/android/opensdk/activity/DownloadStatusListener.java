/*
 * Turns download state callbacks into button labels on AdWebActivity. Active, failed, finished,
 * paused and installed each pass a fixed decoded string. Idle restores the ad's own label through
 * getButtonText. Labels go through updateButtonText, which skips empty text and posts the change
 * to the button.
 */
package com.android.opensdk.activity;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.landarix.feiji.StringDecoder;

class DownloadStatusListener implements TTAppDownloadListener {

    final AdWebActivity activity;

    DownloadStatusListener(AdWebActivity adWebActivity) {
        this.activity = adWebActivity;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        activity.updateButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        activity.updateButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        activity.updateButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        activity.updateButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onIdle() {
        // Idle falls back to the ad-provided text or the default label rather than a state
        // message.
        activity.updateButtonText(activity.getButtonText());
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        activity.updateButtonText(StringDecoder.decode(""));
    }
}
