/*
 * Finishes the owning DownloadNoticeActivity whichever button or dialog fired, and starts nothing,
 * so the task is untouched.
 */
package com.android.opensdk.download.ui;

import android.content.DialogInterface;

/**
 * Negative answer to the notice: it closes and the task is left as it is.
 */
class NoticeNegativeClickListener implements DialogInterface.OnClickListener {

    private final DownloadNoticeActivity activity;

    NoticeNegativeClickListener(DownloadNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
