/*
 * Code 1051; the message puts needed first, for example "5000 > 4096" when needed is 5000 and max
 * is 4096.
 */
package com.ss.android.socialbase.downloader.exception;

// The file is larger than the size the engine writes.
public class RangeOverflowException extends DownloadException {
    public RangeOverflowException(long max, long needed) {
        super(1051, needed + " > " + max);
    }
}
