/*
 * Exposes the status and headers of one HEAD exchange from HeadFetcher and lets the caller cancel
 * its call; it holds no stream and closes nothing.
 */
package com.android.opensdk.download2;

import okhttp3.Call;
import okhttp3.Response;

class HeadResponse implements com.ss.android.socialbase.downloader.network.DownloadConfig {
    final Call call;
    final HeadFetcher owner;
    final Response response;

    HeadResponse(HeadFetcher fetcher, Response resp, Call request) {
        owner = fetcher;
        response = resp;
        call = request;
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
        // Cancels only a call not already canceled.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
