/*
 * Immutable once built; RangeReader stores a length of -1 here when the origin reports no size,
 * and value holds the content type.
 */
package com.bd.sdk.opensdk.download;

/**
 * What the store keeps for one origin url: its total length and its mime type.
 */
public class CacheEntry {
    public final String key;
    public final long length;
    public final String value;

    public CacheEntry(String key, long length, String value) {
        this.key = key;
        this.length = length;
        this.value = value;
    }
}
