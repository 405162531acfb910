/*
 * Builds a JSON body on the caller's thread from the ad key, its log extra and each filter word's
 * id and name. It then posts the body to api/dislike on a single background thread. The eager
 * singleton owns that thread, so uploads run one at a time in the order they were submitted, and
 * upload errors are only logged.
 */
package com.bd.sdk.opensdk.dislike;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends the reasons a user dislikes an ad to the ad server. */
public class DislikeManager {
    private static final DislikeManager INSTANCE = new DislikeManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DislikeManager getInstance() {
        return INSTANCE;
    }

    public void applyDislike(SessionConfig config, List<FilterWord> words) {
        // A null config, or a null or empty word list, means nothing is sent.
        if (config == null || words == null || words.isEmpty()) {
            return;
        }
        // Declared final so the Runnable can read it; it is not changed after submission.
        final JSONObject body = new JSONObject();
        try {
            body.put("key", config.getKey());
            body.put("uid", config.getLogExtra());
            JSONArray array = new JSONArray();
            for (FilterWord word : words) {
                array.put(new JSONObject().put("id", word.getId()).put("name", word.getName()));
            }
            body.put("filter_words", array);
        } catch (Exception ignored) {
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventProcessor.post("api/dislike", body.toString());
                } catch (Throwable e) {
                    Logger.errorWithThrowable("DislikeManager", "dislike upload failed", e);
                }
            }
        });
    }
}
