/*
 * Extends the logging callbacks so download events also update the notification task that
 * NotificationController keeps for each download. Start, start failure, pause, success and retry
 * go through dispatchEvent, which copies byte counts and status onto the task. Cancel only pushes
 * progress, and onStart first registers or binds a task. Subclasses supply the task object created
 * when none exists for a download.
 */
package com.ss.android.socialbase.downloader.ipc;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

public abstract class ForwardingListener extends LoggingListener {

    protected abstract DownloadNotification createTaskHandler();

    @Override
    public void onStart(DownloadInfo info) {
        super.onStart(info);
        registerTask(info);
        dispatchEvent(info, null, true);
    }

    @Override
    public void onStartFailed(DownloadInfo info, DownloadException error) {
        super.onStartFailed(info, error);
        dispatchEvent(info, error, false);
    }

    @Override
    public void onPause(DownloadInfo info) {
        super.onPause(info);
        dispatchEvent(info, null, false);
    }

    @Override
    public void onCancel(DownloadInfo info) {
        super.onCancel(info);
        updateTaskProgress(info);
    }

    @Override
    public void onSuccess(DownloadInfo info) {
        super.onSuccess(info);
        dispatchEvent(info, null, false);
    }

    @Override
    public void onRetry(DownloadInfo info) {
        super.onRetry(info);
        dispatchEvent(info, null, false);
    }

    private void dispatchEvent(DownloadInfo info, DownloadException error, boolean requireConfirmation) {
        if (info == null) {
            return;
        }
        // Downloads that are not resumable are skipped here, and so are those in status 4, which
        // are left to updateTaskProgress, since that method handles only status 4.
        if (!info.isResumable() || info.getStatus() == 4) {
            return;
        }
        DownloadNotification handler = NotificationController.getInstance().getTask(info.getDownloadId());
        if (handler == null) {
            return;
        }
        handler.setTotalBytes(info.getTotalBytes());
        // In status -3 the downloaded count is reported as the total, so a 1000-byte download
        // shows 1000 of 1000 whatever its stored downloaded count is.
        handler.setDownloadedBytes(info.getStatus() == -3 ? info.getTotalBytes() : info.getDownloadedBytes());
        handler.updateStatus(info.getStatus(), error, requireConfirmation);
    }

    private void registerTask(DownloadInfo info) {
        if (info == null || !info.isResumable()) {
            return;
        }
        DownloadNotification handler = NotificationController.getInstance().getTask(info.getDownloadId());
        if (handler == null) {
            // A new task is created and passed to markPaused, then the method returns without
            // binding info; only an existing task gets bound to info.
            handler = createTaskHandler();
            NotificationController.getInstance().markPaused(handler);
            return;
        }
        handler.bindDownloadInfo(info);
    }

    private void updateTaskProgress(DownloadInfo info) {
        if (info == null || !info.isResumable() || info.getStatus() != 4) {
            return;
        }
        DownloadNotification handler = NotificationController.getInstance().getTask(info.getDownloadId());
        if (handler == null) {
            return;
        }
        handler.setProgress(info.getDownloadedBytes(), info.getTotalBytes());
    }
}
