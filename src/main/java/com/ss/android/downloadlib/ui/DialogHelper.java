/*
 * Builds and shows an AlertDialog from a DialogModel, passing positive, negative and cancel events
 * to model.listener when one is set; showDialog is the factory entry point and showToast shows a
 * short Toast.
 */
package com.ss.android.downloadlib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.ss.android.download.api.config.DownloadUiFactory;
import com.ss.android.download.api.model.DialogModel;

public class DialogHelper implements DownloadUiFactory {

    /**
     * Returns null for a null model; otherwise AlertDialog.Builder.show() both creates and shows
     * the dialog, so the caller gets one that is already visible.
     */
    private static Dialog buildDialog(final DialogModel model) {
        if (model == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(model.context)
                .setTitle(model.title)
                .setMessage(model.message)
                .setPositiveButton(model.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (model.listener != null)
                            model.listener.onPositiveClick(dialog);
                    }
                })
                .setNegativeButton(model.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (model.listener != null)
                            model.listener.onNegativeClick(dialog);
                    }
                }).show();
        // This covers only taps outside the dialog; a back-key cancel still reaches the cancel
        // listener set below.
        dialog.setCanceledOnTouchOutside(model.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (model.listener != null) {
                    model.listener.onCancel(dialog);
                }
            }
        });
        // The icon is applied after the dialog is shown and only when the model has one.
        if (model.icon != null) {
            dialog.setIcon(model.icon);
        }
        return dialog;
    }

    @Override
    public void showToast(Context context, String message, Drawable icon, int duration) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog showDialog(DialogModel model) {
        return buildDialog(model);
    }
}
