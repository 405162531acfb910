/*
 * Builds a status message for a deleted task and passes it straight to
 * DownloadTaskManager.onMessage, so the deletion reaches listeners by the same path as any other
 * status change.
 */
package com.android.opensdk.download2;

import android.os.Message;

/**
 * Posted on the UI handler after a delete: reports status -4 (canceled) for the task, the same way a
 * status message from the task would.
 */
class TaskDeletedRunnable implements Runnable {
    final DownloadTaskManager owner;
    final int taskId;

    TaskDeletedRunnable(DownloadTaskManager owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        // The message is taken from the global pool but never sent to a handler; it is only passed
        // to onMessage.
        Message message = Message.obtain();
        message.what = -4;
        message.arg1 = taskId;
        owner.onMessage(message);
    }
}
