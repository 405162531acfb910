package com.bd.sdk.opensdk.downloadnew.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bd.sdk.opensdk.core.AppContext;
import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.a.NetworkClient;
import com.ss.android.a.a.a.RequestCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class HttpRequester implements NetworkClient {
    private final WeakReference<Context> contextRef;

    public HttpRequester(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void request(String method, String url, Map<String, Object> data, RequestCallback callback) {
        AQuery aQuery = new AQuery(AppContext.getContext());

        AjaxCallback<String> callBack = new AjaxCallback<>();
        callBack.url(url).type(String.class);

        int methodInt;
        if (method.equals(StringDecoder.decode(""))) {
            methodInt = 1;
        } else if (method.equals(StringDecoder.decode(""))) {
            methodInt = 0;
        } else {
            methodInt = 0;
        }
        callBack.method(methodInt);

        if (data != null && !data.isEmpty()) {
            callBack.params(data);
        }

        // Blocks until the request has finished
        aQuery.sync(callBack);

        AjaxStatus status = callBack.getStatus();

        if (status.getCode() == 200) {
            if (callback != null) {
                callback.onSuccess(callBack.getResult());
            }
        } else {
            if (callback != null) {
                String error = TextUtils.isEmpty(status.getMessage()) ?
                        status.getError() : status.getMessage();
                callback.onError(new Exception(error));
            }
        }
    }
}
