package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;

public interface EventDispatcher {
    void sendEvent(Context context, int flag, DownloadStatusListener listener, DownloadModel model);

    void sendEvent(Context context, DownloadStatusListener listener, DownloadModel model);

    void cancelEvent(String downloadKey);

    void sendEvent(String downloadKey, int flag);

    void sendEvent(String downloadKey, long id);

    void dispatchEvent(String downloadKey, long id, int eventType, AdConfig config, AdEvent event);

    void setEventEnabled(String downloadKey, boolean enabled);
}
