/*
 * Wraps one GET exchange from GetFetcher, exposing its headers, status and the possibly
 * GZIP-wrapped stream, and tearing the exchange down on cancel or disconnect.
 */
package com.android.opensdk.download2;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.ss.android.socialbase.downloader.network.HttpConnection;

class GetResponse implements HttpConnection {
    final Response response;
    final Call call;
    final GetFetcher owner;
    final InputStream stream;
    final ResponseBody body;

    GetResponse(GetFetcher fetcher, InputStream input, Response resp, Call request, ResponseBody responseBody) {
        owner = fetcher;
        stream = input;
        response = resp;
        call = request;
        body = responseBody;
    }

    @Override
    public String getResponseHeader(String name) {
        return response.header(name);
    }

    @Override
    public int getResponseCode() {
        return response.code();
    }

    @Override
    public void cancel() {
        // Cancels only a call that is not already canceled, the same check disconnect uses.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    public void disconnect() {
        // Closes the body first, then cancels the call; any exception is swallowed, so disconnect
        // never throws.
        try {
            if (body != null) {
                body.close();
            }
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public InputStream getInputStream() {
        // Returns the stream given by GetFetcher, which may wrap body.byteStream in a
        // GZIPInputStream.
        return stream;
    }
}
