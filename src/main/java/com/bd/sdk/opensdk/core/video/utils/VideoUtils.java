/*
 * Integer percent maths for video progress, clamped to 0..100: 4500 of 9000 gives 50.
 */
package com.bd.sdk.opensdk.core.video.utils;

public class VideoUtils {
    /** Percent (0..100) of position in duration; 0 without a duration. */
    public static int getPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }
}
