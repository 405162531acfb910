/*
 * Shows a two-button AlertDialog on the SDK's stored context and reports the user's choice, or a
 * failure to show, to one callback.
 */
package com.bd.sdk.opensdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bd.sdk.opensdk.core.AppContext;

/** Shows a confirm dialog for the SDK; the callback gets confirm, cancel, or error when no dialog can show. */
public class DialogHub {

    public interface DialogCallback {
        void onComplete();

        void onCancel();

        void onError();
    }

    /**
     * key appears only in the error log; the ok button calls onComplete, and both the cancel
     * button and cancelling by back or an outside touch call onCancel.
     */
    public static void show(String key, String title, String message, final DialogCallback callback) {
        Context context = AppContext.getContext();
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onComplete();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onCancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.onCancel();
                        }
                    })
                    .show();
        } catch (Throwable e) {
            // Any Throwable while building or showing the dialog, for example from a context that
            // cannot host a window, is logged and turned into onError.
            Logger.errorWithThrowable("DialogHub", "dialog " + key + " cannot show", e);
            callback.onError();
        }
    }
}
