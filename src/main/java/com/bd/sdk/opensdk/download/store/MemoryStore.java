/*
 * A Store kept only in memory: a concurrent map where the last put for a key wins and nothing
 * outlives the process.
 */
package com.bd.sdk.opensdk.download.store;

import com.bd.sdk.opensdk.download.CacheEntry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemoryStore implements Store {
    private final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    @Override
    public CacheEntry get(String key) {
        return entries.get(key);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        entries.put(key, entry);
    }
}
