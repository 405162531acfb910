/*
 * Handles downloads started from the ad landing page's web view, keeping one download manager per
 * URL in the activity's downloadHandlers map. A known URL restarts its manager. A new URL gets an
 * external downloader built with the ad's icon, which is stored and then started. Nothing else in
 * the activity is notified.
 */
package com.android.opensdk.activity;

import android.webkit.DownloadListener;

import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;

class WebDownloadListener implements DownloadListener {

    final AdLandingActivity activity;

    WebDownloadListener(AdLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        if (activity.downloadHandlers.containsKey(url)) {
            final AppDownloadManager downloadManager = activity.downloadHandlers.get(url);
            if (downloadManager != null) {
                downloadManager.start();
            }
            return;
        }
        // The icon is null when there is no ad model or no icon.
        String iconUrl = activity.adModel != null && activity.adModel.getIcon() != null
                ? activity.adModel.getIcon().getUrl() : null;
        AppDownloadManager downloadManager = DownloadFactory
                .createExternalDownloader(activity, url, iconUrl);
        activity.downloadHandlers.put(url, downloadManager);
        downloadManager.start();
    }
}
