/*
 * A single hook called with the task info, the error and the new status whenever a download's
 * status changes.
 */
package com.android.opensdk.download.core.listener;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

/**
 * Global hook for download status changes, given to InstallManager.init.
 */
public interface EventListener {

    void onDownloadStatusChanged(DownloadInfo info, DownloadException error, int status);
}
