/*
 * Process-wide singleton that limits cache cleaning in two ways. cleanupIfDue starts a
 * CacheCleanTask at most once per ten minutes. The per-key attempt counts let CacheCleanTask retry
 * a download URL only while its count is two or less. Counts live in memory only and nothing here
 * removes them.
 */
package com.ss.android.downloadlib.cleanup;

import android.text.TextUtils;

import com.ss.android.downloadlib.util.async.AsyncRunner;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.HashMap;

public class ThrottleManager {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ThrottleManager sInstance;
    private HashMap<String, Integer> attemptCounts = new HashMap<>();
    /**
     * Starts at 0, so the first cleanupIfDue call always starts a clean.
     */
    private long lastCleanTime = 0;

    public static ThrottleManager getInstance() {
        if (sInstance == null) {
            synchronized (ThrottleManager.class) {
                if (sInstance == null) {
                    sInstance = new ThrottleManager();
                }
            }
        }
        return sInstance;
    }

    public void cleanupIfDue(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;

        // 判断是否需要清理
        if (System.currentTimeMillis() - lastCleanTime < 10 * 60 * 1000) {
            return;
        }
        lastCleanTime = System.currentTimeMillis();
        AsyncRunner.execute(new CacheCleanTask(), downloadInfo);
    }

    public void recordAttempt(String key) {
        if (TextUtils.isEmpty(key)) return;
        if (attemptCounts == null) {
            attemptCounts = new HashMap<>();
        }
        // A missing key counts as 0, so the first recordAttempt stores 1.
        int count = 0;
        if (attemptCounts.containsKey(key)) {
            count = attemptCounts.get(key);
        }
        count++;
        attemptCounts.put(key, count);
    }

    public boolean isUnderLimit(String key) {
        // An empty key gives false, so a download without a URL is never retried.
        if (attemptCounts == null || TextUtils.isEmpty(key)) {
            return false;
        }
        int attemptCount = 0;
        if (attemptCounts.containsKey(key)) {
            attemptCount = attemptCounts.get(key);
        }
        // Counts of 0, 1 and 2 pass. Since CacheCleanTask records each retry, a URL is retried at
        // most three times.
        return attemptCount <= 2;
    }
}
