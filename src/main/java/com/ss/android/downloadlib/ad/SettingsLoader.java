/*
 * Turns one JSON string from SharedPreferences into a map of
 * DownloadEventHandler.DownloadSettings, keyed by the object's top-level names. It returns an
 * empty or partial map rather than failing.
 */
package com.ss.android.downloadlib.ad;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the per-package download settings kept as one JSON object in SharedPreferences.
 */
class SettingsLoader {
    Map<String, DownloadEventHandler.DownloadSettings> loadSettings(String prefsName, String key) {
        Map<String, DownloadEventHandler.DownloadSettings> settings = new HashMap<>();
        Context context = DownloadConfigManager.getContext();
        // Without a context there is nothing to read, so the caller gets an empty, writable map.
        if (context == null) {
            return settings;
        }
        try {
            String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
            // A missing key reads as the empty default and yields an empty map.
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // optJSONObject gives null for a value that is not an object. That value goes
                    // to fromJson as it is, and the result is stored without a null check.
                    settings.put(name, DownloadEventHandler.DownloadSettings.fromJson(obj.optJSONObject(name)));
                }
            }
        } catch (Exception e) {
            // A parse error stops the loop, but the entries already put stay in the returned map.
            e.printStackTrace();
        }
        return settings;
    }
}
