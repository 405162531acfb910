/*
 * Implements the SDK's dialog-builder interface by forwarding each setter to an
 * AlertDialog.Builder and returning this, so calls can be chained. build() hands the builder to
 * AlertDialogWrapper, which shows the dialog at once, so all setters must be called before
 * build().
 */
package com.android.opensdk.retry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.opensdk.download.api.depend.PromptDialog;

public class DialogBuilder implements com.android.opensdk.download.api.depend.DialogBuilder {

    private AlertDialog.Builder builder;

    public DialogBuilder(final Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    @Override
    public PromptDialog build() {
        return new AlertDialogWrapper(builder);
    }

    @Override
    public DialogBuilder setPositiveButton(final int titleId, final DialogInterface.OnClickListener clickListener) {
        if (builder != null) {
            builder.setPositiveButton(titleId, clickListener);
        }
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(final int titleId, final DialogInterface.OnClickListener clickListener) {
        if (builder != null) {
            builder.setNegativeButton(titleId, clickListener);
        }
        return this;
    }

    @Override
    public DialogBuilder setMessage(final String s) {
        if (builder != null) {
            builder.setMessage(s);
        }
        return this;
    }

    @Override
    public DialogBuilder setTitle(final int titleId) {
        if (builder != null) {
            builder.setTitle(titleId);
        }
        return this;
    }

    @Override
    public DialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        if (builder != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return this;
    }
}
