/*
 * A thin singleton facade for the app's screens. Every task call forwards to DownloadTaskCache by
 * id or tag. getInstance also refreshes the runtime's context on every call.
 */
package com.android.opensdk.download.service;

import android.content.Context;

import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.List;

/**
 * Task calls by id for the app's screens, routed through DownloadTaskCache.
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private DownloadManager() {
    }

    public static DownloadManager getInstance(Context context) {
        // The context is applied before the instance check, so every caller's context reaches the
        // runtime, even when the instance already exists.
        DownloadRuntime.setAppContext(context);
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /** Gives the download runtime its config. */
    public static void initialize(DownloadConfig config) {
        // Static, so the runtime can be configured without getting an instance.
        DownloadRuntime.applyConfig(config);
    }

    public DownloadInfo getTask(int id) {
        return DownloadTaskCache.getInstance().getTask(id);
    }

    public void retry(int id) {
        // A retry only marks the task ready in the cache; start asks the cache to resume it.
        DownloadTaskCache.getInstance().markTaskReady(id);
    }

    public void start(int id) {
        DownloadTaskCache.getInstance().resumeTask(id);
    }

    public List<DownloadInfo> findTasks(String tag) {
        return DownloadTaskCache.getInstance().getTasksByTag(tag);
    }

    public void delete(int id) {
        DownloadTaskCache.getInstance().removeTask(id);
    }
}
