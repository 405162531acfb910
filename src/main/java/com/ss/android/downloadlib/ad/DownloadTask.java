/*
 * Defines the contract for a download button's task. Its setters return a DownloadTask, so they
 * can be chained. Listeners are added and released by an integer key. Callers can also refresh the
 * task, dispatch an event type for an id, enable or disable it, and ask whether it is active and
 * when it last was.
 */
package com.ss.android.downloadlib.ad;

import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;

/**
 * A download button's task in DownloadManager: its listeners by key, its model and its click.
 */
public interface DownloadTask {
    DownloadTask addListener(int key, DownloadStatusListener listener);

    DownloadTask setModel(DownloadModel model);

    DownloadTask setAdConfig(AdConfig config);

    DownloadTask setAdEvent(AdEvent event);

    void refresh();

    boolean isActive();

    long getLastActiveTime();

    boolean release(int key);

    void dispatch(long id, int eventType);

    void setEnabled(boolean enabled);
}
