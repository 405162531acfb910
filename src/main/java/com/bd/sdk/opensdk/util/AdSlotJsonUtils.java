/*
 * Saves only an AdSlot's code_id as JSON text and rebuilds a slot from that id alone.
 */
package com.bd.sdk.opensdk.util;

import android.text.TextUtils;

import com.bd.sdk.opensdk.AdSlot;

import org.json.JSONObject;

/** Stores an AdSlot as JSON text and reads it back. */
public class AdSlotJsonUtils {

    public static String toJson(AdSlot slot) {
        if (slot == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("code_id", slot.getCodeId());
        } catch (Exception ignored) {
        }
        return obj.toString();
    }

    /**
     * Null or empty text, malformed JSON and a missing code_id all yield null rather than an
     * exception.
     */
    public static AdSlot parseAdSlot(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String codeId = new JSONObject(json).optString("code_id", null);
            return codeId == null ? null : new AdSlot(codeId);
        } catch (Exception e) {
            return null;
        }
    }
}
