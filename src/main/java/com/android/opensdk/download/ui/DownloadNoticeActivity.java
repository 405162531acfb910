/*
 * Sets its window alpha to zero on creation, then on each resume reads the current intent, looks
 * up the download named by its int extra (default 0) through DownloadManager, and builds a dialog
 * from the task's title only once. The builder comes from the InstallManager callback, falling
 * back to the retry package's builder when the callback returns null; the click and cancel
 * listeners are given this activity. If no dialog gets built, because the task is missing, its
 * title is empty, no callback is registered or a step threw, onResume finishes the activity at
 * once.
 */
package com.android.opensdk.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.ResourceUtils;
import com.android.opensdk.download.api.depend.DialogBuilder;
import com.android.opensdk.download.api.depend.DialogProvider;
import com.android.opensdk.download.api.depend.PromptDialog;
import com.android.opensdk.download.service.DownloadManager;
import com.landarix.feiji.StringDecoder;

/**
 * 透明Activity，根据下载任务弹出提示对话框
 */
public class DownloadNoticeActivity extends Activity {

    private Intent intent;
    /**
     * Built at most once per activity instance; while it is set, later resumes only show it again.
     */
    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideWindow();
    }

    private void hideWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Alpha 0 makes the activity's own window invisible, so only the dialog is seen.
        attributes.alpha = 0;
        window.setAttributes(attributes);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces getIntent(); if a dialog already exists, showDialog returns early, so the
        // new intent's task is not shown.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        intent = getIntent();
        showDialog();
        // A built dialog that is not showing is shown again; a null dialog means nothing could be
        // shown, so the activity closes.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else if (dialog == null) {
            finish();
        }
    }

    private void showDialog() {
        if (dialog != null) {
            return;
        }
        if (intent == null) {
            return;
        }
        try {
            int id = intent.getIntExtra(StringDecoder.decode(""),
                    0);
            DownloadManager mgr = DownloadManager.getInstance(getApplicationContext());
            com.ss.android.socialbase.downloader.file.DownloadInfo info = mgr.getTask(id);
            if (info == null) {
                return;
            }
            String title = info.getTitle();
            if (TextUtils.isEmpty(title)) {
                Log.w(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            }
            // The looked-up string resource serves as a format pattern, with the task title as its
            // only argument.
            String msg = String.format(getString(ResourceUtils.lookupResourceId(this, StringDecoder.decode(""))), title);
            DialogProvider callback = InstallManager.getInstance().getCallback();
            if (callback != null) {
                DialogBuilder builder = callback.createDialogBuilder(this);
                if (builder == null) {
                    builder = new com.android.opensdk.retry.DialogBuilder(this);
                }
                if (builder != null) {
                    builder.setTitle(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")))
                            .setMessage(msg)
                            .setPositiveButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), new NoticePositiveClickListener(this, info, id))
                            .setNegativeButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), new NoticeNegativeClickListener(this))
                            .setOnCancelListener(new NoticeCancelListener(this));
                    dialog = builder.build();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and leaves dialog null, so onResume then finishes the
            // activity.
            e.printStackTrace();
        }
    }
}
