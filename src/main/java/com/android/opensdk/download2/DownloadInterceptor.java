/*
 * Extends the download options with two hooks: one returns the URL to use in place of the one
 * about to be requested, and one is called when the download ends, with its outcome and error.
 */
package com.android.opensdk.download2;

import android.content.Context;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

/**
 * Options a download request may carry (RequestBuilder.setOptions): DownloadTask lets it rewrite the
 * URL before connecting and tells it when the download has finished.
 */
public interface DownloadInterceptor extends DownloadOptions {
    String interceptUrl(String url, boolean backup);

    void onDownloadFinished(Context context, DownloadInfo info, boolean success, DownloadException error);
}
