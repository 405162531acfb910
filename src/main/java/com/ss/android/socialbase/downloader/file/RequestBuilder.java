/*
 * Collects one download request. Most setters pass straight into a DownloadInfo.Builder, while the
 * chunk and retry policies, options, callback config and three status listeners are held here.
 * start builds the DownloadInfo, saves this whole object in DownloadTaskCache and returns the
 * task's download id. Until start runs, or unless the constructor is given a task, getTask is null
 * and getDownloadId returns -1.
 */
package com.ss.android.socialbase.downloader.file;

import com.android.opensdk.download.service.ChunkCountPolicy;
import com.android.opensdk.download.service.DownloadTaskCache;
import com.android.opensdk.download.service.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.constants.PriorityLevel;
import com.ss.android.socialbase.downloader.ipc.CallbackConfig;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

import java.util.List;

public class RequestBuilder {
    /**
     * Receives every request value that ends up inside the built DownloadInfo; it is fresh even
     * when an existing task is passed in.
     */
    private DownloadInfo.Builder builder = new DownloadInfo.Builder();
    /**
     * Set by the task constructor or replaced by start; isDownloading and getDownloadId read it.
     */
    private DownloadInfo task;
    private ChunkCountPolicy chunkCountPolicy;
    private RetryDelayPolicy retryDelayPolicy;
    private DownloadOptions options;
    private CallbackConfig callbackConfig;
    private DownloadStatusCallback mainListener;
    private DownloadStatusCallback backupListener;
    private DownloadStatusCallback secondaryListener;

    public RequestBuilder() {
    }

    /**
     * Wraps an existing task without copying its values into the builder, so a later start
     * replaces it with a task built only from the setters.
     */
    public RequestBuilder(DownloadInfo task) {
        this.task = task;
    }

    public DownloadInfo getTask() {
        return task;
    }

    public RequestBuilder setMinChunkSize(int minChunkSize) {
        builder.setMinChunkSize(minChunkSize);
        return this;
    }

    public RequestBuilder setChunkCountPolicy(ChunkCountPolicy chunkCountPolicy) {
        this.chunkCountPolicy = chunkCountPolicy;
        return this;
    }

    public RequestBuilder setRetryDelayPolicy(RetryDelayPolicy retryDelayPolicy) {
        this.retryDelayPolicy = retryDelayPolicy;
        return this;
    }

    public RequestBuilder setPriority(PriorityLevel priority) {
        builder.setPriority(priority);
        return this;
    }

