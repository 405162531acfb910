/*
 * Forwards a cancel of the dialog, such as a back press, to DownloadPromptActivity.reset and does
 * nothing else itself.
 */
package com.android.opensdk.download.ui;

import android.content.DialogInterface;

/**
 * A cancelled prompt moves on to the next queued one, as a button press does.
 */
class PromptCancelListener implements DialogInterface.OnCancelListener {

    private final DownloadPromptActivity activity;

    PromptCancelListener(DownloadPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.reset();
    }
}
