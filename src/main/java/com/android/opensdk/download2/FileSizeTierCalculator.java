/*
 * Chooses how many chunks to split a download into from its size, adding one at each size tier up
 * to a maximum of four.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.ChunkCountPolicy;

public class FileSizeTierCalculator implements ChunkCountPolicy {
    // 文件大小分级阈值：10MB / 50MB / 100MB
    private static final long SIZE_TIER_1 = 10L * 1024 * 1024;
    private static final long SIZE_TIER_2 = 50L * 1024 * 1024;
    private static final long SIZE_TIER_3 = 100L * 1024 * 1024;

    /**
     * Each threshold is an exclusive upper bound: 5 MB gives 1, exactly 10 MB gives 2, 75 MB gives
     * 3, and 100 MB or more gives 4. Zero or negative sizes give 1.
     */
    @Override
    public int getChunkCount(long fileSize) {
        if (fileSize < SIZE_TIER_1) {
            return 1;
        }
        if (fileSize < SIZE_TIER_2) {
            return 2;
        }
        if (fileSize < SIZE_TIER_3) {
            return 3;
        }
        return 4;
    }
}