    public RequestBuilder setOptions(DownloadOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder setCallbackConfig(CallbackConfig callbackConfig) {
        this.callbackConfig = callbackConfig;
        return this;
    }

    public RequestBuilder setMainListener(DownloadStatusCallback mainListener) {
        this.mainListener = mainListener;
        return this;
    }

    public RequestBuilder setHeaders(List<HttpHeader> headers) {
        builder.setHeaders(headers);
        return this;
    }

    public RequestBuilder setName(String name) {
        builder.setName(name);
        return this;
    }

    public RequestBuilder setResumeSupported(boolean resumeSupported) {
        builder.setResumeSupported(resumeSupported);
        return this;
    }

    public DownloadStatusCallback getMainListener() {
        return mainListener;
    }

    /**
     * The save directory is stored through the builder's setDir.
     */
    public RequestBuilder setSaveDir(String saveDir) {
        builder.setDir(saveDir);
        return this;
    }

    public RequestBuilder setForceRedownload(boolean redownload) {
        builder.setForceRedownload(redownload);
        return this;
    }

    /**
     * Stored through the builder's setRetryTimes.
     */
    public RequestBuilder setRetryCount(int retryCount) {
        builder.setRetryTimes(retryCount);
        return this;
    }

    public RequestBuilder setSecondaryListener(DownloadStatusCallback secondaryListener) {
        this.secondaryListener = secondaryListener;
        return this;
    }

    public DownloadStatusCallback getBackupListener() {
        return backupListener;
    }

    public RequestBuilder setMimeType(String mimeType) {
        builder.setMimeType(mimeType);
        return this;
    }

    public RequestBuilder setThreadCount(int threadCount) {
        builder.setThreadCount(threadCount);
        return this;
    }

    public RequestBuilder setFollowRedirect(boolean followRedirect) {
        builder.setFollowRedirect(followRedirect);
        return this;
    }

    public RequestBuilder setBackupListener(DownloadStatusCallback backupListener) {
        this.backupListener = backupListener;
        return this;
    }

    public DownloadStatusCallback getSecondaryListener() {
        return secondaryListener;
    }

    public RequestBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public RequestBuilder setNetworkRequired(boolean networkRequired) {
        builder.setNetworkRequired(networkRequired);
        return this;
    }

    public RequestBuilder setSilent(boolean silent) {
        builder.setSilent(silent);
        return this;
    }

    /**
     * Same effect as setMainListener but returns nothing, so it cannot be chained.
     */
    public void updateMainListener(DownloadStatusCallback mainListener) {
        this.mainListener = mainListener;
    }

    public CallbackConfig getCallbackConfig() {
        return callbackConfig;
    }

    public RequestBuilder setAppVersion(String appVersion) {
        builder.setAppVersion(appVersion);
        return this;
    }

    public RequestBuilder setVerify(boolean verify) {
        builder.setVerify(verify);
        return this;
    }

    public DownloadOptions getOptions() {
        return options;
    }

    public RequestBuilder setDownloadUrl(String downloadUrl) {
        builder.setDownloadUrl(downloadUrl);
        return this;
    }

    public RequestBuilder setHttps(boolean https) {
        builder.setHttps(https);
        return this;
    }

    public RequestBuilder setTag(String tag) {
        builder.setTag(tag);
        return this;
    }

    public RequestBuilder setLowPriority(boolean lowPriority) {
        builder.setLowPriority(lowPriority);
        return this;
    }

    public ChunkCountPolicy getChunkCountPolicy() {
        return chunkCountPolicy;
    }

    public RetryDelayPolicy getRetryDelayPolicy() {
        return retryDelayPolicy;
    }

    public RequestBuilder setExtra(String extra) {
        builder.setExtra(extra);
        return this;
    }

    public RequestBuilder setRetryable(boolean retryable) {
        builder.setRetryable(retryable);
        return this;
    }

    /**
     * False before any task exists; afterwards it reports the task's isResumable.
     */
    public boolean isDownloading() {
        return task != null && task.isResumable();
    }

    /**
     * The flag is passed to the builder's setReserved.
     */
    public RequestBuilder setNeedChunks(boolean needChunks) {
        builder.setReserved(needChunks);
        return this;
    }

    /**
     * The built task is assigned before the cache call, so the cache already sees it through
     * getTask. A null task gives 0 here, while getDownloadId returns -1 for the same case.
     */
    public int start() {
        task = builder.build();
        DownloadTaskCache.getInstance().saveTaskInfo(this);
        return task == null ? 0 : task.getDownloadId();
    }

    /**
     * The flag is passed to the builder's setCached.
     */
    public RequestBuilder setSilentMode(boolean silentMode) {
        builder.setCached(silentMode);
        return this;
    }

    public int getDownloadId() {
        return task == null ? -1 : task.getDownloadId();
    }

    public RequestBuilder setSegmented(boolean segmented) {
        builder.setSegmented(segmented);
        return this;
    }

    /**
     * The flag is passed to the builder's setFromCache.
     */
    public RequestBuilder setExtraFlag(boolean extraFlag) {
        builder.setFromCache(extraFlag);
        return this;
    }

    /**
     * Only the main listener is cleared; the backup and secondary listeners stay set.
     */
    public void clearMainListener() {
        mainListener = null;
    }

    public void clearBackupListener() {
        backupListener = null;
    }
}
