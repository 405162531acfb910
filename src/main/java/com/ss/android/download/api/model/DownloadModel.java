/*
 * Read-only view of one download's data: ids, URLs, names, paths, headers, extra JSON, deep link
 * and version. AdModel copies from it, and DownloadEventUtils reads it when sending events.
 */
package com.ss.android.download.api.model;

import com.ss.android.download.api.info.ReportRequest;

import java.util.Map;

import org.json.JSONObject;

public interface DownloadModel {
    String getKey();

    long getId();

    long getExtraValue();

    String getDownloadUrl();

    String getName();

    String getPackageName();

    String getLogExtra();

    String getSavePath();

    String getFileName();

    boolean isAd();

    Map<String, String> getHeaders();

    JSONObject getExtra();

    JSONObject getDownloadSettings();

    ReportRequest getDeepLink();

    int getVersionCode();

    String getVersionName();
}
