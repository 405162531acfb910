/*
 * Declares the task operations that callers use without knowing which manager backs a task. Most
 * calls address a task by its int id, and url plus save dir, name, type or tag serve as lookup
 * keys. Requests are submitted or removed as whole RequestBuilder objects.
 */
package com.android.opensdk.download.service;

import android.app.Notification;

import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;

import java.util.List;

/**
 * Task operations of one download manager: the in-process one or the one bound to the download
 * service. DownloadTaskCache picks one of them per task id.
 */
public interface IDownloadManager {

    boolean clearIfNeeded(DownloadInfo downloadInfo);

    void pauseAll();

    void pause(int id);

    void startForeground(int id, Notification notification);

    int getDownloadId(String url, String saveDir);

    void cancel(int id);

    void restart(int id);

    void resume(int id);

    void releaseTask(int id);

    boolean canResume(int id);

    void clearDownload(int id);

    int getStatus(int id);

    void retry(int id);

    boolean hasTask(int id);

    /**
     * removeTask and submitTask take the request builder itself rather than an id.
     */
    void removeTask(RequestBuilder task);

    void submitTask(RequestBuilder task);

    void startService();

    DownloadInfo getDownloadInfoByUrl(String url, String saveDir);

    boolean isReady();

    boolean isPrimaryDownloaderSet();

    List<DownloadInfo> getDownloadInfoListByType(String name);

    List<DownloadInfo> getDownloadInfoList(String name);

    List<DownloadInfo> getDownloadInfoListByTag(String name);

    void processTasks(List<String> list);

    boolean isDownloading(int id);

    /**
     * Two flags are passed together: whether the app is in the background and an open state, in
     * that order.
     */
    void updateForeground(boolean background, boolean isOpen);

    DownloadInfo getDownloadInfo(int id);

    /**
     * Attaches a DownloadStatusCallback to one task id.
     */
    void setDownloadListener(int id, DownloadStatusCallback listener);

    void resetTask(int id);

    void setLogLevel(int level);

    void deleteRecord(int id);

    long getCurrentBytes(int id);
}
