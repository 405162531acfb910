/*
 * Four file-check results: VALID is ordinal 0, followed by three failure kinds.
 */
package com.ss.android.socialbase.downloader.constants;

public enum FileCheckResult {
    VALID, FILE_MISSING, HASH_EMPTY, HASH_MISMATCH
}
