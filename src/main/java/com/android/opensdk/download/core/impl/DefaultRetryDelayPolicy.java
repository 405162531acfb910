/*
 * Gives the wait before a retry, growing by a fixed five-second step with each retry already made.
 * It returns 0 once retries are used up.
 */
package com.android.opensdk.download.core.impl;

import com.android.opensdk.download.service.RetryDelayPolicy;

/**
 * Default retry delay: one step longer for each retry already made, and none once the task has no
 * retries left.
 */
public class DefaultRetryDelayPolicy implements RetryDelayPolicy {

    private static final long STEP_MS = 5000L;

    @Override
    public long getRetryDelay(int retryCount, int retryTimes) {
        // Example with retryTimes 3: counts 0, 1 and 2 give 5000, 10000 and 15000 ms; count 3 or a
        // negative count gives 0.
        if (retryCount < 0 || retryCount >= retryTimes) {
            return 0;
        }
        return STEP_MS * (retryCount + 1);
    }
}
