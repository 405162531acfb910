package com.android.opensdk.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.DownloadNotifier;
import com.android.opensdk.download.service.AlternateDownloadService;
import com.android.opensdk.download.service.DownloadConfig;
import com.android.opensdk.download.service.DownloadManager;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.ResponseHandler;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryManagerTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "retry");
        dir.mkdirs();
        DownloadManager.initialize(new DownloadConfig(app).setListener(new RetryManager()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // J11: the RetryManager given to the runtime's config gets the stored tasks; a failed (-5)
    // retryable one is submitted again and downloaded from the server.
    @Test
    public void failedTaskIsDownloadedAgain() throws Exception {
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        AlternateDownloadService service = Robolectric.buildService(AlternateDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlternateDownloadService.class),
                service.onBind(new Intent(app, AlternateDownloadService.class)));
        DownloadInfo failed = info("again.apk", true);
        failed.setStatus(-5);
        DownloadRuntime.getStatusListener().handleDownloadInfos(Collections.singletonList(failed));
        File file = new File(dir, "again.apk");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && file.length() != 9) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("apk-bytes", new String(Files.readAllBytes(file.toPath())));
    }

    // A finished (-3) apk that is not installed gets its notification back with the full size; a
    // task that may not be retried is left alone.
    @Test
    public void finishedApkIsNotifiedAgainAndOthersAreSkipped() throws Exception {
        Files.write(new File(dir, "done.apk").toPath(), new byte[]{1, 2, 3});
        DownloadInfo done = new DownloadInfo.Builder().setKey(server.url("/done.apk").toString()).setDir(dir.getPath())
                .setName("done.apk").setRetryable(true).setMd5("5289df737df57326fcdd22597afb1fac").build();
        done.setStatus(-3);
        done.setTotalBytes(3);
        DownloadInfo locked = info("locked.apk", false);
        locked.setStatus(-5);
        new RetryManager().retryFailedTasks(java.util.Arrays.asList(done, locked));
        DownloadNotification notifier = NotificationController.getInstance().getTask(done.getDownloadId());
        assertTrue(notifier instanceof DownloadNotifier);
        assertEquals(-3, notifier.getStatus());
        assertEquals(3, notifier.getDownloadedBytes());
        assertNull(NotificationController.getInstance().getTask(locked.getDownloadId()));
        assertEquals(0, server.getRequestCount());
    }

    // Retry delay of the runtime's default policy: one step more per retry made, none when no
    // retries are left.
    @Test
    public void retryDelayGrowsUntilRetriesRunOut() {
        ResponseHandler delay = DownloadRuntime.getEventHandler();
        assertSame(delay, DownloadRuntime.getEventHandler());
        assertEquals(5000L, delay.queryLongValue(0, 3));
        assertEquals(10000L, delay.queryLongValue(1, 3));
        assertEquals(0L, delay.queryLongValue(3, 3));
    }

    private DownloadInfo info(String name, boolean retryable) {
        return new DownloadInfo.Builder().setKey(server.url("/" + name).toString()).setDir(dir.getPath()).setName(name)
                .setRetryable(retryable).build();
    }
}
