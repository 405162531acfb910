/*
 * Builds a JSON report of an ad and posts it to the ad server's api/report path off the calling
 * thread. The report holds the type, the extra text, the key and an optional PNG screenshot as
 * Base64. Failures are only logged, and the caller gets no result.
 */
package com.bd.sdk.opensdk.core;

import android.graphics.Bitmap;
import android.util.Base64;

import com.bd.sdk.opensdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Sends a user's report of an ad, with a screenshot, to the ad server. */
public class AdReportUploader {
    /**
     * One worker thread, so reports go out one at a time in the order report was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void report(final int type, final String extra, final String key, final Bitmap screenshot) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("extra", extra);
                    body.put("key", key);
                    if (screenshot != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored; a null screenshot
                        // simply leaves out the image field.
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                        body.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                    }
                    EventProcessor.post("api/report", body.toString());
                } catch (Throwable e) {
                    Logger.errorWithThrowable("AdReportUploader", "report failed", e);
                }
            }
        });
    }
}
