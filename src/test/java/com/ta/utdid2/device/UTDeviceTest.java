/*
 * Runs the utdid code under Robolectric with the test application. One test checks that repeated
 * local lookups agree. The other clears two singletons so they start on this context, then drives
 * the HTTP client into its failure path and checks three things: the order of callbacks, that the
 * provider then answers from cache both synchronously and asynchronously, and that an appkey never
 * requested gets code 1003 with an empty id.
 */
package com.ta.utdid2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ta.utdid2.device2.UtdidHttpClient;
import com.ut.device.UtdidCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UTDeviceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The token generation stops at its hidden HMAC algorithm name, so both calls give UTDevice's own fallback. */
    @Test
    public void utdidIsTheSameOnEveryCall() {
        String first = UTDevice.getUtdid(context);
        assertEquals(first, UTDevice.getUtdid(context));
        assertEquals("", first);
    }

    /**
     * Collects every callback as "code:utdid" in arrival order. Only 1001 or 1003 ends the wait,
     * and the thread that delivered that callback is kept so the test can join it.
     */
    private static final class Recorder implements UtdidCallback {
        /**
         * Synchronized because the callbacks can arrive on a request thread while the test thread
         * reads the list.
         */
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch result = new CountDownLatch(1);
        /**
         * Volatile so the test thread sees the thread that the callback thread wrote.
         */
        volatile Thread finalThread;

        @Override
        public void onResult(int code, String utdid) {
            results.add(code + ":" + utdid);
            if (code == 1001 || code == 1003) {
                finalThread = Thread.currentThread();
                result.countDown();
            }
        }
    }

    /** The utdid server cannot be reached (its address is hidden): the local id is the result and is cached for the day. */
    @Test
    public void serverFailureFallsBackToLocalIdWhichIsThenServedFromCache() throws Exception {
        // both singletons keep the context they were first given: start them on this test's application
        for (Class<?> type : new Class<?>[]{UtdidHttpClient.class, com.ta.utdid2.device2.UtdidProvider.class}) {
            // Sets each class's static instance field to null so that the next getInstance builds
            // a new object with this test's context.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Recorder async = new Recorder();
        UtdidHttpClient.getInstance(context).requestAsync("appkey-a", "1", "token", "localA", async);
        assertTrue(async.result.await(20, TimeUnit.SECONDS));
        // Three callbacks in this order, all carrying the local id passed in; the latch is
        // released only at the third, 1001.
        assertEquals(Arrays.asList("1000:localA", "1002:localA", "1001:localA"), async.results);
        // the request thread stores the id just after its last callback: wait for it to end
        async.finalThread.join(20000);
        assertFalse(async.finalThread.isAlive());

        com.ta.utdid2.device2.UtdidProvider provider = com.ta.utdid2.device2.UtdidProvider.getInstance(context);
        // Served from what the request thread stored, with no new request.
        assertEquals("localA", provider.getUtdid("appkey-a", "1", "token"));
        Recorder cached = new Recorder();
        provider.getUtdidAsync("appkey-a", "1", "token", cached);
        // Checked without waiting on the latch, so the cached answer must arrive as a single 1001
        // callback before getUtdidAsync returns.
        assertEquals(Arrays.asList("1001:localA"), cached.results);

        // The synchronous path falls back the same way and returns the local id it was given.
        assertEquals("localB", UtdidHttpClient.getInstance(context).requestSync("appkey-b", "1", "token", "localB"));
        Recorder uncached = new Recorder();
        provider.getUtdidAsync("appkey-c", "1", "token", uncached);
        // appkey-c was never requested, so the callback is 1003 with an empty id, again delivered
        // before the call returns.
        assertEquals(Arrays.asList("1003:"), uncached.results);
    }
}
