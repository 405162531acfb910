/*
 * Implementations receive the current retry count and the retry total, both as ints.
 */
package com.android.opensdk.download.service;

/**
 * Retry-delay policy: the delay in ms before the given retry.
 */
public interface RetryDelayPolicy {

    long getRetryDelay(int retryCount, int retryTimes);
}
