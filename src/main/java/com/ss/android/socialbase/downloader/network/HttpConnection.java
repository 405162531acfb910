/*
 * Adds the body stream and a disconnect call to the header-only response; ProgressListener
 * disconnects after every attempt.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

// An HTTP response with its body.
public interface HttpConnection extends DownloadConfig {
    InputStream getInputStream() throws IOException;

    void disconnect();
}
