/*
 * Engine-wide numeric limits; MIN_SPLIT_BYTES is exactly 1 MiB (1024 × 1024).
 */
package com.ss.android.socialbase.downloader.constants;

public class DownloadConstants {
    // A segment with fewer bytes left is not split for another thread.
    public static final long MIN_SPLIT_BYTES = 1048576L;
}
