/*
 * Persistence for download records and their segments, keyed by int task id. Most state-changing
 * calls return the updated DownloadInfo. URL lookups return lists split into paused, completed and
 * interrupted tasks.
 */
package com.android.opensdk.download.service;

import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;

import java.util.List;

/**
 * Store of download records and their segments.
 */
public interface DownloadDao {

    boolean isReady();

    DownloadInfo pauseTask(int id);

    boolean saveTask(DownloadInfo info);

    DownloadInfo getTask(int id);

    List<DownloadSegment> getSegments(int id);

    void removeSegments(int id);

    boolean deleteTask(int id);

    void addSegment(DownloadSegment segment);

    void updateSegment(DownloadSegment segment);

    DownloadInfo setTaskPriority(int id, int priority);

    DownloadInfo stopTask(int id);

    DownloadInfo queueTask(int id);

    DownloadInfo cancelTask(int id);

    void updateChunkProgress(int id, int index, long size);

    void updateChunkValue(int id, int action, int target, int value);

    void updateChunkSize(int id, int action, int target, long size);

    DownloadInfo markTaskDone(int id, long bytes);

    DownloadInfo resetTask(int id, long bytes);

    DownloadInfo markTaskWaiting(int id, long bytes);

    DownloadInfo markTaskError(int id, long bytes);

    List<DownloadInfo> findPausedByUrl(String url);

    List<DownloadInfo> findCompletedByUrl(String url);

    List<DownloadInfo> findInterruptedByUrl(String url);

    DownloadInfo markTaskReady(int id, long totalBytes, String mimeType, String name);

    void startTaskAsync(int id);
}
