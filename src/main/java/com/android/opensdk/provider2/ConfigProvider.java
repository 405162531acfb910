/*
 * Routes all work through one single-thread executor shared by the whole class, so event uploads
 * and tracking requests run one at a time, in submission order, off the caller's thread.
 * notifyChange parses one event and uploads it alone through the app's event processor.
 * notifyChangeWithValues sends one request per tracking url with the device id header.
 */
package com.android.opensdk.provider2;

import com.bd.sdk.opensdk.cache.Event;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the SDK's events and tracking urls on: the statics upload events at once (multi-process mode,
 * ImmediateEventWorker), notifyChangeWithValues requests an ad's third-party tracking urls.
 */
public class ConfigProvider {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Start of a new event stream; events are not held here, so there is nothing to drop. */
    public static void notifyReset() {
    }

    /** Uploads one event of the ad process right away. */
    public static void notifyChange(String eventJson) {
        final Event event = Event.fromJson(eventJson);
        // JSON that doesn't parse into an event is dropped without notice.
        if (event == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each event goes up as a one-element batch, and the result of upload is not
                // checked here.
                AppContext.getEventProcessor().upload(java.util.Collections.singletonList(event));
            }
        });
    }

    /** Requests each tracking url of an ad with the device id attached. */
    public void notifyChangeWithValues(final String deviceId, List<String> urls, boolean isShow) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The list is copied, so later changes by the caller don't alter which urls are requested.
        for (final String url : new ArrayList<>(urls)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestProperty("X-Device-Id", deviceId);
                        // getResponseCode sends the request and waits for the status; the body is
                        // never read.
                        conn.getResponseCode();
                        conn.disconnect();
                    } catch (Throwable e) {
                        Logger.errorWithThrowable("ConfigProvider", "tracking url failed: " + url, e);
                    }
                }
            });
        }
    }
}
