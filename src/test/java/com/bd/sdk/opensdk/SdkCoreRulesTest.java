/*
 * Checks core SDK behaviour with Robolectric and a mock server whose URL is set as the SDK's
 * server URL. The tests cover a failed ad request reaching the listener as an error, the splash
 * timeout firing only once, the response parser's handling of the answer's code, and
 * MediaPlayerWrapper driving a shadowed MediaPlayer through prepare, play, pause and release.
 * Listener results go into a synchronized list because callbacks may arrive off the test thread.
 * SdkCoreTest's await helper and SplashRecorder read and fill that list.
 */
package com.bd.sdk.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.video.model.PlayEvent;
import com.bd.sdk.opensdk.core.video.player.MediaPlayerWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules the SDK-core jobs rest on: server errors, the splash timeout, the answer's code, the player states. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreRulesTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private TTAdNative adNative;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The server URL is set before init, so every request in these tests goes to the mock
        // server.
        SdkConfig.getInstance().setServerUrl(server.url("/").toString());
        // The ad object is created against a fully set-up Activity.
        adNative = TTAdSdk.init(RuntimeEnvironment.getApplication())
                .createAdNative(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void failedAdRequestReachesTheListenerAsError() throws Exception {
        // A single 500 response, which the listener receives as error -2 and never as loaded ads.
        server.enqueue(new MockResponse().setResponseCode(500));
        adNative.loadNativeAd(new AdSlot("1"), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                results.add("error " + code);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                results.add("ads");
            }
        });
        // Waits for one result before the list is checked.
        SdkCoreTest.await(results, 1);
        assertEquals(Collections.singletonList("error -2"), results);
    }

    @Test
    public void splashTimesOutWhenTheServerIsSlowAndAnswersOnlyOnce() throws Exception {
        // Every request gets a JSON body held back 3 s, well past the 500 ms splash timeout.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}").setBodyDelay(3, TimeUnit.SECONDS);
            }
        });
        adNative.loadSplashAd(new AdSlot("2"), new SdkCoreTest.SplashRecorder(results), 500);
        // Advancing the main looper by 600 ms runs the 500 ms timeout with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("timeout"), results);
        // Sleeping past the 3 s body delay lets the late answer arrive. Draining the looper then
        // delivers anything it posted, and the list still holds a single timeout.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("timeout"), results);
    }

    @Test
    public void answerCountsOnlyWithCodeZero() throws Exception {
        // A null input yields null rather than an exception.
        assertNull(ResponseParser.parseResponse(null));
        assertNull(ResponseParser.parseResponse(new JSONObject("{\"\":5}")));
        ApiResponse empty = ResponseParser.parseResponse(new JSONObject("{\"ads\":[{}]}"));
        // An answer with an ads array and no code field parses with code 0 and an empty config
        // list.
        assertEquals(0, empty.getCode());
        assertTrue(empty.getConfigs().isEmpty());
    }

    @Test
    public void playerPreparesPlaysPausesAndReportsToItsHandler() {
        final List<Integer> messages = new ArrayList<>();
        String url = "http://127.0.0.1/v.mp4";
        // Registers a 4000 ms duration for this URL with the shadow player, so it can prepare this
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayerWrapper player = new MediaPlayerWrapper(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        PlayEvent event = new PlayEvent();
        event.url = url;
        player.setDataSource(event);
        player.start(true, 0, true);
        // Drained so that the steps the wrapper posts to the main looper run before isPlaying is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        player.pause();
        assertTrue(player.isPaused());
        player.requestDuration();
        shadowOf(Looper.getMainLooper()).idle();
        // After the duration request and another drain, messages 305 and 108 must both be among
        // those the handler received.
        assertTrue(messages.toString(), messages.contains(305) && messages.contains(108));
        MediaPlayer mp = player.getMediaPlayer();
        // The underlying player reports the 4000 ms registered above.
        assertEquals(4000, mp.getDuration());
        player.release();
        assertTrue(player.isReleased());
    }
}
