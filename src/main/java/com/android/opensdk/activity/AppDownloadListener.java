/*
 * Shows an app download's state on the landing activity's action button. The progress, failure,
 * pause, finish and install callbacks each set a fixed label, while returning to idle restores the
 * activity's own button text.
 */
package com.android.opensdk.activity;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.landarix.feiji.StringDecoder;

class AppDownloadListener implements TTAppDownloadListener {

    final AdLandingActivity activity;

    AppDownloadListener(AdLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Byte counts and file names are ignored, so the label stays the same however far the
        // download has got.
        activity.setButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        activity.setButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        activity.setButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        activity.setButtonText(StringDecoder.decode(""));
    }

    @Override
    public void onIdle() {
        // Unlike the other callbacks, idle reuses the text the activity computes rather than a
        // fixed label.
        activity.setButtonText(activity.getButtonText());
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        activity.setButtonText(StringDecoder.decode(""));
    }
}
