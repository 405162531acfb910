/*
 * Callbacks that report a download's failure, completion, general events, results and task
 * removal. Each callback receives the DownloadInfo, and most also get a status or package name
 * string.
 */
package com.ss.android.download.api.event.listener;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

public interface DownloadStatusListener {
    void onDownloadFailed(DownloadInfo info, DownloadException error, String status);

    void onDownloadCompleted(DownloadInfo info, String status);

    void onDownloadEvent(DownloadInfo info, String packageName);

    void onDownloadResult(DownloadInfo info, String packageName);

    void onTaskRemoved(DownloadInfo info);
}
