/*
 * Carries the fields of one event. They are set through the nested Builder and read back through
 * plain getters. Nothing is checked or defaulted, so unset fields keep Java's zero values: null
 * strings and objects, false, 0 ids and a 0 event type.
 */
package com.ss.android.event.payload;

import org.json.JSONObject;

public class EventPayload {
    private String tag;
    private String label;
    private boolean isAd;
    private long adId;
    private String logExtra;
    private long extValue;
    /**
     * Stored by reference, so later changes to the JSONObject show through getExtJson.
     */
    private JSONObject extJson;
    private int eventType;
    /**
     * Untyped, so readers must know what was put here and cast it.
     */
    private Object extraObject;

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAd() {
        return isAd;
    }

    public long getAdId() {
        return adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public long getExtValue() {
        return extValue;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    /**
     * Every setter writes into the single instance created here and returns the Builder, so calls
     * can be chained in any order. A later call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        private final EventPayload payload = new EventPayload();

        public Builder tag(String tag) {
            payload.tag = tag;
            return this;
        }

        public Builder label(String label) {
            payload.label = label;
            return this;
        }

        public Builder isAd(boolean isAd) {
            payload.isAd = isAd;
            return this;
        }

        public Builder adId(long adId) {
            payload.adId = adId;
            return this;
        }

        public Builder logExtra(String logExtra) {
            payload.logExtra = logExtra;
            return this;
        }

        public Builder extValue(long extValue) {
            payload.extValue = extValue;
            return this;
        }

        public Builder extJson(JSONObject extJson) {
            payload.extJson = extJson;
            return this;
        }

        public Builder eventType(int eventType) {
            payload.eventType = eventType;
            return this;
        }

        public Builder extraObject(Object extraObject) {
            payload.extraObject = extraObject;
            return this;
        }

        /**
         * Returns the instance filled so far. A second build returns the same object, and setters
         * called afterwards still change it.
         */
        public EventPayload build() {
            return payload;
        }
    }
}
