/*
 * A process-wide registry of download notifications by task id. It is a lazily created singleton.
 * Every map access locks on the SparseArray, so callers on different threads see one consistent
 * map.
 */
package com.android.opensdk.base;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadRuntime;

/**
 * The download notifications in use, by task id.
 */
public class NotificationController {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile NotificationController instance;

    private final SparseArray<DownloadNotification> tasks = new SparseArray<DownloadNotification>();

    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    public DownloadNotification getTask(int id) {
        synchronized (tasks) {
            return tasks.get(id);
        }
    }

    /** Registers the notification under its task id. */
    public void markPaused(DownloadNotification notification) {
        if (notification == null) {
            return;
        }
        synchronized (tasks) {
            // A second notification with the same id replaces the first.
            tasks.put(notification.getId(), notification);
        }
    }

    /** Drops the task's notification and takes it off the screen. */
    public void pauseTask(int id) {
        synchronized (tasks) {
            // The entry is dropped before the system notification is cancelled. An unknown id
            // still gets a cancel call.
            tasks.remove(id);
        }
        Context context = DownloadRuntime.getAppContext();
        // Without an app context, only the registry entry is removed.
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(id);
            }
        }
    }
}
