/*
 * Adds no fields, so only its type separates it from a plain DownloadException.
 */
package com.ss.android.socialbase.downloader.exception;

// A failure that no retry can mend.
public class DownloadBaseException extends DownloadException {
    public DownloadBaseException(int code, String description) {
        super(code, description);
    }
}
