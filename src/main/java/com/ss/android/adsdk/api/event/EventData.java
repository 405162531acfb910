/*
 * A mutable snapshot of one download's id, status, byte counts and file location, copied from a
 * DownloadInfo by bindInfo.
 */
package com.ss.android.adsdk.api.event;

import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.io.File;

public class EventData {
    public long id;
    public int status;
    public long totalBytes;
    public long currentBytes;
    public String fileName;
    public String filePath;

    public void bindInfo(DownloadInfo info) {
        id = info.getDownloadId();
        status = info.getStatus();
        totalBytes = info.getTotalBytes();
        currentBytes = info.getDownloadedBytes();
        fileName = info.getName();
        // Example: save dir "/data/dl" and name "a.apk" give "/data/dl/a.apk"; a null dir gives
        // "null/a.apk".
        filePath = info.getSaveDir() + File.separator + info.getName();
    }
}
