/*
 * Only finishes the owning activity on cancel; no download call is made, so the task stays in its
 * current state.
 */
package com.android.opensdk.download.ui;

import android.content.DialogInterface;

/**
 * A cancelled notice closes like a negative answer.
 */
class NoticeCancelListener implements DialogInterface.OnCancelListener {

    private final DownloadNoticeActivity activity;

    NoticeCancelListener(DownloadNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
