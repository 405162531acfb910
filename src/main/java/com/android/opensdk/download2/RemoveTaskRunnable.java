/*
 * Carries a task id to DownloadTaskManager.removeTask so the removal can be queued on another
 * thread; it holds only the manager and the id.
 */
package com.android.opensdk.download2;

/**
 * Runs DownloadTaskManager.removeTask off the main thread (record, files and cache entry).
 */
class RemoveTaskRunnable implements Runnable {
    final DownloadTaskManager owner;
    final int taskId;

    RemoveTaskRunnable(DownloadTaskManager owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        owner.removeTask(taskId);
    }
}
