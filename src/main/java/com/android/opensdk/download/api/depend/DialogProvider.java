/*
 * Lets the app choose custom dialogs, say whether a context can show one, and supply a builder for
 * it.
 */
package com.android.opensdk.download.api.depend;

import android.content.Context;

/**
 * Supplies the dialog builders of the download prompt and notice activities.
 */
public interface DialogProvider {

    boolean useCustomDialog();

    boolean canShowDialog(Context context);

    DialogBuilder createDialogBuilder(Context context);
}
