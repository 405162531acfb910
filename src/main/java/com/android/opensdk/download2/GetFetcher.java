/*
 * Performs GET requests for download chunks over one lazily built OkHttp client shared by every
 * GetFetcher. fetch copies the caller's headers onto the request and runs it synchronously. It may
 * wrap the body in a GZIP decoder, then returns a GetResponse that owns the call, response and
 * stream for later reading, cancelling or closing. Any failure, checked or not, leaves fetch
 * unwrapped through rethrowUnchecked.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.ss.android.socialbase.downloader.file.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

public class GetFetcher implements com.ss.android.socialbase.downloader.network.ChunkFetcher {
    /**
     * Volatile so the double-checked initialization in getClient hands other threads a fully built
     * client.
     */
    private static volatile OkHttpClient sharedClient;

    @Override
    public HttpConnection fetch(int id, String url, List<HttpHeader> headers) {
        try {
            final OkHttpClient client = getClient();
            if (client == null) throw new IOException(StringDecoder.decode(""));
            final Request.Builder request = new Request.Builder().url(url);
            if (headers != null && headers.size() > 0) {
                for (HttpHeader header : headers) {
                    request.addHeader(header.getName(), DownloadUtils.escapeNonPrintable(header.getValue()));
                }
            }
            final Call call = client.newCall(request.build());
            // Synchronous call: the calling thread blocks until the response headers arrive or a
            // timeout set in getClient fires.
            final Response response = call.execute();
            if (response == null) throw new IOException(StringDecoder.decode(""));
            final ResponseBody body = response.body();
            if (body != null) {
                InputStream is = body.byteStream();
                String headerValue = response.header(StringDecoder.decode(""));
                // When the header named by the first decoded string equals the second decoded
                // string, ignoring case, the stream is read as GZIP. A stream that is already a
                // GZIPInputStream is left alone so it is not decoded twice.
                if (headerValue != null && StringDecoder.decode("").equalsIgnoreCase(headerValue)) {
                    if (!(is instanceof GZIPInputStream)) {
                        is = new GZIPInputStream(is);
                    }
                }
                return new GetResponse(this, is, response, call, body);
            }
        } catch (Throwable t) {
            // rethrowUnchecked itself throws; the throw keyword only tells the compiler this path
            // never falls through.
            throw rethrowUnchecked(t);
        }
        // Reached only when the response has no body, so callers must handle null.
        return null;
    }

    public OkHttpClient getClient() {
        if (sharedClient == null) {
            synchronized (GetFetcher.class) {
                if (sharedClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Each timeout is 30 seconds, only HTTP/1.1 is used, redirects are followed,
                    // and calls run on the download runtime's shared thread pool.
                    builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .writeTimeout(30000, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .dispatcher(new Dispatcher(DownloadRuntime.getThreadPool()))
                            .followRedirects(true)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1));
                    sharedClient = builder.build();
                }
            }
        }
        return sharedClient;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
