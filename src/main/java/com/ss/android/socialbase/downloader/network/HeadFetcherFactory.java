/*
 * Fetches only the status and headers for a URL with the given request headers, returned as a
 * DownloadConfig.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.file.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface HeadFetcherFactory {
    DownloadConfig fetchHead(String url, List<HttpHeader> headers) throws IOException;
}
