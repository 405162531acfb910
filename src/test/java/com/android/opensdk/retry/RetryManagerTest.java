/*
 * Checks the retry path that works over stored task records. A RetryManager, installed as the
 * listener of DownloadManager's config, receives the records and acts on them. It resubmits a
 * failed retryable task, restores the notification of a finished apk and leaves a task that may
 * not be retried untouched. The first test also binds the download service and sets the
 * InstallManager hook, because the resubmitted task runs in the bound engine. The last test pins
 * the delays of the runtime's default retry policy.
 */
package com.android.opensdk.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.DownloadNotifier;
import com.android.opensdk.download.DownloadNotifyTest;
import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.DownloadConfig;
import com.android.opensdk.download.service.DownloadManager;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // The RetryManager set here is the one the first test reaches through the runtime's status
        // listener.
        DownloadManager.initialize(new DownloadConfig(app).setListener(new RetryManager()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // J11: the RetryManager given to the runtime's config gets the stored tasks; a failed (-5)
    // retryable one is submitted again, with its tag and still retryable, through InstallManager and runs in the engine (which stops at
    // its hidden Range header name, so the new run ends failed 1018 and the app's hook hears it).
    @Test
    public void failedTaskIsSubmittedAgain() throws Exception {
        List<String> hook = new ArrayList<>();
        // Each event becomes "status code" in the list; the test waits for "-1 1018".
        InstallManager.getInstance().init(app, null, null, null, (info, error, status) -> hook.add(status + " " + error.getCode()));
        // The resubmitted task runs in the bound service, so the binder has to be registered
        // first.
        DownloadNotifyTest.bindDownloadService();
        DownloadInfo failed = new DownloadInfo.Builder().setDownloadUrl(server.url("/again.apk").toString()).setDir(dir.getPath())
                .setName("again.apk").setRetryable(true).setTag("").build();
        // A failed status of -5 on a retryable record is the case that gets resubmitted; no
        // download id is set on it.
        failed.setStatus(-5);
        DownloadRuntime.getStatusListener().handleDownloadInfos(Collections.singletonList(failed));
        DownloadNotifyTest.awaitHook(hook, "-1 1018");
        // The resubmitted task is read back under id 0, and its URL shows that it is the same
        // download.
        DownloadInfo again = DownloadRuntime.getDownloadDao().getTask(0);
        assertEquals(server.url("/again.apk").toString(), again.getDownloadUrl());
        assertEquals("", again.getTag());
        assertTrue(again.isRetryable());
    }

    // A finished (-3) apk that is not installed gets its notification back with the full size; a
    // task that may not be retried is left alone.
    @Test
    public void finishedApkIsNotifiedAgainAndOthersAreSkipped() throws Exception {
        // Three bytes on disk, matching setTotalBytes(3) below, so the notifier's byte count can
        // be checked against the full size.
        Files.write(new File(dir, "done.apk").toPath(), new byte[]{1, 2, 3});
        DownloadInfo done = info("done.apk", true);
        done.setDownloadId(8101);
        done.setStatus(-3);
        done.setTotalBytes(3);
        DownloadInfo locked = info("locked.apk", false);
        locked.setDownloadId(8102);
        locked.setStatus(-5);
        // A fresh RetryManager is called directly here, without going through the runtime's
        // listener.
        new RetryManager().retryFailedTasks(Arrays.asList(done, locked));
        DownloadNotification notifier = NotificationController.getInstance().getTask(8101);
        assertTrue(notifier instanceof DownloadNotifier);
        assertEquals(-3, notifier.getStatus());
        // A finished task's notifier shows the full size of 3 bytes as downloaded.
        assertEquals(3, notifier.getDownloadedBytes());
        // locked may not be retried, so it gets no notifier.
        assertNull(NotificationController.getInstance().getTask(8102));
        // Neither record caused any request to the server.
        assertEquals(0, server.getRequestCount());
    }

    // Retry delay of the runtime's default policy: one step more per retry made, none when no
    // retries are left.
    @Test
    public void retryDelayGrowsUntilRetriesRunOut() {
        RetryDelayPolicy delay = DownloadRuntime.getRetryDelayPolicy();
        // The runtime returns the same policy object on every call.
        assertSame(delay, DownloadRuntime.getRetryDelayPolicy());
        // getRetryDelay(made, allowed): with 0 of 3 retries made the delay is 5000 ms, with 1 of 3
        // it is 10000 ms, so each retry made adds 5000 ms.
        assertEquals(5000L, delay.getRetryDelay(0, 3));
        assertEquals(10000L, delay.getRetryDelay(1, 3));
        // With all 3 retries used, the delay is 0.
        assertEquals(0L, delay.getRetryDelay(3, 3));
    }

    private DownloadInfo info(String name, boolean retryable) {
        return new DownloadInfo.Builder().setDownloadUrl(server.url("/" + name).toString()).setDir(dir.getPath()).setName(name)
                .setRetryable(retryable).build();
    }
}
