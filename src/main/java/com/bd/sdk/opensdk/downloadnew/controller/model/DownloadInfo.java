/*
 * Carries an ad's event tag and SessionConfig as JSON through a download model's extra and back
 * again.
 */
package com.bd.sdk.opensdk.downloadnew.controller.model;

import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.d.SessionConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad and event tag a download model carries in its extra, read back from the download library's events.
 */
public class DownloadInfo {
    public String tag;
    public SessionConfig sessionConfig;
    private String label;

    public DownloadInfo(String tag, SessionConfig sessionConfig) {
        this.tag = tag;
        this.sessionConfig = sessionConfig;
    }

    /**
     * Null input gives null; a missing tag or session becomes null, and the session is parsed by
     * ResponseParser.parseItem.
     */
    public static DownloadInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject session = json.optJSONObject("session");
        return new DownloadInfo(json.optString("tag", null), session == null ? null : ResponseParser.parseItem(session));
    }

    /**
     * label is not written, so it never survives a toJson and fromJson round trip; a JSON error
     * leaves whatever was put so far.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            if (sessionConfig != null) {
                json.put("session", sessionConfig.toJson());
            }
        } catch (JSONException ignore) {
        }
        return json;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
