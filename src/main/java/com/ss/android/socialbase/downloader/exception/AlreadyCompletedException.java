/*
 * Checked exception that carries the URL of an existing completed download and also uses it as the
 * message.
 */
package com.ss.android.socialbase.downloader.exception;

public class AlreadyCompletedException extends Exception {
    private final String existingUrl;

    public AlreadyCompletedException(String existingUrl) {
        super(existingUrl);
        this.existingUrl = existingUrl;
    }

    public String getExistingUrl() {
        return existingUrl;
    }
}
