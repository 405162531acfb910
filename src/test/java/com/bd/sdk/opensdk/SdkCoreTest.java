/*
 * Drives the SDK core through its public entry points against a local AdServer and checks two
 * records: the JSON bodies the server received, which request reads back, and the outcomes that
 * listener callbacks append to the shared results list. setUp builds fresh state for every test in
 * a fixed order: a new server, then AppContext bound to the Robolectric application, then
 * SdkConfig pointed at the server with app key 5001, and only then a TTAdNative over a started
 * activity. Both polling helpers idle the main looper between checks, so callbacks the SDK posts
 * there run while the test waits.
 */
package com.bd.sdk.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;


import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AdRequester;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoEventTracker;
import com.bd.sdk.opensdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** One test per SDK-core job, started as the app starts the SDK, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private AdServer server;
    private Context app;
    private TTAdNative adNative;
    /**
     * Synchronized so that a callback appending off the test thread and the size reads in await
     * see one consistent list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The base URL is read back from the server rather than assumed, since the server was
        // asked for port 0; the app key set here is what the native test expects back as app_key.
        SdkConfig.getInstance().setAppKey("5001").setServerUrl(server.getBaseUrl());
        adNative = TTAdSdk.init(app).createAdNative(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits (running the main looper) until a result arrives or a request reaches the server. */
    public static void await(List<?> list, int size) throws InterruptedException {
        // Polls at most 200 rounds of 50 ms (about 10 s) and leaves early once the list holds size
        // items. It never fails on timeout, so a missing result shows up in the caller's
        // assertions instead. Each round idles the main looper so posted callbacks can append, and
        // the final idle runs anything posted after the last check. It is public and static so
        // AdFlowTest can wait the same way.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the body of the first received request for path, retrying for about 10 s. Entries
     * read as the path, one space, then the body: for "/api/ad {...}" and path "/api/ad", the
     * substring starts at index 8 and yields "{...}". The space in the prefix keeps a longer path
     * such as "/api/ads" from matching.
     */
    private String request(String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String r : server.getReceived()) {
                if (r.startsWith(path + " ")) {
                    return r.substring(path.length() + 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // fail throws, so the return below only satisfies the compiler; the message lists every
        // request the server did get.
        fail("no request to " + path + " in " + server.getReceived());
        return null;
    }

    // J14 (and J2/J3 through TTAdNative): the request names the slot; the answer's keys are hidden, so the
    // parser finds no ad and the listener gets -3.
    @Test
    public void nativeAdIsRequestedAndTheParsedAnswerEndsTheJob() throws Exception {
        adNative.loadNativeAd(new AdSlot("901"), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                results.add("error " + code);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                results.add("ads " + ads.size());
            }
        });
        await(results, 1);
        // code_id comes from the AdSlot, and app_key comes from SdkConfig in setUp.
        JSONObject sent = new JSONObject(request("/api/ad"));
        assertEquals("901", sent.getString("code_id"));
        assertEquals("5001", sent.getString("app_key"));
        assertEquals(Collections.singletonList("error -3"), results);
    }

    // J15: no cached splash -> request (type 3) -> no parsed ad -> onError(-3) before the timeout.
    @Test
    public void splashAdLoadsThroughSplashAdLoader() throws Exception {
        adNative.loadSplashAd(new AdSlot("902"), new SplashRecorder(results), 5000);
        await(results, 1);
        assertEquals(3, new JSONObject(request("/api/ad")).getInt("ad_type"));
        assertEquals(Collections.singletonList("error -3"), results);
    }

    // J16: nothing cached -> request (type 7, load type 1) -> no parsed ad -> onError(-3).
    @Test
    public void rewardVideoLoadsThroughRewardVideoManager() throws Exception {
        adNative.loadRewardVideoAd(new AdSlot("903"), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                results.add("error " + code);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                results.add("loaded");
            }

            @Override
            public void onRewardVideoCached() {
                results.add("cached");
            }
        });
        await(results, 1);
        JSONObject sent = new JSONObject(request("/api/ad"));
        assertEquals(7, sent.getInt("ad_type"));
        assertEquals(1, sent.getInt("load_type"));
        assertEquals(Collections.singletonList("error -3"), results);
    }

    // J15/J16: cache checks and reward verifications are answered from the ads the server served: valid for a
    // served ad, verified only for a served reward ad, with its reward.
    @Test
    public void cacheCheckAndRewardVerifyAnswerFromTheServedAd() throws Exception {
        // Builds three keys in order: the key of the first ad in an /api/ad answer for code 904 as
        // a reward ad (type 7), the same for a splash ad (type 3), and the literal "1".
        List<String> keys = new ArrayList<>();
        for (String type : new String[]{"7", "3"}) {
            keys.add(new JSONObject(EventProcessor.post("api/ad", "{\"code_id\":\"904\",\"ad_type\":" + type + "}"))
                    .getJSONArray("ads").getJSONObject(0).getString("key"));
        }
        keys.add("1");
        for (String key : keys) {
            // results.size() + 1 is taken before the callback can append, so each await waits for
            // this call's answer before the next call starts.
            AppContext.getEventProcessor().checkCache(key, "", valid -> results.add("valid " + valid));
            await(results, results.size() + 1);
            AppContext.getEventProcessor().submitReward(new JSONObject().put("key", key), new EventProcessor.RewardCallback() {
                @Override
                public void onFailure(int code, String message) {
                    results.add("failed " + code);
                }

                @Override
                public void onSuccess(AdRequester.RewardVerifyResponse response) {
                    results.add(response.success + " " + response.data.getRewardAmount() + " " + response.data.getRewardName());
                }
            });
            await(results, results.size() + 1);
        }
        // Traced per key: the reward key checks valid and verifies with amount 10 and name "Reward
        // 904". The splash key checks valid but does not verify, giving amount 0 and an empty
        // name, hence the trailing space in "false 0 ". Key "1" is neither valid nor verified.
        assertEquals(Arrays.asList("valid true", "true 10 Reward 904", "valid true", "false 0 ", "valid false", "false 0 "),
                results);
    }

    // J17: a full batch of events goes from EventReporter through the queue and its upload thread to the server.
    @Test
    public void reportedEventsAreUploadedInABatch() throws Exception {
        SessionConfig ad = new SessionConfig();
        ad.setKey("77");
        for (int i = 0; i < 10; i++) {
            EventReporter.reportClick(app, ad, "native_ad", "click");
        }
        // request returns the first /api/events body, so if the reporter had uploaded before all
        // ten clicks, this count would be lower.
        JSONObject batch = new JSONObject(request("/api/events"));
        assertEquals(10, batch.getJSONArray("events").length());
    }

    // J18: picking a reason in a dislike list reports the dislike of the ad to the server.
    @Test
    public void dislikeReasonIsSentToTheServer() throws Exception {
        SessionConfig ad = new SessionConfig();
        ad.setKey("78");
        FilterWord word = new FilterWord("w1", "Seen it");
        ad.addFilter(word);
        TTDislikeListView list = new TTDislikeListView(app);
        list.setMaterialMeta(ad);
        // The adapter lists the ad's own filters, so position 0 is word w1.
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, ad.getFilters()));
        list.setOnItemClickListener((parent, view, position, id) -> results.add("picked " + position));
        // Clicks position 0 with no child view. Both the report to /api/dislike and the listener
        // set above must follow from this one click.
        list.performItemClick(null, 0, 0);
        JSONObject sent = new JSONObject(request("/api/dislike"));
        assertEquals("78", sent.getString("key"));
        assertEquals("w1", sent.getJSONArray("filter_words").getJSONObject(0).getString("id"));
        // The listener installed through setOnItemClickListener still gets the click alongside the
        // list's own reporting.
        assertEquals(Collections.singletonList("picked 0"), results);
    }

    // J20: the video controller inflates its layer's layout by a hidden name: the job stops there.
    @Test
    public void videoControllerStopsAtItsHiddenLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new RewardVideoEventTracker(activity, new FrameLayout(activity), new SessionConfig());
            fail("layout found");
        } catch (Resources.NotFoundException expected) {
            // The "0x0" check ties the failure to a lookup for resource id 0, so a
            // NotFoundException for any other resource fails the test.
            assertTrue(expected.getMessage().contains("0x0"));
        }
    }

    /**
     * Records each splash callback as one string in the list it is given; being static, it keeps
     * no reference to the enclosing test instance.
     */
    static class SplashRecorder implements TTAdNative.SplashAdListener {
        private final List<String> results;

        SplashRecorder(List<String> results) {
            this.results = results;
        }

        @Override
        public void onError(int code, String message) {
            results.add("error " + code);
        }

        @Override
        public void onTimeout() {
            results.add("timeout");
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            results.add("splash");
        }
    }
}
