/*
 * Two-value byte-check flag: NONE is ordinal 0 and INVALID is ordinal 1.
 */
package com.ss.android.socialbase.downloader.constants;

public enum ByteCheckStatus {
    NONE, INVALID
}
