/*
 * Holds a video's position, total play duration and completed flag, filled from JSON by fromJson.
 */
package com.android.opensdk.provider.video;

import com.landarix.feiji.StringDecoder;

import org.json.JSONObject;

/**
 * Playback state of a native video, handed to the landing page as JSON.
 */
public class VideoParams {
    public long currentPosition;
    public long totalPlayDuration;
    public boolean isCompleted;

    public static VideoParams fromJson(JSONObject json) {
        if (json == null) {
            // A null object gives null, not empty params.
            return null;
        }
        VideoParams params = new VideoParams();
        // optLong and optBoolean give 0 or false for a missing or mistyped key, so absent fields
        // never throw.
        params.currentPosition = json.optLong(StringDecoder.decode(""));
        params.totalPlayDuration = json.optLong(StringDecoder.decode(""));
        params.isCompleted = json.optBoolean(StringDecoder.decode(""));
        return params;
    }
}
