/*
 * Maps an origin url key to its CacheEntry; RangeReader treats a null from get as unknown.
 */
package com.bd.sdk.opensdk.download.store;

import com.bd.sdk.opensdk.download.CacheEntry;

public interface Store {
    CacheEntry get(String key);

    void put(String key, CacheEntry entry);
}
