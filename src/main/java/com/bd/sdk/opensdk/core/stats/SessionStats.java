/*
 * Stores a duration in PreferenceStore with the session info string as its key, so a new record
 * replaces the old one; a null context or key is ignored.
 */
package com.bd.sdk.opensdk.core.stats;

import android.content.Context;

import com.bd.sdk.opensdk.core.PreferenceStore;

/** Keeps the last duration of each session kind. */
public class SessionStats {
    public static void record(Context context, String sessionInfo, long duration) {
        if (context == null || sessionInfo == null) {
            return;
        }
        PreferenceStore.getInstance(context).put(sessionInfo, duration);
    }
}
