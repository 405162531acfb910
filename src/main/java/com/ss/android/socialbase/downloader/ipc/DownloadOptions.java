/*
 * Single callback that receives the task's DownloadInfo, a DownloadException and an int what.
 */
package com.ss.android.socialbase.downloader.ipc;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

public interface DownloadOptions {
    void handleDownloadEvent(DownloadInfo info, DownloadException error, int what);
}
