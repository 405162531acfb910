/*
 * Static wrapper over private SharedPreferences files opened from the SDK's application context.
 * Every put goes through put, which picks the typed editor call from the value's runtime class and
 * commits with apply. Every get reads straight from the named file and falls back to the caller's
 * default.
 */
package com.android.opensdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bd.sdk.opensdk.core.AppContext;

/**
 * Preferences that the SDK writes in multi-process mode, by file name and key.
 * Backed by the application's SharedPreferences files.
 */
public class RemotePrefs {

    /**
     * Looked up on each call; the platform caches SharedPreferences per file name, so repeated
     * calls share one instance.
     */
    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        // A value that is not a Boolean, Long, Integer or Float, such as a Double, is stored as
        // its String.valueOf text, so putting 2.5d and later calling getFloat on that key throws
        // ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value becomes putString(key, null), which removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        editor.apply();
    }

    public static void putBoolean(String file, String key, Boolean value) {
        put(file, key, value);
    }

    public static void putFloat(String file, String key, Float value) {
        put(file, key, value);
    }

    public static void putInt(String file, String key, Integer value) {
        put(file, key, value);
    }

    public static void putLong(String file, String key, Long value) {
        put(file, key, value);
    }

    public static void putString(String file, String key, String value) {
        put(file, key, value);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public static float getFloat(String file, String key, float def) {
        return prefs(file).getFloat(key, def);
    }

    public static int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public static long getLong(String file, String key, long def) {
        return prefs(file).getLong(key, def);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static void clear(String file) {
        prefs(file).edit().clear().apply();
    }
}
