/*
 * Collects the options for one download request through chained setters and exposes them through
 * matching getters. Each setter stores its argument as given and returns this. No setter checks or
 * normalises values, so null, zero or negative numbers pass straight through. The download URL and
 * the context are fixed at construction, while the separate url field is set only through setUrl.
 * Several options start from values other than the Java defaults: autoResume and verifyFile are
 * true, threadCount is 150, priority is NORMAL, and tag starts from a decoded string.
 */
package com.android.opensdk.download;

import android.content.Context;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.download.service.ChunkCountPolicy;
import com.android.opensdk.download.service.RetryDelayPolicy;
import com.landarix.feiji.StringDecoder;

import java.util.List;

public class DownloadRequestBuilder {
    /**
     * This is always the application context, so keeping the builder does not hold an Activity. A
     * null context passed to the constructor throws NullPointerException there.
     */
    private Context context;
    /**
     * Set only by the constructor and never changed afterwards. It is separate from url, which
     * setUrl fills.
     */
    private String downloadUrl;
    private String fileName;
    private String downloadDir;
    private String appName;
    private String appVersion;
    private String packageName;
    private String url;
    /**
     * The default tag comes from StringDecoder. setTag replaces it with any value, including null.
     */
    private String tag = StringDecoder.decode("BloFCF0RVSpcXwkFAwpQXFUwUUIIQxFKRBNXNVRXAgcUFlcaXShQ");
    private boolean ignoreCache;
    private boolean autoStart;
    /**
     * autoResume is true unless setAutoResume(false) is called. The other booleans start false
     * except verifyFile.
     */
    private boolean autoResume = true;
    private boolean autoOpen;
    private boolean allowInstall;
    private boolean deleteAfterInstall;
    private boolean wifiOnly;
    /**
     * retryCount stays 0 until setRetryCount is called, and no lower or upper bound is applied.
     */
    private int retryCount;
    private boolean showProgress;
    private boolean verifyFile = true;
    private boolean hideNotification = false;
    private boolean silent;
    private boolean resumeEnabled;
    private com.ss.android.socialbase.downloader.ipc.DownloadTaskHook downloadTask;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list are visible
     * through getHeaders. It is null when never set.
     */
    private List<com.ss.android.socialbase.downloader.file.HttpHeader> headers;
    /**
     * NORMAL unless setDownloadPriority replaces it, and null is accepted.
     */
    private com.ss.android.socialbase.downloader.constants.PriorityLevel downloadPriority = com.ss.android.socialbase.downloader.constants.PriorityLevel.NORMAL;
    private com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback listener;
    private DownloadNotification notifier;
    /**
     * chunkCountPolicy and retryDelayPolicy stay null until set. The builder only stores them and
     * never calls them.
     */
    private ChunkCountPolicy chunkCountPolicy;
    /**
     * Defaults to 150 and is returned unchanged by getThreadCount. setThreadCount accepts any int.
     */
    private int threadCount = 150;
    private RetryDelayPolicy retryDelayPolicy;
    private String extra;
    private String mimeType;

    public DownloadRequestBuilder(Context context, String downloadUrl) {
        this.context = context.getApplicationContext();
        this.downloadUrl = downloadUrl;
    }

    public String getTag() {
        return tag;
    }

    public Context getContext() {
        return context;
    }

    public com.ss.android.socialbase.downloader.constants.PriorityLevel getDownloadPriority() {
        return downloadPriority;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public com.ss.android.socialbase.downloader.ipc.DownloadTaskHook getDownloadTask() {
        return downloadTask;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadNotification getNotifier() {
        return notifier;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public ChunkCountPolicy getChunkCountPolicy() {
        return chunkCountPolicy;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public RetryDelayPolicy getRetryDelayPolicy() {
        return retryDelayPolicy;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public boolean isAllowInstall() {
        return allowInstall;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    public boolean isVerifyFile() {
        return verifyFile;
    }

    public boolean isDeleteAfterInstall() {
        return deleteAfterInstall;
    }

    public List<com.ss.android.socialbase.downloader.file.HttpHeader> getHeaders() {
        return headers;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    /**
     * Every setter follows this pattern: assign, then return this. Calls can therefore be chained
     * in any order, and a later call for the same option overwrites an earlier one.
     */
    public DownloadRequestBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public DownloadRequestBuilder setChunkCountPolicy(ChunkCountPolicy chunkCountPolicy) {
        this.chunkCountPolicy = chunkCountPolicy;
        return this;
    }

    public DownloadRequestBuilder setDownloadPriority(com.ss.android.socialbase.downloader.constants.PriorityLevel priority) {
        this.downloadPriority = priority;
        return this;
    }

    public DownloadRequestBuilder setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public DownloadRequestBuilder setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
        return this;
    }

    public DownloadRequestBuilder setListener(com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequestBuilder setUrl(String str) {
        this.url = str;
        return this;
    }

    public DownloadRequestBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public DownloadRequestBuilder setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public DownloadRequestBuilder setDownloadDir(String str) {
        this.downloadDir = str;
        return this;
    }

    public DownloadRequestBuilder setFileName(String str) {
        this.fileName = str;
        return this;
    }

    public DownloadRequestBuilder setAppName(String str) {
        this.appName = str;
        return this;
    }

    public DownloadRequestBuilder setAppVersion(String str) {
        this.appVersion = str;
        return this;
    }

    public DownloadRequestBuilder setPackageName(String str) {
        this.packageName = str;
        return this;
    }

    public DownloadRequestBuilder setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        return this;
    }

    public DownloadRequestBuilder setAllowInstall(boolean allowInstall) {
        this.allowInstall = allowInstall;
        return this;
    }

    public DownloadRequestBuilder setDeleteAfterInstall(boolean deleteAfterInstall) {
        this.deleteAfterInstall = deleteAfterInstall;
        return this;
    }

    public DownloadRequestBuilder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public DownloadRequestBuilder setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public DownloadRequestBuilder setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
        return this;
    }

    public DownloadRequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequestBuilder setVerifyFile(boolean verifyFile) {
        this.verifyFile = verifyFile;
        return this;
    }

    public DownloadRequestBuilder setRetryCount(int i) {
        this.retryCount = i;
        return this;
    }

    public DownloadRequestBuilder setHeaders(List<com.ss.android.socialbase.downloader.file.HttpHeader> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadRequestBuilder setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
        return this;
    }

    /**
     * extra and mimeType have no default and stay null until set.
     */
    public String getExtra() {
        return extra;
    }

    public DownloadRequestBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public DownloadRequestBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
}
