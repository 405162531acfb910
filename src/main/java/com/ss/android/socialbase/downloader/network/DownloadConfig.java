/*
 * Lets a caller read a response's status and headers and cancel it without touching the body.
 */
package com.ss.android.socialbase.downloader.network;

// An HTTP response as far as its status line and headers.
public interface DownloadConfig {
    String getResponseHeader(String name);

    int getResponseCode();

    void cancel();
}
