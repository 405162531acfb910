/*
 * Host-supplied UI hooks for the download library: a toast with an optional icon and a duration,
 * and a dialog built from a DialogModel that is returned to the caller.
 */
package com.ss.android.download.api.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.download.api.model.DialogModel;

public interface DownloadUiFactory {
    void showToast(Context context, String message, Drawable icon, int duration);

    Dialog showDialog(DialogModel model);
}
