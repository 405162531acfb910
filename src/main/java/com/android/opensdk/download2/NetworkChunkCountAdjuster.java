/*
 * Sets the number of download chunks from the network quality: POOR, or any level declared before
 * it, forces one chunk, MODERATE takes one away (4 becomes 3), and any other level keeps the
 * count.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.ChunkCountAdjuster;
import com.ss.android.socialbase.downloader.network.NetworkQuality;

public class NetworkChunkCountAdjuster implements ChunkCountAdjuster {
    @Override
    public int adjustChunkCount(int count, NetworkQuality quality) {
        if (quality.ordinal() <= NetworkQuality.POOR.ordinal()) {
            count = 1;

        } else if (quality == NetworkQuality.MODERATE) {
            count--;

        }
        return count;
    }
}
