/*
 * Collects one statistic through chained setters and renders it as JSON for StatsManager.
 */
package com.bd.sdk.opensdk.stats.event;

import org.json.JSONObject;

/** One ad-load statistic: type, slot, request id, status and error. */
public class StatsEvent {
    private int type;
    private String codeId;
    private String requestId;
    private int status;
    private String message;
    private String logExtra;
    private String key;
    private String url;

    /**
     * Starts with type and status at 0 and every string null.
     */
    public static StatsEvent create() {
        return new StatsEvent();
    }

    public StatsEvent setType(int type) { this.type = type; return this; }

    public StatsEvent setCodeId(String codeId) { this.codeId = codeId; return this; }

    public StatsEvent setRequestId(String requestId) { this.requestId = requestId; return this; }

    public StatsEvent setStatus(int status) { this.status = status; return this; }

    public StatsEvent setMessage(String message) { this.message = message; return this; }

    public StatsEvent setLogExtra(String logExtra) { this.logExtra = logExtra; return this; }

    public StatsEvent setKey(String key) { this.key = key; return this; }

    public StatsEvent setUrl(String url) { this.url = url; return this; }

    /**
     * putOpt leaves out null strings, while type and status are always written, even when they are
     * 0.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.putOpt("code_id", codeId);
            obj.putOpt("request_id", requestId);
            obj.put("status", status);
            obj.putOpt("message", message);
            // logExtra is written under the uid key.
            obj.putOpt("uid", logExtra);
            obj.putOpt("key", key);
            obj.putOpt("url", url);
        } catch (Exception ignored) {
        }
        // Any JSON error is swallowed, and the fields put so far are returned.
        return obj;
    }
}
