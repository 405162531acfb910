/*
 * A strategy that maps a file's total size to its segment count.
 */
package com.android.opensdk.download.service;

/**
 * Chunk-count policy: how many segments a file of the given size is split into.
 */
public interface ChunkCountPolicy {

    int getChunkCount(long totalBytes);
}
