/*
 * Event pairs a random UUID id with a JSON payload that the package-private factories build: a
 * current timestamp, the category and action, fixed fields, and then every key of the caller's
 * extra object copied on top. The timed variant records a name and start and end times instead of
 * a label and network type. toJson and fromJson wrap the id and payload under two keys of a root
 * object, so an event can be stored as a string and rebuilt; both return null when the id is empty
 * or the payload is missing.
 */
package com.bd.sdk.opensdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bd.sdk.opensdk.util.NetworkUtil;
import com.landarix.feiji.StringDecoder;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    /**
     * A fresh UUID string for events built by the factories, or the value read back by fromJson.
     */
    public final String eventId;
    public final JSONObject payload;

    Event(String eventId, JSONObject payload) {
        this.eventId = eventId;
        this.payload = payload;
    }

    /**
     * The single string extra is stored under one decoded key; JSONObject.putOpt skips a null
     * value, so a null extra yields an empty extras object.
     */
    static Event createWithExtra(Context context, String category, String action, String label, String extra) {
        JSONObject extras = new JSONObject();
        try {
            extras.putOpt(StringDecoder.decode(""), extra);
        } catch (JSONException ignored) {
        }
        return new Event(UUID.randomUUID().toString(), buildPayload(context, category, action, label, extras));
    }

    static Event createWithJson(Context context, String category, String action, String label, JSONObject extra) {
        return new Event(UUID.randomUUID().toString(), buildPayload(context, category, action, label, extra));
    }

    /**
     * Returns null for empty input, malformed JSON, an empty or absent id, or a payload that is
     * not a JSON object; any Throwable while parsing is swallowed the same way.
     */
    public static Event fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String eventId = obj.optString(StringDecoder.decode(""), null);
            JSONObject payload = obj.optJSONObject(StringDecoder.decode(""));
            if (!TextUtils.isEmpty(eventId) && payload != null) {
                return new Event(eventId, payload);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Takes no Context, so unlike buildPayload no network type is added.
     */
    static Event createTimed(String eventName, String category, String action, long startTime, long endTime, JSONObject extra) {
        return new Event(UUID.randomUUID().toString(), buildTimedPayload(eventName, category, action, startTime, endTime, extra));
    }

    /**
     * Any exception stops filling and the partly built payload is returned as is, never null.
     */
    private static JSONObject buildPayload(Context context, String category, String action, String label, JSONObject extra) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(StringDecoder.decode(""), System.currentTimeMillis());
            payload.putOpt(StringDecoder.decode(""), category);
            payload.putOpt(StringDecoder.decode(""), action);
            payload.putOpt(StringDecoder.decode(""), StringDecoder.decode(""));
            try {
                // The label must be a decimal long: "123" stores 123, while "abc" or null makes
                // parseLong throw NumberFormatException and 0 is stored instead.
                payload.putOpt(StringDecoder.decode(""), Long.parseLong(label));
            } catch (NumberFormatException e) {
                payload.putOpt(StringDecoder.decode(""), 0L);
            }
            payload.putOpt(StringDecoder.decode(""), StringDecoder.decode(""));
            payload.putOpt(StringDecoder.decode(""), NetworkUtil.getNetworkType(context));
            // Extra keys are copied last, so an extra key equal to a fixed field name overwrites
            // that field.
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extra.opt(key);
                    payload.putOpt(key, value);
                }
            }
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * Same merge order as buildPayload: fixed fields first, then extra keys, which win on a name
     * clash.
     */
    private static JSONObject buildTimedPayload(String eventName, String category, String action, long startTime, long endTime, JSONObject extra) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(StringDecoder.decode(""), System.currentTimeMillis());
            payload.putOpt(StringDecoder.decode(""), category);
            payload.putOpt(StringDecoder.decode(""), action);
            payload.putOpt(StringDecoder.decode(""), eventName);
            payload.putOpt(StringDecoder.decode(""), startTime);
            payload.putOpt(StringDecoder.decode(""), StringDecoder.decode(""));
            payload.putOpt(StringDecoder.decode(""), endTime);
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extra.opt(key);
                    payload.putOpt(key, value);
                }
            }
        } catch (Exception ignored) {
        }
        return payload;
    }

    public String toJson() {
        // The payload is nested as an object, not as a string, so fromJson can read it back with
        // optJSONObject.
        if (!TextUtils.isEmpty(eventId) && payload != null) {
            JSONObject root = new JSONObject();
            try {
                root.put(StringDecoder.decode(""), eventId);
                root.put(StringDecoder.decode(""), payload);
            } catch (Throwable ignored) {}
            return root.toString();
        }
        return null;
    }
}
