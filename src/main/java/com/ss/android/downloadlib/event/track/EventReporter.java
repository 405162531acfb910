/*
 * Reports a download to a remote endpoint through the configured network client. Request
 * parameters carry the app id, a millisecond timestamp and a Base64 HMAC signature over both, plus
 * a JSON payload with the ad id, log extra, download URL and a nested string of title, package,
 * MIME type and one copied header. The request is sent on a new thread, so sendEvent returns
 * before it completes.
 */
package com.ss.android.downloadlib.event.track;

import android.text.TextUtils;
import android.util.Base64;

import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.HttpHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventReporter {

    // Signs appId and timestamp with an HMAC and returns it Base64-encoded
    private static String sign(String appId, String timeStamp) {
        String content = appId + StringDecoder.decode("") + timeStamp;
        try {
            return Base64.encodeToString(PackageUtils.computeHmac(content.getBytes(), StringDecoder.decode("").getBytes(), StringDecoder.decode("")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string on failure, and sendEvent still sends the request with that
            // value as the signature.
            return "";
        }
    }

    public static void sendEvent(DownloadInfo info, long adId, String logExtra, String packageName) {
        if (info == null) {
            return;
        }
        // With no network client configured, nothing is built or sent.
        if (DownloadConfigManager.getNetworkClient() == null) {
            return ;
        }
        try {
            final Map<String, Object> params = new HashMap<>();
            String appId = DownloadConfigManager.getAppInfo().appId;
            params.put(StringDecoder.decode(""), appId);
            // The same timestamp string is both sent as a parameter and signed.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            params.put(StringDecoder.decode(""), timeStamp);
            String signature = sign(appId, timeStamp);
            params.put(StringDecoder.decode(""), signature);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), adId);
            jsonObject.put(StringDecoder.decode(""), logExtra);
            jsonObject.put(StringDecoder.decode(""), info.getDownloadUrl());

            JSONObject extraDetail = new JSONObject();
            extraDetail.put(StringDecoder.decode(""), info.getTitle());
            extraDetail.put(StringDecoder.decode(""), packageName);
            extraDetail.put(StringDecoder.decode(""), info.getMimeType());
            // The header list may be null or empty; only the first header whose name matches is
            // copied, then the loop stops.
            final List<HttpHeader> headers = info.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (HttpHeader header : headers) {
                    if (TextUtils.equals(header.getName(), StringDecoder.decode(""))) {
                        extraDetail.put(StringDecoder.decode(""), header.getValue());
                        break;
                    }
                }
            }
            // The details object is nested as a JSON string, not as an object.
            jsonObject.put(StringDecoder.decode(""), extraDetail.toString());
            params.put(StringDecoder.decode(""), jsonObject.toString());


            // The response and any failure of the request are not seen by sendEvent.
            new Thread() {
                @Override
                public void run() {
                    DownloadConfigManager.getNetworkClient().request(StringDecoder.decode("") , StringDecoder.decode(""), params, null);

                }
            }.start();
        } catch (Exception e) {
            // An exception while building parameters is dropped silently and no request thread is
            // started.
            return ;
        }
    }
}
