/*
 * Handles file downloads started by the reward video's end-card web page, keeping one download
 * manager per URL in the activity's shared map. A repeated request for a URL restarts the manager
 * it already has instead of creating another. Every request, new or repeated, is then passed to
 * the activity through onWebDownloadStart.
 */
package com.android.opensdk.activity;

import android.webkit.DownloadListener;

import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;

class AdDownloadListener implements DownloadListener {

    final RewardVideoActivity activity;

    AdDownloadListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A URL already in the map can map to null; then nothing is started, but the activity is
        // still notified below.
        if (activity.downloaders.containsKey(url)) {
            final AppDownloadManager appDownloadManager = activity.downloaders.get(url);
            if (appDownloadManager != null) {
                appDownloadManager.start();
            }
        } else {
            // The icon URL is optional, so without ad info or an icon the downloader gets null.
            String iconUrl = activity.adInfo != null && activity.adInfo.getIcon() != null
                    ? activity.adInfo.getIcon().getUrl() : null;
            AppDownloadManager downloadManager = DownloadFactory
                    .createExternalDownloader(activity, url, iconUrl);
            activity.downloaders.put(url, downloadManager);
            downloadManager.start();
        }
        activity.onWebDownloadStart();
    }
}
