/*
 * Starts the downloads a web page asks for on AdWebActivity. One downloader is kept per URL in the
 * activity's downloadControllers map. A second download of the same URL dispatches the stored
 * downloader again instead of building a new one.
 */
package com.android.opensdk.activity;

import android.webkit.DownloadListener;

import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;

class AdWebDownloadListener implements DownloadListener {

    final AdWebActivity activity;

    AdWebDownloadListener(AdWebActivity adWebActivity) {
        this.activity = adWebActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A URL found in the map never creates a second downloader. If it maps to null, nothing
        // starts.
        if (activity.downloadControllers.containsKey(url)) {
            AppDownloadManager downloader = activity.downloadControllers.get(url);
            if (downloader != null) {
                downloader.dispatchDownload();
            }
            return;
        }
        // The ad's app name labels the download. It is null when the ad or its app info is
        // missing.
        String downloadName = (activity.adInfo == null || activity.adInfo.getAppInfo() == null) ? null : activity.adInfo.getAppInfo().getAppName();
        AppDownloadManager downloader = DownloadFactory.createExternalDownloader(activity, url, downloadName);
        // The downloader is stored before it is dispatched, so a repeat request for this URL
        // reuses it.
        activity.downloadControllers.put(url, downloader);
        downloader.dispatchDownload();
    }
}
