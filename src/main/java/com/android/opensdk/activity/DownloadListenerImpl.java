/*
 * Turns each download listener event into a call to the activity's notifyDownloadCallback with its
 * own event name, so all six events share one reporting path.
 */
package com.android.opensdk.activity;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.landarix.feiji.StringDecoder;

class DownloadListenerImpl implements TTAppDownloadListener {
    final AdBaseActivity activity;

    DownloadListenerImpl(AdBaseActivity adBaseActivity) {
        this.activity = adBaseActivity;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
        // Active, failed and paused events pass both byte counts through unchanged.
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), totalBytes, currentBytes, fileName, appName);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), totalBytes, currentBytes, fileName, appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        // The finish event has no current byte count, so 0 is passed in its place.
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), totalBytes, 0, fileName, appName);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), totalBytes, currentBytes, fileName, appName);
    }

    @Override
    public void onIdle() {
        // Idle carries no data, so zero sizes and empty names are sent.
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), 0, 0, "", "");
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        // Install events have no sizes and send zero for both.
        this.activity.notifyDownloadCallback(StringDecoder.decode(""), 0, 0, fileName, appName);
    }
}
