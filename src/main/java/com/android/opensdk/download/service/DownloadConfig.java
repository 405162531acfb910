/*
 * Configuration for DownloadRuntime.applyConfig. The context is fixed at construction and the
 * status listener is set fluently. Every other getter returns a constant null or 0, so those parts
 * always keep the runtime's defaults.
 */
package com.android.opensdk.download.service;

import android.content.Context;

import com.ss.android.socialbase.downloader.network.ChunkFetcher;
import com.ss.android.socialbase.downloader.network.HeadFetcherFactory;

import java.util.concurrent.ExecutorService;

/**
 * The parts DownloadRuntime.applyConfig copies. Its callers set the context and the status
 * listener; every other part is left unset and keeps the runtime's default.
 */
public class DownloadConfig {

    /**
     * Final, so a config stays tied to the context it was built with.
     */
    private final Context context;
    private TaskStatusListener statusListener;

    public DownloadConfig(Context context) {
        this.context = context;
    }

    /** The status listener that DownloadRuntime hands the task store's matches to. */
    public DownloadConfig setListener(TaskStatusListener statusListener) {
        this.statusListener = statusListener;
        // Returns this so the calls chain, as in new
        // DownloadConfig(context).setListener(listener).
        return this;
    }

    public Context getContext() {
        return context;
    }

    public TaskStatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * These getters are not final, so a subclass can supply its own parts. As written, they always
     * give null or 0.
     */
    public DownloadDao getDownloadDao() {
        return null;
    }

    public ChunkCountPolicy getChunkCountPolicy() {
        return null;
    }

    public ChunkCountAdjuster getChunkCountAdjuster() {
        return null;
    }

    public int getMaxThreads() {
        return 0;
    }

    public TaskIdGenerator getIdGenerator() {
        return null;
    }

    public HeadFetcherFactory getPrimaryDownloadFactory() {
        return null;
    }

    public ExecutorService getDownloadExecutor() {
        return null;
    }

    public ExecutorService getThreadPool() {
        return null;
    }

    public int getBufferSize() {
        return 0;
    }

    public ChunkFetcher getPrimaryDownloader() {
        return null;
    }
}
