/*
 * Three values, the same as TaskState's first three, without CANCELED.
 */
package com.ss.android.socialbase.downloader.constants;

public enum StatusCode {
    NONE, WAITING, RESUMED
}
