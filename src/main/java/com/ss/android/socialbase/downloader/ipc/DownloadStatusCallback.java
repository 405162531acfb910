/*
 * In-process listener for task lifecycle events. Every method gets the task's DownloadInfo, and
 * only the three failure methods also get the DownloadException behind the failure.
 */
package com.ss.android.socialbase.downloader.ipc;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

// A task's status listener. DownloadTaskManager calls, by status: 1 onStart, -1 onStartFailed, 2 onPause,
// 5 onPauseFailed, 4 onCancel, 7 onCancelFailed, -2/-5 onSuccess, -3 onRetry, -4 onPrepare, 6 onProgress, -6 onFinish.
public interface DownloadStatusCallback {
    void onStart(DownloadInfo info);

    /**
     * Unlike onStart, it receives the error, so the listener can read its code and description.
     */
    void onStartFailed(DownloadInfo info, DownloadException error);

    void onPause(DownloadInfo info);

    void onPauseFailed(DownloadInfo info, DownloadException error);

    void onCancel(DownloadInfo info);

    void onCancelFailed(DownloadInfo info, DownloadException error);

    void onSuccess(DownloadInfo info);

    void onRetry(DownloadInfo info);

    void onPrepare(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onFinish(DownloadInfo info);
}
