/*
 * Adapts the dialog-provider contract to the library's DialogModel. createDialogBuilder returns a
 * builder that turns string resource ids into text through the captured context and keeps the
 * three DialogInterface listeners in its own fields. build() installs a DialogModel.Listener that
 * forwards each callback to those fields, has the UI factory from DownloadConfigManager show the
 * model, and wraps the returned Dialog in DialogWrapper. useCustomDialog and canShowDialog report
 * true for any context.
 */
package com.ss.android.downloadlib.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.opensdk.download.api.depend.DialogBuilder;
import com.android.opensdk.download.api.depend.DialogProvider;
import com.android.opensdk.download.api.depend.PromptDialog;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

public class DialogFactory implements DialogProvider {

    @Override
    public boolean useCustomDialog() {
        return true;
    }

    @Override
    public boolean canShowDialog(Context context) {
        return true;
    }

    @Override
    public DialogBuilder createDialogBuilder(final Context context) {
        return new DialogBuilder() {
            // Each listener stays null until its setter runs, and the forwarding callbacks check
            // for null, so a button with no listener does nothing when tapped.
            private DialogInterface.OnClickListener positiveListener;
            private DialogInterface.OnClickListener negativeListener;
            private DialogInterface.OnCancelListener cancelListener;
            // One DialogModel.Builder per DialogBuilder, so the chained setters add to the same
            // model and build() uses whatever has been set by then.
            private DialogModel.Builder builder = new DialogModel.Builder(context);

            @Override
            public PromptDialog build() {
                // The forwarding listener reads the fields when a callback fires, not when build()
                // runs, so it always uses the listener currently stored.
                builder.setListener(new DialogModel.Listener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        if (positiveListener != null) {
                            // DialogModel.Listener callbacks carry no button index, so the
                            // matching DialogInterface constant is supplied here.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        }
                    }
                });
                // If the UI factory returns null, the wrapper holds no dialog, show() does nothing
                // and isShowing() reports false.
                Dialog dialog = DownloadConfigManager.getUiFactory().showDialog(builder.build());
                return new DialogWrapper(dialog);
            }

            @Override
            public DialogBuilder setTitle(int titleId) {
                // The id is resolved at once through the context's resources, so an unknown id
                // throws here rather than when the dialog is shown.
                builder.setTitle(context.getResources().getString(titleId));
                return this;
            }

            @Override
            public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
                builder.setPositiveText(context.getResources().getString(textId));
                this.positiveListener = listener;
                return this;
            }

            @Override
            public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
                this.cancelListener = cancelListener;
                return this;
            }

            @Override
            public DialogBuilder setMessage(String message) {
                builder.setMessage(message);
                return this;
            }

            @Override
            public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
                builder.setNegativeText(context.getResources().getString(textId));
                this.negativeListener = listener;
                return this;
            }
        };
    }

    static class DialogWrapper implements PromptDialog {
        /**
         * Stays null when the constructor was given null.
         */
        private Dialog dialog;

        public DialogWrapper(Dialog dialog) {
            // A non-null dialog is shown as soon as it is wrapped, so build() returns a prompt
            // that is already visible.
            if (dialog != null) {
                this.dialog = dialog;
                show();
            }
        }

        @Override
        public void show() {
            if (this.dialog != null) {
                this.dialog.show();
            }
        }

        @Override
        public boolean isShowing() {

            if (this.dialog != null) {
                return this.dialog.isShowing();
            } else {
                return false;
            }
        }
    }
}
