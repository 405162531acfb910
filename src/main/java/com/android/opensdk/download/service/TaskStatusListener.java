/*
 * CachedDownloadDao.flushPending calls getKeys, keeps cached tasks whose tag is in that list, and
 * calls handleDownloadInfos only when at least one matched.
 */
package com.android.opensdk.download.service;

import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.List;

/**
 * Status listener of the task store: names the keys it wants and gets the stored tasks that match.
 */
public interface TaskStatusListener {

    List<String> getKeys();

    void handleDownloadInfos(List<DownloadInfo> list);
}
