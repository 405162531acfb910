/*
 * Schedules DownloadTasks on a fixed-size pool and keeps a map from download id to task, so
 * callers can query, pause or cancel by id. Every access to the map is synchronized on it. Lookups
 * first purge tasks that are no longer active, so the map holds only live ones. pause and cancel
 * take the task out of the map before telling it to stop.
 */
package com.ss.android.socialbase.downloader.task;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs DownloadTasks, at most maxThreads at once, and keeps the ones still active by download id.
public class DownloadThreadPool {
    private final ThreadPoolExecutor executor;
    private final SparseArray<DownloadTask> tasks = new SparseArray<>();

    public DownloadThreadPool(int maxThreads) {
        // A non-positive count falls back to 2 threads.
        int threads = maxThreads > 0 ? maxThreads : 2;
        executor = new ThreadPoolExecutor(threads, threads, 15L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("download-task", true));
        // Idle threads, core ones included, end after 15 seconds, so an idle pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(DownloadTask task) {
        // prepare runs on the caller's thread before the task is queued.
        task.prepare();
        synchronized (tasks) {
            purge();
            // A second task with the same id replaces the first in the map; the first keeps
            // running but can no longer be paused or canceled from here.
            tasks.put(task.getDownloadId(), task);
        }
        executor.execute(task);
    }

    public boolean contains(int id) {
        synchronized (tasks) {
            purge();
            DownloadTask task = tasks.get(id);
            return task != null && task.isActive();
        }
    }

    public void cancel(int id) {
        // The task is removed first, so contains stops reporting it even while the task is still
        // winding down.
        DownloadTask task = remove(id);
        if (task != null) {
            task.cancel();
        }
    }

    public void pause(int id) {
        DownloadTask task = remove(id);
        if (task != null) {
            task.pause();
        }
    }

    public List<Integer> getRunningIds() {
        List<Integer> ids = new ArrayList<>();
        synchronized (tasks) {
            purge();
            for (int i = 0; i < tasks.size(); i++) {
                ids.add(tasks.keyAt(i));
            }
        }
        return ids;
    }

    private DownloadTask remove(int id) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(id);
            tasks.remove(id);
            return task;
        }
    }

    private void purge() {
        // Walks backwards so that removeAt does not shift entries that have not been checked yet.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (!tasks.valueAt(i).isActive()) {
                tasks.removeAt(i);
            }
        }
    }
}
