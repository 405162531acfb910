/*
 * Sends HEAD requests to read a resource's status and headers. It uses its own lazily built OkHttp
 * client, shared by every HeadFetcher and separate from GetFetcher's. The caller's headers are
 * copied onto the request, and the call runs synchronously. The response is returned as a
 * HeadResponse that keeps the call for later cancellation. Failures leave fetchHead unwrapped
 * through rethrowUnchecked.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import com.ss.android.socialbase.downloader.file.HttpHeader;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

public class HeadFetcher implements com.ss.android.socialbase.downloader.network.HeadFetcherFactory {
    /**
     * Volatile for the double-checked locking in getClient; it is written once, under the class
     * lock.
     */
    private static volatile OkHttpClient sharedClient;

    @Override
    public com.ss.android.socialbase.downloader.network.DownloadConfig fetchHead(String url, List<HttpHeader> headers) {
        try {
            final OkHttpClient client = getClient();
            if (client == null) throw new IOException(StringDecoder.decode(""));
            final Request.Builder request = new Request.Builder().url(url).head();
            if (headers != null && headers.size() > 0) {
                for (HttpHeader header : headers) {
                    // Header values pass through DownloadUtils.escapeNonPrintable before
                    // addHeader, because OkHttp rejects certain characters in header values.
                    request.addHeader(header.getName(), DownloadUtils.escapeNonPrintable(header.getValue()));
                }
            }
            final Call call = client.newCall(request.build());
            final Response response = call.execute();
            if (response == null) throw new IOException(StringDecoder.decode(""));
            return new HeadResponse(this, response, call);
        } catch (Throwable t) {
            // The call always throws; the throw keyword only assures the compiler that every path
            // returns or throws.
            throw rethrowUnchecked(t);
        }
    }

    public OkHttpClient getClient() {
        if (sharedClient == null) {
            synchronized (HeadFetcher.class) {
                if (sharedClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Same 30-second timeouts, retry, redirect and HTTP/1.1 settings as
                    // GetFetcher, with calls dispatched on the download runtime's thread pool.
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
