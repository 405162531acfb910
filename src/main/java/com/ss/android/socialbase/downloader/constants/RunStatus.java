/*
 * Nine run results declared from NONE through WAITING_RETRY, with ordinals 0 to 8.
 */
package com.ss.android.socialbase.downloader.constants;

public enum RunStatus {
    NONE, PAUSE, CANCELED, ERROR, SKIPPED, ALREADY_COMPLETED, RESTART, WAITING_ASYNC, WAITING_RETRY
}
