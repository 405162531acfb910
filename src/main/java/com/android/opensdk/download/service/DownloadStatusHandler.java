/*
 * Turns download-engine events into status changes for one task. Each callback writes the new
 * status and related fields onto the shared DownloadInfo, then records the change through the
 * runtime's DownloadDao, then posts a message. Updating the object and the store before posting
 * means a listener that reads the task sees the new state. Progress is throttled so that store
 * writes and messages happen at most every 500 ms, while bytes are always added. Success and
 * already-completed both end in the same finish step.
 */
package com.android.opensdk.download.service;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

/**
 * A task's status changes: sets the status on its DownloadInfo, stores it and posts it to the handler as a message
 * (what = status, arg1 = download id, obj = the error), which DownloadTaskManager hands to the listeners.
 * Status codes: 1 prepare, 2 start, 3 connected, 4 progress, 5 retry, 7 retry after a delay,
 * -1 failed, -2 paused, -3 success, -4 canceled, -6 skipped, -7 intercepted.
 */
public class DownloadStatusHandler {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final DownloadInfo info;
    private final Handler handler;
    private final DownloadDao dao;
    /**
     * Starts at 0, so the first progress call is stored unless uptime is still under 500 ms.
     */
    private long lastProgressTime;

    public DownloadStatusHandler(RequestBuilder request, Handler handler) {
        // Every callback dereferences info, so the request must be non-null before any callback is
        // made.
        this.info = request != null ? request.getTask() : null;
        this.handler = handler;
        this.dao = DownloadRuntime.getDownloadDao();
    }

    public void onPrepare() {
        info.setStatus(1);
        dao.queueTask(info.getDownloadId());
        post(1, null);
    }

    public void onStart() {
        info.setStatus(2);
        info.markStartTime();
        // pauseTask in CachedDownloadDao is what starts SQLite syncing for this id, so it runs
        // here at start, before any progress write.
        dao.pauseTask(info.getDownloadId());
        post(2, null);
    }

    public void onIntercepted() {
        info.setStatus(-7);
        dao.cancelTask(info.getDownloadId());
        post(-7, null);
    }

    public void onResponseInfo(long totalBytes, String mimeType, String name) {
        info.setTotalBytes(totalBytes);
        info.setMimeType(mimeType);
        if (name != null && !name.isEmpty()) {
            info.setName(name);
        }
        info.setStatus(3);
        dao.markTaskReady(info.getDownloadId(), totalBytes, mimeType, name);
        post(3, null);
    }

    // Returns true when this progress was stored, so the writer flushes the file to match.
    public synchronized boolean onProgress(long bytes) {
        // Bytes are added on every call, even a throttled one, so the stored total catches up at
        // the next write; synchronized keeps the add and the time check-and-set together across
        // threads.
        info.addDownloadedBytes(bytes);
        long now = SystemClock.uptimeMillis();
        // Example: the last store was at 10,000 ms; a call at 10,300 adds its bytes and returns
        // false, and a call at 10,520 stores the total and posts status 4.
        if (now - lastProgressTime < PROGRESS_INTERVAL_MS) {
            return false;
        }
        lastProgressTime = now;
        info.setStatus(4);
        info.updateDuration();
        dao.markTaskDone(info.getDownloadId(), info.getDownloadedBytes());
        post(4, null);
        return true;
    }

    public void onPause() {
        info.setStatus(-2);
        dao.markTaskError(info.getDownloadId(), info.getDownloadedBytes());
        post(-2, null);
    }

    public void onCancel() {
        info.setStatus(-4);
        dao.saveTask(info);
        post(-4, null);
    }

    // The task waits in the queue behind a running one.
    public void notifyWaiting() {
        onPrepare();
    }

    public void notifyPaused() {
        onPause();
    }

    public void notifyCanceled() {
        onCancel();
    }

    public void onSkipped() {
        post(-6, null);
    }

    // The file is already there under the given name: take it as this task's file.
    public void onAlreadyCompleted(String existingName) throws DownloadException {
        // If renaming throws DownloadException, finish is skipped and no success is posted.
        DownloadUtils.renameTaskFile(info, existingName);
        finish();
    }

    public void onRetry(DownloadException error, boolean delayed) {
        // delayed picks 7 and immediate picks 5; both save the whole task and pass the error along
        // in the message.
        int status = delayed ? 7 : 5;
        info.setStatus(status);
        dao.stopTask(info.getDownloadId());
        dao.saveTask(info);
        post(status, error);
    }

    public void onSuccess() throws DownloadException {
        DownloadUtils.moveTempToTarget(info);
        finish();
    }

    public void onError(DownloadException error) {
        info.setStatus(-1);
        // A null error still sets status -1 and posts, but leaves the previous error code on the
        // task.
        if (error != null) {
            info.setErrorCode(error.getCode());
        }
        dao.resetTask(info.getDownloadId(), info.getDownloadedBytes());
        post(-1, error);
    }

    private void finish() {
        info.setStatus(-3);
        info.updateDuration();
        dao.markTaskWaiting(info.getDownloadId(), info.getTotalBytes());
        post(-3, null);
    }

    private void post(int status, DownloadException error) {
        if (handler != null) {
            // With no handler the state is still set and stored, but no listener hears of it; arg2
            // is always 0.
            handler.sendMessage(Message.obtain(handler, status, info.getDownloadId(), 0, error));
        }
    }
}
