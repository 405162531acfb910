/*
 * Stores and reads typed key-value settings, choosing on every call between a cross-process store
 * and the app's own SharedPreferences. getInstance builds one store per process from the first
 * context passed. Each put or get then checks SdkFlags.isMultiProcess() and forwards either to
 * RemotePrefs under the decoded PREF_NAME or to the local preferences. Because the check runs on
 * each call, reads and writes go to whichever store the flag selects at that moment.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.opensdk.prefs.RemotePrefs;
import com.android.opensdk.provider.SdkFlags;
import com.landarix.feiji.StringDecoder;

public class PreferenceStore {
    private static final String PREF_NAME = "";
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * store.
     */
    private static volatile PreferenceStore instance;
    private final SharedPreferences prefs;

    /**
     * The local preferences are opened even when multi-process mode is on, using the context given
     * to the first getInstance call.
     */
    private PreferenceStore(Context ctx) {
        this.prefs = ctx.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    /**
     * Later calls ignore their ctx, because only the first caller's context is used to build the
     * store.
     */
    public static PreferenceStore getInstance(Context ctx) {
        if(instance == null) {
            synchronized(PreferenceStore.class) {
                if(instance == null) {
                    instance = new PreferenceStore(ctx);
                }
            }
        }

        return instance;
    }

    public void put(String key, float value) {
        if (SdkFlags.isMultiProcess()) {
            RemotePrefs.putFloat(StringDecoder.decode(PREF_NAME), key, Float.valueOf(value));
        } else {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a get right after sees the new value.
            this.prefs.edit().putFloat(key, value).apply();
        }

    }

    public void put(String key, int value) {
        if (SdkFlags.isMultiProcess()) {
            RemotePrefs.putInt(StringDecoder.decode(PREF_NAME), key, Integer.valueOf(value));
        } else {
            this.prefs.edit().putInt(key, value).apply();
        }

    }

    public void put(String key, long value) {
        if (SdkFlags.isMultiProcess()) {
            RemotePrefs.putLong(StringDecoder.decode(PREF_NAME), key, Long.valueOf(value));
        } else {
            this.prefs.edit().putLong(key, value).apply();
        }

    }

    public void put(String key, String value) {
        if (SdkFlags.isMultiProcess()) {
            RemotePrefs.putString(StringDecoder.decode(PREF_NAME), key, value);
        } else {
            this.prefs.edit().putString(key, value).apply();
        }

    }

    public void put(String key, boolean value) {
        if (SdkFlags.isMultiProcess()) {
            RemotePrefs.putBoolean(StringDecoder.decode(PREF_NAME), key, Boolean.valueOf(value));

        } else {
            this.prefs.edit().putBoolean(key, value).apply();
        }

    }

    public float get(String key, float defaultValue) {
        return SdkFlags.isMultiProcess()?RemotePrefs.getFloat(StringDecoder.decode(PREF_NAME), key, defaultValue):this.prefs.getFloat(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return SdkFlags.isMultiProcess()?RemotePrefs.getInt(StringDecoder.decode(PREF_NAME), key, defaultValue):this.prefs.getInt(key, defaultValue);
    }

    /**
     * This getter returns a boxed Long, while the other getters return primitives.
     */
    public Long get(String key, long defaultValue) {
        return SdkFlags.isMultiProcess()?RemotePrefs.getLong(StringDecoder.decode(PREF_NAME), key, defaultValue):this.prefs.getLong(key, defaultValue);
    }

    public String get(String key, String defaultValue) {
        return SdkFlags.isMultiProcess()?RemotePrefs.getString(StringDecoder.decode(PREF_NAME), key, defaultValue):this.prefs.getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return SdkFlags.isMultiProcess()?RemotePrefs.getBoolean(StringDecoder.decode(PREF_NAME), key, defaultValue):this.prefs.getBoolean(key, defaultValue);
    }
}
