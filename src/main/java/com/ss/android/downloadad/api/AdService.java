/*
 * Single hook that removes stale stored entries, chosen by a task type code.
 */
package com.ss.android.downloadad.api;

public interface AdService {
    void cleanExpiredEntries(int taskType);
}
