/*
 * Describes a dialog for DownloadUiFactory.showDialog: context, texts, icon, cancelability and
 * click listener. The fields are public and are normally filled through the nested Builder.
 */
package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class DialogModel {
    public Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public boolean cancelable;
    public Drawable icon;
    /**
     * Stays null unless setListener is called, so whoever shows the dialog gets no click callbacks
     * in that case.
     */
    public Listener listener;

    public interface Listener {
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    /**
     * Fills one DialogModel in place, and build returns that same instance rather than a copy.
     * Calling a setter after build therefore changes a model already handed out, and two build
     * calls return the same object.
     */
    public static class Builder {
        private final DialogModel model = new DialogModel();

        public Builder(Context context) {
            model.context = context;
        }

        public Builder setTitle(String title) {
            model.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            model.message = message;
            return this;
        }

        public Builder setPositiveText(String text) {
            model.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            model.negativeText = text;
            return this;
        }

        /**
         * cancelable is false unless this is called, because it is a plain boolean field.
         */
        public Builder setCancelable(boolean cancelable) {
            model.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            model.icon = icon;
            return this;
        }

        public Builder setListener(Listener listener) {
            model.listener = listener;
            return this;
        }

        public DialogModel build() {
            return model;
        }
    }
}
