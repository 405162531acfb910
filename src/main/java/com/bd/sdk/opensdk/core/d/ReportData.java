/*
 * Wraps a JSON object of event data; toJson never returns null and gives a new empty object when
 * none was given.
 */
package com.bd.sdk.opensdk.core.d;

import org.json.JSONObject;

/** Extra data attached to an ad event. */
public class ReportData {
    private final JSONObject data;

    public ReportData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJson() {
        return data == null ? new JSONObject() : data;
    }
}
