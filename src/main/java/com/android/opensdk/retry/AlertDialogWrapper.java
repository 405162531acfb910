/*
 * Adapts an AlertDialog to PromptDialog. The dialog is created and displayed as soon as the
 * wrapper is built, so show() only re-displays it, and a null builder makes every call a no-op.
 */
package com.android.opensdk.retry;

import android.app.AlertDialog;

import com.android.opensdk.download.api.depend.PromptDialog;

class AlertDialogWrapper implements PromptDialog {
    private AlertDialog dialog;

    public AlertDialogWrapper(final AlertDialog.Builder builder) {
        if (builder != null) {
            // builder.show() creates and displays a new dialog in one step, so constructing the
            // wrapper already puts it on screen.
            this.dialog = builder.show();
        }
    }

    @Override
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

}
