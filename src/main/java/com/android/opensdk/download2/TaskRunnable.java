/*
 * Runnable that DownloadService queues on the runtime thread pool for one task id. run calls
 * DownloadTaskCache.isTaskPaused for that id off the calling thread, discards the result and
 * prints any exception.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadTaskCache;

class TaskRunnable implements Runnable {
    final DownloadService service;
    final int taskId;

    TaskRunnable(DownloadService service, int notificationId) {
        this.service = service;
        this.taskId = notificationId;
    }

    @Override
    public void run() {
        try {
            DownloadTaskCache.getInstance().isTaskPaused(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
