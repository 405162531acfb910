/*
 * A fluent dialog builder. Each setter returns the builder so calls chain. Title and button labels
 * are resource ids, while the message is plain text. build gives the PromptDialog to show.
 */
package com.android.opensdk.download.api.depend;

import android.content.DialogInterface;

/**
 * Builds the download prompts and notices.
 */
public interface DialogBuilder {

    DialogBuilder setTitle(int titleId);

    DialogBuilder setMessage(String message);

    DialogBuilder setPositiveButton(int titleId, DialogInterface.OnClickListener listener);

    DialogBuilder setNegativeButton(int titleId, DialogInterface.OnClickListener listener);

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    PromptDialog build();
}
