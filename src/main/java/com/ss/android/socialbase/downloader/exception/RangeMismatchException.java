/*
 * The message reads available < needed, for example "100 < 250"; it uses code 1006, the same as
 * DiskFullException.
 */
package com.ss.android.socialbase.downloader.exception;

// Less free space than the file still needs.
public class RangeMismatchException extends DownloadException {
    public RangeMismatchException(long available, long needed) {
        super(1006, available + " < " + needed);
    }
}
