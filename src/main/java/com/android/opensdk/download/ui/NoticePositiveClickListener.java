/*
 * Starts the download with the id captured at construction through the DownloadManager instance,
 * then finishes the activity. start is called first so the task is requested before the activity
 * goes away; the DownloadInfo passed in is not kept.
 */
package com.android.opensdk.download.ui;

import android.content.DialogInterface;

import com.android.opensdk.download.service.DownloadManager;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

/**
 * Positive answer to the notice: the task is started, then the notice closes.
 */
class NoticePositiveClickListener implements DialogInterface.OnClickListener {

    private final DownloadNoticeActivity activity;
    private final int id;

    NoticePositiveClickListener(DownloadNoticeActivity activity, DownloadInfo info, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance(activity.getApplicationContext()).start(id);
        activity.finish();
    }
}
