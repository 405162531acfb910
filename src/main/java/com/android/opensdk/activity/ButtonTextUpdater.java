/*
 * Sets the web screen's action button text when run. It does nothing if the button is missing or
 * the activity is finishing, so a late post is harmless.
 */
package com.android.opensdk.activity;

class ButtonTextUpdater implements Runnable {
    final AdWebActivity activity;
    final String text;

    ButtonTextUpdater(AdWebActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity.actionButton != null && !activity.isFinishing()) {
            activity.actionButton.setText(text);
        }
    }
}
