/*
 * Fixed code 1006 with an empty description; a subtype of DownloadBaseException.
 */
package com.ss.android.socialbase.downloader.exception;

public class DiskFullException extends DownloadBaseException {
    public DiskFullException() {
        super(1006, "");
    }
}
