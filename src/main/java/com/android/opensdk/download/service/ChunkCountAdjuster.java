/*
 * A strategy that takes a count and the current network quality and returns the count to use.
 */
package com.android.opensdk.download.service;

import com.ss.android.socialbase.downloader.network.NetworkQuality;

/**
 * Adjusts a count to the network quality.
 */
public interface ChunkCountAdjuster {

    int adjustChunkCount(int count, NetworkQuality quality);
}
