/*
 * Copies one task from owner.taskStore into owner.sqlStore when run; both stores are read from the
 * owner at run time, not when the runnable is built.
 */
package com.android.opensdk.download2;

/**
 * Queued by CachedDownloadDao.startTaskAsync: copies the task's cached record and segments into
 * the SQLite store off the calling thread.
 */
class StartTaskRunnable implements Runnable {
    final CachedDownloadDao owner;
    final int taskId;

    StartTaskRunnable(CachedDownloadDao owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        owner.sqlStore.copyTask(taskId, owner.taskStore);
    }
}
