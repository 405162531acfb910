/*
 * Captures one download status update as fields so it can be posted as a Runnable. When run, it
 * passes the update to the listener manager that the activity returns for key 3.
 */
package com.android.opensdk.activity;

import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

class DownloadCallbackRunnable implements Runnable {
    final AdBaseActivity activity;
    final String callbackName;
    final long totalBytes;
    final long currentBytes;
    final String fileName;
    final String appName;

    DownloadCallbackRunnable(AdBaseActivity adBaseActivity, String callbackName, long totalBytes, long currentBytes, String fileName, String appName) {
        this.activity = adBaseActivity;
        this.callbackName = callbackName;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.fileName = fileName;
        this.appName = appName;
    }

    @Override
    public void run() {
        try {
            // Any failure from the lookup or the callback, such as a null manager, is logged
            // instead of propagating to the thread that runs this.
            this.activity.getListenerManager(3).executeAppDownloadCallback(this.callbackName, this.totalBytes, this.currentBytes, this.fileName, this.appName);
        } catch (Throwable t) {
            Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
        }
    }
}
