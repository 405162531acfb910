package com.android.opensdk.download2;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

class GetResponse implements com.ss.android.socialbase.downloader.g.e {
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
    public String a(String name) {
        return response.header(name);
    }

    @Override
    public int b() {
        return response.code();
    }

    @Override
    public void c() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    public void d() {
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
    public InputStream a() {
        return stream;
    }
}
