package com.android.opensdk.download2;

/**
 * Queued by DownloadTaskManager2.startTaskAsync: copies the task's cached record and segments into
 * the SQLite store off the calling thread.
 */
class StartTaskRunnable implements Runnable {
    final DownloadTaskManager2 owner;
    final int taskId;

    StartTaskRunnable(DownloadTaskManager2 owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        owner.sqlStore.copyTask(taskId, owner.taskStore);
    }
}
