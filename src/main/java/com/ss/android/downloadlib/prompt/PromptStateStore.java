/*
 * Loads and saves a map of DownloadRecord keyed by ad id, stored as one JSON string in
 * SharedPreferences. load parses it into a LinkedHashMap in the JSON object's key order, and save
 * writes the whole map back. Both do nothing useful without a context. Each save replaces the
 * stored string entirely, so callers must pass the full map, not only the changed records.
 */
package com.ss.android.downloadlib.prompt;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.model.DownloadRecord;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps InstallPromptManager's records in SharedPreferences, as one JSON object by ad id, in order.
 */
class PromptStateStore {
    Map<Long, DownloadRecord> load(String prefsName, String key) {
        // A LinkedHashMap keeps entries in the order they are read from the JSON object.
        Map<Long, DownloadRecord> records = new LinkedHashMap<>();
        Context context = DownloadConfigManager.getContext();
        if (context == null) {
            return records;
        }
        try {
            String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String id = it.next();
                    DownloadRecord record = DownloadRecord.fromJson(obj.optJSONObject(id));
                    // Records that fromJson cannot build are skipped.
                    if (record != null) {
                        // Long.valueOf throws on a non-numeric key. The catch below then ends the
                        // loop, and the records read before it are still returned.
                        records.put(Long.valueOf(id), record);
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are only printed, so a corrupt string looks the same as an empty
            // store.
            e.printStackTrace();
        }
        return records;
    }

    void save(String prefsName, String key, Map<Long, DownloadRecord> records) {
        Context context = DownloadConfigManager.getContext();
        if (context == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<Long, DownloadRecord> entry : records.entrySet()) {
                obj.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            }
        } catch (Exception e) {
            // A record that fails to serialize stops the loop, but the entries already put into
            // obj are still saved.
            e.printStackTrace();
        }
        // apply writes in the background and reports no failure to the caller.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, obj.toString()).apply();
    }
}
