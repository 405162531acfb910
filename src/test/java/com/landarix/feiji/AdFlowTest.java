/*
 * Starts MainActivity against a local AdServer, then hands a message to AdManager's splash and
 * banner config handlers. It checks that an /api/ad request naming the unit reached the server and
 * that the result callback got exactly one BtAdResult.
 */
package com.landarix.feiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.SdkCoreTest;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.gs_byte.mod.BtAdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

// J2 and J3: the launcher's message reaches AdManager's handlers, which load a native ad through the SDK.
// The answer's keys are hidden, so the SDK finds no ad and the result is ERROR.
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    private AdServer server;
    private MainActivity activity;
    /**
     * Synchronized because results::add may run off the test thread while SdkCoreTest.await reads
     * the size.
     */
    private final List<BtAdResult> results = Collections.synchronizedList(new ArrayList<BtAdResult>());

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        // Set before MainActivity is built, so any SDK request made during its startup already
        // goes to this server.
        SdkConfig.getInstance().setServerUrl(server.getBaseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void deliver(Handler handler) throws InterruptedException {
        // Sends what 0, arg1 1, arg2 0. sendToTarget queues the message on the main looper these
        // handlers use, and await idles that looper, so handleMessage runs inside the wait, which
        // then polls for up to about 10 s for one result.
        handler.obtainMessage(0, 1, 0).sendToTarget();
        SdkCoreTest.await(results, 1);
    }

    private void assertAsked(String unitId) {
        boolean asked = false;
        for (String request : server.getReceived()) {
            // A request counts if it goes to /api/ad, where the trailing space rules out longer
            // paths, and has the unit id anywhere in its text; |= keeps the flag once it is set.
            asked |= request.startsWith("/api/ad ") && request.contains(unitId);
        }
        assertTrue(server.getReceived().toString(), asked);
    }

    @Test
    public void dialogAdAsksTheServerAndReportsItsResult() throws Exception {
        deliver(new AdManager.SplashConfigHandler(AdManager.getInstance(), Looper.getMainLooper(), results::add, "splash-unit", activity));
        assertAsked("splash-unit");
        assertEquals(Collections.singletonList(BtAdResult.ERROR), results);
    }

    @Test
    public void bannerAdAsksTheServerAndReportsItsResult() throws Exception {
        // The banner handler gets the container from MainActivity's own layout.
        ViewGroup container = activity.findViewById(R.id.banner_container);
        deliver(new AdManager.BannerConfigHandler(AdManager.getInstance(), Looper.getMainLooper(), results::add, "banner-unit", activity, container));
        assertAsked("banner-unit");
        assertEquals(Collections.singletonList(BtAdResult.ERROR), results);
    }
}
