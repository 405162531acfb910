/*
 * Store contract used by UploadThread: load at start, insert each new item, delete uploaded
 * batches.
 */
package com.bd.sdk.opensdk.cache;

import java.util.List;

/** The persistent store of events that wait for upload. */
public interface EventQueue<T> {
    List<T> load();

    void insert(T item);

    void delete(List<T> items);
}
