/*
 * Shows download dialogs one at a time from a queue of intents. Each resume moves the current
 * intent into the queue and clears it, and showNextDialog builds a dialog for the head entry only
 * when none is pending. The dialog's wording and button actions depend on whether the task is
 * completed; this activity is the click listener, and after any click reset clears the state and
 * moves on to the next intent. Entries whose task is missing, or that arrive while no dialog
 * callback is registered, are skipped through reset, and an empty queue finishes the activity.
 */
package com.android.opensdk.download.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Formatter;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.ResourceUtils;
import com.android.opensdk.download.api.depend.DialogBuilder;
import com.android.opensdk.download.api.depend.DialogProvider;
import com.android.opensdk.download.api.depend.PromptDialog;
import com.android.opensdk.download.service.DownloadManager;
import com.landarix.feiji.StringDecoder;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadPromptActivity extends Activity implements DialogInterface.OnClickListener {

    private PromptDialog dialog;
    /**
     * Intents waiting for a dialog, served first in, first out; only onResume adds to it.
     */
    private Queue<Intent> intentQueue = new LinkedList<>();
    /**
     * Describe the dialog currently shown and are read by onClick; reset sets them back to false
     * and 0.
     */
    private boolean isCompleted;
    private int taskId;
    private Intent currentIntent;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            intentQueue.add(intent);
            // Clearing the intent keeps the next resume from queueing the same intent a second
            // time.
            setIntent(null);
            showNextDialog();
        }
        // A pending dialog that was hidden is shown again on resume.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showNextDialog() {
        if (dialog != null) {
            return;
        }
        if (intentQueue.isEmpty()) {
            finish();
            return;
        }
        currentIntent = intentQueue.poll();
        // A missing extra gives id 0, which the lookup then has to resolve.
        int id = currentIntent.getIntExtra(StringDecoder.decode(""),
                0);
        com.ss.android.socialbase.downloader.file.DownloadInfo info = DownloadManager.getInstance(
                getApplicationContext()).getTask(id);
        if (info == null) {
            reset();
            return;
        }
        // The id comes from the task record, so onClick acts on the task that was actually found.
        taskId = info.getDownloadId();
        isCompleted = info.isCompleted();
        String size = Formatter.formatFileSize(this, info.getTotalBytes());
        // This string and the formatted size become the format arguments of the dialog message.
        String name = getString(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")));
        DialogProvider callback = InstallManager.getInstance().getCallback();
        if (callback != null) {
            DialogBuilder builder = callback.createDialogBuilder(this);
            if (builder == null) {
                builder = new com.android.opensdk.retry.DialogBuilder(this);
            }
            if (builder != null) {
                if (isCompleted) {
                    builder.setTitle(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")))
                            .setMessage(getString(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), size, name))
                            .setPositiveButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), this)
                            .setNegativeButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), this);
                } else {
                    builder.setTitle(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")))
                            .setMessage(getString(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), size, name))
                            .setPositiveButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), this)
                            .setNegativeButton(ResourceUtils.lookupResourceId(this, StringDecoder.decode("")), this);
                }
                // The cancel listener is attached in both branches before build.
                dialog = builder.setOnCancelListener(new PromptCancelListener(this)).build();
            }
        } else {
            reset();
        }

    }

    /**
     * Clears the current dialog's state and immediately tries the next queued intent. For example,
     * with a queue of [missing task, valid task], the first entry calls reset, which shows the
     * second; with an empty queue the activity finishes.
     */
    void reset() {
        dialog = null;
        isCompleted = false;
        taskId = 0;
        showNextDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isCompleted && which == DialogInterface.BUTTON_NEGATIVE) {
            if (taskId != 0) {
                DownloadManager.getInstance(getApplicationContext()).retry(taskId);
            }
        } else if (!isCompleted && which == DialogInterface.BUTTON_POSITIVE) {
            DownloadManager.getInstance(getApplicationContext()).start(taskId);
        }
        reset();
    }

}
