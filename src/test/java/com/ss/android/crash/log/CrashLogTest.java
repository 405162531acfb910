/*
 * Drives the crash logger end to end on Robolectric. setUp points CrashLogs.uploadUrl at a local
 * MockWebServer, installs a recording default handler, and only then starts CrashInit with a
 * header provider. A crash given to the default handler must be written to the log directory,
 * posted with the provider's header as a query parameter, passed on to the recording handler, and
 * deleted once the server accepts it. A refused log stays on disk until the next start.
 * CrashLogExecutor is drained between steps because the uploads and deletes run on it.
 */
package com.ss.android.crash.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    /**
     * Each test instance gets its own server, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * A one-element array lets the anonymous handler store the passed-on throwable in a final
     * field.
     */
    private final Throwable[] passedOn = new Throwable[1];
    private final CrashInit.HeaderProvider provider = new CrashInit.HeaderProvider() {
        @Override
        public Map<String, Object> getHeader() {
            // This single header value is what the tests look for, both inside the stored log text
            // and as the upload's "channel" query parameter.
            return Collections.<String, Object>singletonMap("channel", "test-channel");
        }
    };
    private Thread.UncaughtExceptionHandler savedHandler;
    private String savedUrl;
    private Application app;
    private File logDir;

    @Before
    public void setUp() throws Exception {
        server.start();
        // uploadUrl is static and shared by every test in the JVM, so it is saved here and
        // restored in tearDown.
        savedUrl = CrashLogs.uploadUrl;
        CrashLogs.uploadUrl = server.url("/crash").toString();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before startCrashLogger runs. The assertSame in the first test
        // shows that the logger hands each crash on to the handler that was the default when it
        // started.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        });
        app = RuntimeEnvironment.getApplication();
        // Crash files are counted in this directory. The tests assume it holds nothing else.
        logDir = CrashLogs.getLogDir(app);
        startCrashLogger();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        CrashLogs.uploadUrl = savedUrl;
        server.shutdown();
    }

    /** A fresh start of the crash logger on this test's application, as the app's start does it. */
    private void startCrashLogger() throws Exception {
        // Clearing the static "instance" field of both classes makes the next getInstance build
        // new objects, so every call behaves as a first start, including its resend of pending
        // logs.
        for (Class<?> c : new Class<?>[] {CrashInit.class, CrashReporter.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CrashInit.getInstance(app).init(provider, true, true, true);
    }

    /**
     * Queues a marker task and waits up to 20 seconds for it to run. The tests use it to let
     * earlier uploads and deletes finish before they inspect files.
     */
    private static void drainExecutor() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        CrashLogExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void uncaughtExceptionIsStoredPostedAndPassedOn() throws Exception {
        // Draining first keeps work queued by the start from overlapping the crash under test.
        drainExecutor();
        // The one-second header delay holds back the response, so the crash file is still there
        // when it is listed just below.
        server.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        Throwable crash = new IllegalStateException("boom");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The file is listed right after uncaughtException returns, so the write has to finish
        // inside that call.
        File[] stored = logDir.listFiles();
        assertEquals(1, stored.length);
        String log = FileIo.readFile(stored[0].getAbsolutePath());
        assertTrue(log.contains("boom") && log.contains("test-channel"));
        assertSame(crash, passedOn[0]);

        // takeRequest returns null after its timeout when no request came, hence the non-null
        // check.
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        assertEquals("test-channel", request.getRequestUrl().queryParameter("channel"));
        // The posted body is exactly the stored file's text.
        assertEquals(log, request.getBody().readUtf8());
        drainExecutor();
        // Once the accepted upload's follow-up work has drained, the stored file is gone.
        assertFalse(stored[0].exists());
    }

    @Test
    public void refusedLogIsKeptAndSentAtNextStart() throws Exception {
        drainExecutor();
        // A 500 answer is a refusal, so the log must stay on disk.
        server.enqueue(new MockResponse().setResponseCode(500));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("kept"));
        // The refused body is kept so the resend at the next start can be compared with it.
        String refused = server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8();
        drainExecutor();
        File[] kept = logDir.listFiles();
        assertEquals(1, kept.length);

        server.enqueue(new MockResponse());
        // A fresh start finds the kept file and posts it again, byte for byte.
        startCrashLogger();
        RecordedRequest resent = server.takeRequest(20, TimeUnit.SECONDS);
        assertNotNull(resent);
        assertEquals(refused, resent.getBody().readUtf8());
        drainExecutor();
        assertFalse(kept[0].exists());
    }

    /** A pending log that holds only its time line (no memory line) is still sent, then removed. */
    @Test
    public void pendingLogWithOnlyItsTimeIsSent() throws Exception {
        // The storage is built directly, so only the reflective call below uploads this file.
        CrashStorage storage = new CrashStorage(app, provider);
        drainExecutor();
        logDir.mkdirs();
        // The file is named by a millisecond time, and its content is that time line alone, with
        // no memory line.
        File pending = new File(logDir, "1700000000000");
        FileIo.writeFile(pending, "1700000000000\n");
        server.enqueue(new MockResponse());
        // uploadPendingCrashes is private, so it is reached by reflection.
        Method upload = CrashStorage.class.getDeclaredMethod("uploadPendingCrashes");
        upload.setAccessible(true);
        upload.invoke(storage);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertFalse(pending.exists());
    }
}
