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

    private static Dialog buildDialog(final DialogModel info) {
        if (info == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(info.context)
                .setTitle(info.title)
                .setMessage(info.message)
                .setPositiveButton(info.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.listener != null)
                            info.listener.onPositiveClick(dialog);
                    }
                })
                .setNegativeButton(info.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.listener != null)
                            info.listener.onNegativeClick(dialog);
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(info.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (info.listener != null) {
                    info.listener.onCancel(dialog);
                }
            }
        });
        if (info.icon != null) {
            dialog.setIcon(info.icon);
        }
        return dialog;
    }

    @Override
    public void showToast(Context context, String message, Drawable icon, int duration) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog showDialog(DialogModel dialogInfo) {
        return buildDialog(dialogInfo);
    }
}
