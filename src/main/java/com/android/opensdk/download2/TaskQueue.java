/*
 * Runs download tasks on a thread pool sized from DownloadRuntime's maximum thread count and
 * answers restore, retry and cancel requests against that pool.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.task.DownloadTask;

public class TaskQueue extends DownloadTaskManager {
    /**
     * Static, so each new TaskQueue replaces the pool seen by every instance.
     */
    private static com.ss.android.socialbase.downloader.task.DownloadThreadPool pool;

    public TaskQueue() {
        int maxThread = DownloadRuntime.getMaxThreads();
        pool = new com.ss.android.socialbase.downloader.task.DownloadThreadPool(maxThread);
    }

    /**
     * Blocks until all tasks complete; does nothing when the runtime has no thread pool.
     */
    public static void invokeAllTasks(List<Callable<Object>> tasks) throws InterruptedException {
        ExecutorService s = DownloadRuntime.getThreadPool();
        if (s != null) {
            s.invokeAll(tasks);
        }
    }

    @Override
    public List<Integer> getRestorableIds() {
        return pool.getRunningIds();
    }

    @Override
    public void onTaskReady(int id, RequestBuilder r) {
        // A null builder is ignored; otherwise a task bound to the inherited uiHandler is queued
        // on the pool.
        if (r == null) return;
        DownloadTask task = new DownloadTask(r, uiHandler);
        pool.execute(task);
    }

    @Override
    public boolean canRetry(int id) {
        // An id can be retried only while the pool still holds it.
        return pool.contains(id);
    }

    @Override
    public void onRetryTask(int id) {
        if (pool == null) return;
        // Retry handling pauses the task in the pool.
        pool.pause(id);
    }

    @Override
    protected void onCancelTask(int id) {
        if (pool == null) {
            return;
        }
        pool.cancel(id);
    }
}
