/*
 * Counts events by name in a SharedPreferences file named after the store's key. recordEvent does
 * nothing until AppContext.init has supplied a context.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Per-device counters of reported events, kept in SharedPreferences. */
public class CacheStore {
    private final String key;

    private CacheStore(String key) {
        this.key = key;
    }

    public static CacheStore forKey(String key) {
        return new CacheStore(key);
    }

    public void recordEvent(String event) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("sdk_events_" + key, Context.MODE_PRIVATE);
        // Read, increment, write: the first call for an event stores 1, and apply writes the
        // change asynchronously.
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }
}
