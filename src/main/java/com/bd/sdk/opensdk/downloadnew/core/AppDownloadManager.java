/*
 * Lists the operations an ad's download button needs, from binding and attaching an activity or
 * view to starting, retrying and opening the installed app.
 */
package com.bd.sdk.opensdk.downloadnew.core;

import android.app.Activity;
import android.view.View;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.core.d.SessionConfig;

/**
 * An ad's download button: binds to the download library, starts or resumes the download, opens the app.
 */
public interface AppDownloadManager {

    /**
     * Passed to addListener together with an int id; onEvent receives the event's id, ad config,
     * tag, label and extra.
     */
    interface DownloadEventCallback {
        /**
         * @return false when the event was handled and needs no default report
         */
        boolean onEvent(int id, SessionConfig config, String tag, String label, Object extra);
    }

    void bind();

    void addListener(int id, DownloadEventCallback callback);

    void attachActivity(Activity activity);

    void attachView(View view);

    void setDownloadListener(TTAppDownloadListener listener);

    void activate();

    void deactivate();

    void release();

    boolean isInstalled();

    void dispatchDownload();

    void retry();

    void start();

    boolean performAction();

    boolean tryOpenApp();
}
