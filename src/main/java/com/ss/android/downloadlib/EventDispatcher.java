/*
 * Routes download UI by download key. Callers bind a status listener and a model under a key,
 * dispatch clicks or events with an id and an optional config and event, and unbind by key. Event
 * handling can be switched on or off per key.
 */
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;

public interface EventDispatcher {
    void bind(Context context, int key, DownloadStatusListener listener, DownloadModel model);

    void bind(Context context, DownloadStatusListener listener, DownloadModel model);

    void unbind(String downloadKey);

    void unbind(String downloadKey, int key);

    void dispatchEvent(String downloadKey, long id);

    void dispatchEvent(String downloadKey, long id, int eventType, AdConfig config, AdEvent event);

    void setEventEnabled(String downloadKey, boolean enabled);
}
