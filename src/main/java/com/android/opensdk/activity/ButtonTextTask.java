/*
 * Sets the landing screen's download button text when run. It does nothing if the button is
 * missing or the activity is finishing, so a late post is harmless.
 */
package com.android.opensdk.activity;

class ButtonTextTask implements Runnable {
    final AdLandingActivity activity;
    final String text;

    ButtonTextTask(AdLandingActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity.downloadButton != null && !activity.isFinishing()) {
            activity.downloadButton.setText(text);
        }
    }
}
