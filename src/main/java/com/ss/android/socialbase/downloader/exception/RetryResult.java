/*
 * Two answers a retry step can return: RETURN or CONTINUE.
 */
package com.ss.android.socialbase.downloader.exception;

public enum RetryResult {
    RETURN, CONTINUE
}
