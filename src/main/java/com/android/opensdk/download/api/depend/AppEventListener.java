/*
 * The app implements this to hear what happens to its downloaded apps. Tasks are named by their
 * download id. Two methods return a value the download code reads back: isCompletionEnabled and
 * onInstallResult.
 */
package com.android.opensdk.download.api.depend;

import android.content.Context;

import com.ss.android.socialbase.downloader.file.DownloadInfo;

/**
 * Told of what happens to downloaded apps: finished, notified, installed, removed.
 */
public interface AppEventListener {

    void onAppAction(int downloadId, int useType, String packageName, int subType, long version);

    void onDownloadNotify(int downloadId, int curByte, String errorMsg, String resumeInfo, String resumeDownloadInfo);

    void onAppInstalled(Context context, String packageName);

    void onTaskRemoved(DownloadInfo downloadInfo);

    boolean isCompletionEnabled();

    boolean onInstallResult(int downloadId, boolean installResult);
}
