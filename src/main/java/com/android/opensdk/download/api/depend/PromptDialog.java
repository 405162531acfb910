/*
 * A minimal handle to a built dialog: show it, and ask whether it is showing.
 */
package com.android.opensdk.download.api.depend;

/**
 * A dialog built by a DialogBuilder.
 */
public interface PromptDialog {

    void show();

    boolean isShowing();
}
