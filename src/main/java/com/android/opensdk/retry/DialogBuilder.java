package com.android.opensdk.retry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.opensdk.core.download.dialog.BasePromptDialogBuilder;
import com.android.opensdk.core.download.dialog.PromptDialog;
import com.android.opensdk.core.download.dialog.PromptDialogBuilder;

public class DialogBuilder extends BasePromptDialogBuilder {

    private AlertDialog.Builder builder;

    public DialogBuilder(final Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    @Override
    public PromptDialog show() {
        return new AlertDialogWrapper(builder);
    }

    @Override
    public PromptDialogBuilder setPositiveButton(final int titleId, final DialogInterface.OnClickListener clickListener) {
        if (builder != null) {
            builder.setPositiveButton(titleId, clickListener);
        }
        return this;
    }

    @Override
    public PromptDialogBuilder setNegativeButton(final int titleId, final DialogInterface.OnClickListener clickListener) {
        if (builder != null) {
            builder.setNegativeButton(titleId, clickListener);
        }
        return this;
    }

    @Override
    public PromptDialogBuilder setMessage(final String s) {
        if (builder != null) {
            builder.setMessage(s);
        }
        return this;
    }

    @Override
    public PromptDialogBuilder setTitle(final int titleId) {
        if (builder != null) {
            builder.setTitle(titleId);
        }
        return this;
    }

    @Override
    public PromptDialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        if (builder != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return this;
    }
}
