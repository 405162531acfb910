package com.android.opensdk.download.service;

import android.content.Context;

import com.ss.android.socialbase.downloader.network.ChunkFetcher;
import com.ss.android.socialbase.downloader.network.HeadFetcherFactory;

import java.util.concurrent.ExecutorService;

/**
 * The parts DownloadRuntime.applyConfig copies. Whatever is left unset keeps the runtime's default.
 */
public class DownloadConfig {

    private final Context context;
    private DownloadDao requestFactory;
    private DownloadLogger notifier;
    private ErrorHandler cacheProvider;
    private int maxThreads;
    private ConnectionFactory statusListener;
    private Notifier networkChecker;
    private HeadFetcherFactory primaryDownloadFactory;
    private ExecutorService downloadExecutor;
    private ExecutorService threadPool;
    private int bufferSize;
    private ChunkFetcher primaryDownloader;

    public DownloadConfig(Context context) {
        this.context = context;
    }

    /** The status listener that DownloadRuntime hands the task store's matches to. */
    public DownloadConfig setListener(ConnectionFactory statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public DownloadDao getRequestFactory() {
        return requestFactory;
    }

    public DownloadLogger getNotifier() {
        return notifier;
    }

    public ErrorHandler getCacheProvider() {
        return cacheProvider;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public ConnectionFactory getStatusListener() {
        return statusListener;
    }

    public Notifier getNetworkChecker() {
        return networkChecker;
    }

    public HeadFetcherFactory getPrimaryDownloadFactory() {
        return primaryDownloadFactory;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public ChunkFetcher getPrimaryDownloader() {
        return primaryDownloader;
    }
}
