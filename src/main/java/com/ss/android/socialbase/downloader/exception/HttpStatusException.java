/*
 * Adds the HTTP status to a DownloadException; parcelling drops the status and returns a plain
 * DownloadException.
 */
package com.ss.android.socialbase.downloader.exception;

public class HttpStatusException extends DownloadException {
    private final int statusCode;

    public HttpStatusException(int code, int statusCode, String description) {
        super(code, description);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
