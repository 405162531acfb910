package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class TaskQueue extends DownloadTaskManager {
    private static com.ss.android.socialbase.downloader.h.d pool;

    public TaskQueue() {
        int maxThread = DownloadRuntime.getMaxThreads();
        pool = new com.ss.android.socialbase.downloader.h.d(maxThread);
    }

    public static void invokeAllTasks(List<Callable<Object>> tasks) throws InterruptedException {
        ExecutorService s = DownloadRuntime.getThreadPool();
        if (s != null) {
            s.invokeAll(tasks);
        }
    }

    @Override
    public List<Integer> getRestorableIds() {
        return pool.a();
    }

    @Override
    public void onTaskReady(int id, com.ss.android.socialbase.downloader.f.d r) {
        if (r == null) return;
        com.ss.android.socialbase.downloader.h.c task = new com.ss.android.socialbase.downloader.h.c(r, uiHandler);
        pool.a(task);
    }

    @Override
    public boolean canRetry(int id) {
        return pool.a(id);
    }

    @Override
    public void onRetryTask(int id) {
        if (pool == null) return;
        pool.c(id);
    }

    @Override
    protected void onCancelTask(int id) {
        if (pool == null) {
            return;
        }
        pool.b(id);
    }
}
