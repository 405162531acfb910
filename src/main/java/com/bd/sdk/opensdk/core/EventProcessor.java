/*
 * HTTP client of the ad server. Every public request runs post on a cached thread pool and
 * delivers its callback on the main thread through mainHandler, so listeners can touch views;
 * upload is the exception and blocks its caller. Ad requests are parsed by ResponseParser. A null
 * parse becomes error -1 and any exception becomes error -2, with messages from ErrorMessages. The
 * static post sends JSON to getServerUrl() plus a path and returns the body text, throwing on any
 * status other than 200.
 */
package com.bd.sdk.opensdk.core;

import android.os.Handler;
import android.os.Looper;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.model.AdRequestParams;
import com.bd.sdk.opensdk.core.model.RequestParams;
import com.bd.sdk.opensdk.core.splash.SplashAdLoader;
import com.bd.sdk.opensdk.util.DeviceUtils;
import com.bd.sdk.opensdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's client of the ad server (address: SdkConfig.getServerUrl()): ad requests, cache checks,
 * reward verification, and the upload of event batches for EventWorker.
 */
public class EventProcessor<T> {
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread finished
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool lets several requests run at once, each on its own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Callback extends RequestCallback {
    }

    public interface RequestCallback {
        void onError(int code, String message);

        void onSuccess(ApiResponse response);
    }

    public interface RewardCallback {
        void onFailure(int code, String message);

        void onSuccess(AdRequester.RewardVerifyResponse response);
    }

    public void loadAd(AdSlot slot, RequestParams params, int adType, Callback callback) {
        // Always sends load type 0; requestAds takes the load type from its params instead.
        requestAd(slot, params, adType, 0, callback);
    }

    public void requestAds(AdSlot slot, AdRequestParams params, int adType, RequestCallback callback) {
        requestAd(slot, params, adType, params == null ? 0 : params.loadType, callback);
    }

    private void requestAd(final AdSlot slot, final RequestParams params, final int adType, final int loadType,
                           final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    JSONObject body = new JSONObject();
                    // JSONObject.put with a null value removes the key, so a null params sends no
                    // request_id at all.
                    body.put("request_id", params == null ? null : params.requestId);
                    body.put("ad_type", adType);
                    body.put("load_type", loadType);
                    // slot must not be null; a NullPointerException here is caught below and
                    // reported as error -2.
                    body.put("code_id", slot.getCodeId());
                    body.put("app_key", SdkConfig.getInstance().getAppKey());
                    body.put("device", DeviceUtils.buildDeviceInfo(AppContext.getContext()));
                    // Network, HTTP status and JSON errors from post all land in the catch and
                    // become error -2.
                    final ApiResponse response = ResponseParser.parseResponse(new JSONObject(post("api/ad", body.toString())));
                    if (response != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                        // Returning here skips the error callback at the end, so exactly one
                        // callback fires per request.
                        return;
                    }
                    // A null result from ResponseParser is reported as error -1, apart from thrown
                    // failures.
                    code = -1;
                    message = ErrorMessages.getErrorMessage(-1);
                } catch (Throwable e) {
                    Logger.errorWithThrowable("EventProcessor", "ad request failed", e);
                    code = -2;
                    message = ErrorMessages.getErrorMessage(-2);
                }
                // Copied into final locals so the anonymous Runnable can capture them.
                final int errCode = code;
                final String errMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errCode, errMessage);
                    }
                });
            }
        });
    }

    /** Asks the server whether a cached splash ad may still be shown. */
    public void checkCache(final String key, final String logExtra, final SplashAdLoader.CacheCheckListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts false, so any failure reports the cached ad as not valid rather than
                // raising an error.
                boolean valid = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("key", key);
                    // The log extra is sent under the field name uid.
                    body.put("uid", logExtra);
                    valid = new JSONObject(post("api/check", body.toString())).optBoolean("valid", false);
                } catch (Throwable e) {
                    Logger.errorWithThrowable("EventProcessor", "cache check failed", e);
                }
                final boolean result = valid;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCacheChecked(result);
                    }
                });
            }
        });
    }

    /** Sends the reward verification of a watched reward video. */
    public void submitReward(final JSONObject body, final RewardCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdRequester.RewardVerifyResponse response = AdRequester.RewardVerifyResponse.fromJson(
                            new JSONObject(post("api/reward", body == null ? "{}" : body.toString())));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (Throwable e) {
                    // Any failure reaches the callback as code -2, including a non-200 status or
                    // an answer that does not parse.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-2, ErrorMessages.getErrorMessage(-2));
                        }
                    });
                }
            }
        });
    }

    /** Uploads a batch of events (their JSON form); true when the server took them. Runs on the caller's thread. */
    public boolean upload(List<T> events) {
        try {
            JSONArray array = new JSONArray();
            for (T event : events) {
                // Cache events are sent as the JSON object their toJson gives; any other element
                // is sent as its string form.
                array.put(event instanceof com.bd.sdk.opensdk.cache.Event
                        ? new JSONObject(((com.bd.sdk.opensdk.cache.Event) event).toJson()) : String.valueOf(event));
            }
            JSONObject body = new JSONObject();
            body.put("events", array);
            // Success only when the answer's code field is 0; a missing code counts as -1, and any
            // exception returns false.
            return new JSONObject(post("api/events", body.toString())).optInt("code", -1) == 0;
        } catch (Throwable e) {
            Logger.errorWithThrowable("EventProcessor", "event upload failed", e);
            return false;
        }
    }

    /** Posts JSON to a path of the ad server and returns the answer's body. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SdkConfig.getInstance().getServerUrl() + path).openConnection();
        try {
            // Ten-second connect and read timeouts bound each request; a timeout throws out of
            // post.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status but 200 throws, so callers never parse an error page.
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads 4096-byte chunks until read returns -1 at the end of the stream. read blocks
            // rather than return 0 for a non-empty buffer, so the > 0 test stops only at the end.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs even when writing or reading throws, releasing the connection.
            conn.disconnect();
        }
    }
}
