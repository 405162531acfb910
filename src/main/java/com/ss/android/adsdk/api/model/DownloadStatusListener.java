/*
 * Callbacks for a download's lifecycle. Active and paused carry a percent, failure, finish and
 * install carry only the data, onIdle carries nothing, and start receives the model and its
 * AdEvent.
 */
package com.ss.android.adsdk.api.model;

import com.ss.android.adsdk.api.event.EventData;
import com.ss.android.download.api.model.DownloadModel;

public interface DownloadStatusListener {
    void onDownloadActive(EventData data, int percent);

    void onDownloadPaused(EventData data, int percent);

    void onDownloadFailed(EventData data);

    void onDownloadFinished(EventData data);

    void onInstalled(EventData data);

    void onIdle();

    void onDownloadStart(DownloadModel model, AdEvent event);
}
