/*
 * Holds the state of one download's notification: id, name, status, byte counts and creation time.
 * The subclass's refresh builds the notification from that state. setProgress and updateStatus
 * change the state and then call refresh. The plain setters and bindDownloadInfo only change the
 * state. showNotification posts under the task id, so each post replaces the one before.
 */
package com.android.opensdk.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.opensdk.download.service.DownloadRuntime;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

/**
 * The notification of one download task: keeps its state and lets the subclass build the
 * notification each time that state changes.
 */
public abstract class DownloadNotification {

    /**
     * Serves as both the task id and the notification id, which is how showNotification replaces
     * earlier posts.
     */
    private final int id;
    private String name;
    /**
     * Fixed when the object is built; later updates never change it.
     */
    private final long startTime;
    private int status;
    private long downloadedBytes;
    private long totalBytes;

    public DownloadNotification(int id, String name) {
        this.id = id;
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** Progress of a running task: the notification is rebuilt with the new byte counts. */
    public void setProgress(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        // Progress updates always refresh with no error and a determinate bar.
        refresh(null, false);
    }

    public void updateStatus(int status, DownloadException error, boolean indeterminate) {
        this.status = status;
        refresh(error, indeterminate);
    }

    /**
     * Copies name, status and both byte counts from the task without refreshing. A null task
     * leaves all fields unchanged.
     */
    public void bindDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        name = downloadInfo.getTitle();
        status = downloadInfo.getStatus();
        totalBytes = downloadInfo.getTotalBytes();
        downloadedBytes = downloadInfo.getDownloadedBytes();
    }

    /** Posts the notification under the task id; a null one (nothing to show) posts nothing. */
    protected void showNotification(Notification notification) {
        Context context = DownloadRuntime.getAppContext();
        // Nothing is posted until DownloadRuntime has an app context.
        if (notification == null || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    /**
     * Each subclass builds its notification from the current fields and may pass it to
     * showNotification.
     */
    public abstract void refresh(DownloadException error, boolean indeterminate);
}
