/*
 * Posts StatsEvents as JSON to api/stats through EventProcessor, one at a time on a single
 * background thread in submission order.
 */
package com.bd.sdk.opensdk.stats;

import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.stats.event.StatsEvent;
import com.bd.sdk.opensdk.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Sends ad-load statistics to the ad server in the background. */
public class StatsManager {
    /**
     * Created eagerly with the class, so every caller shares one queue and one worker thread.
     */
    private static final StatsManager INSTANCE = new StatsManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public void reportStart(StatsEvent event) { send("start", event); }

    public void reportSuccess(StatsEvent event) { send("success", event); }

    public void reportResult(StatsEvent event) { send("result", event); }

    public void reportImageFailure(StatsEvent event) { send("image_failure", event); }

    public void submit(StatsEvent event) { send("submit", event); }

    private void send(final String kind, StatsEvent event) {
        if (event == null) {
            return;
        }
        // The JSON is taken on the caller's thread, so setter calls made on the event after send
        // do not reach the upload.
        final JSONObject body = event.toJson();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The kind field is added on the worker; any Throwable is logged, so the
                    // worker goes on to the next event.
                    body.put("kind", kind);
                    EventProcessor.post("api/stats", body.toString());
                } catch (Throwable e) {
                    Logger.errorWithThrowable("StatsManager", "stats upload failed", e);
                }
            }
        });
    }
}
