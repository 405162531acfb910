/*
 * Drives the download module's public entry points under Robolectric and checks what ends up in
 * the stored record, the notification registry and the app's hook. Each test starts a mock HTTP
 * server, creates a files subdirectory and passes InstallManager.init a status callback that
 * writes into the hook list. Tests then poll that list while draining the main looper. The two
 * static helpers, awaitHook and bindDownloadService, are also used by the other download tests.
 * Any call that needs the engine's bound service must come after bindDownloadService has wired the
 * binder in.
 */
package com.android.opensdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.service.AlternateDownloadService;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.ui.DownloadPromptActivity;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotifyTest {

    /**
     * Supplies reachable URLs only; the first test checks that it received no request at all.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled from the InstallManager callback with entries of the form "status code". For example,
     * status -1 with error 1018 gives "-1 1018", and a null error is written as code 0, so status
     * -3 with no error gives "-3 0".
     */
    private final List<String> hook = new ArrayList<>();
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The download directory for every test here; the written apk and the builders' save paths
        // all point into it.
        dir = new File(app.getFilesDir(), "apps");
        dir.mkdirs();
        // The lambda turns each status event into one hook entry, falling back to 0 when no error
        // object is passed.
        InstallManager.getInstance().init(app, null, null, null,
                (info, error, status) -> hook.add(status + " " + (error == null ? 0 : error.getCode())));
    }

    @After
    public void tearDown() throws Exception {
        // Releases the server's port after each test; every test instance creates its own server.
        server.shutdown();
    }

    // J9: the public builder goes through InstallManager.download to the engine in the bound service;
    // the record keeps the builder's title, extra, type tag and options. The engine's Range header name is hidden, so the
    // GET is never sent and the task ends failed (1018), which the task listener, behind the caller's own, hands to the app's hook.
    @Test
    public void installManagerRunsTheBuildersTask() throws Exception {
        // Without this, bindService has no binder to return under Robolectric and the request
        // would not reach the engine in the service.
        bindDownloadService();
        // download returns the task id that is used below to read the record back from the DAO and
        // from the notification registry.
        int id = InstallManager.getInstance().download(new DownloadRequestBuilder(app, server.url("/game.apk").toString())
                .setDownloadDir(dir.getPath()).setFileName("game.apk").setAppName("Game").setExtra("{}").setTag("apk")
                .setAllowInstall(true).setAppVersion("2.1").setListener(new LoggingListener() { }));
        // The run finishes asynchronously, so the record is read only after the failure event has
        // reached the hook, waiting up to 20 s.
        awaitHook(hook, "-1 1018");
        DownloadInfo info = DownloadRuntime.getDownloadDao().getTask(id);
        // All four flags are checked in one assertion, so a failure here does not say which flag
        // is false.
        assertTrue(info.isResumable() && info.isRetryable() && info.isReserved() && info.isVerify());
        assertEquals("2.1", info.getAppVersion());
        // No builder call above sets a thread count; this pins the value stored through the
        // builder path.
        assertEquals(150, info.getThreadCount());
        // The notifier is registered under the task id and is still there after the task has
        // failed.
        assertTrue(NotificationController.getInstance().getTask(id) instanceof DownloadNotifier);
        assertEquals("Game", info.getTitle());
        assertEquals("{}", info.getExtra());
        assertEquals("apk", info.getTag());
        assertEquals(-1, info.getStatus());
        // Zero requests confirms that the task failed before any GET left the engine.
        assertEquals(0, server.getRequestCount());
    }

    // J10: a failure with code 1013 opens the prompt (whose text ids are hidden names); a finished task hands its apk to the installer; the app's hook hears both.
    @Test
    public void taskListenerOpensPromptAndInstaller() throws Exception {
        // The record is not stored yet; it is saved only just before the install step.
        DownloadInfo info = info(7101, "a.apk");
        // The id and file name passed here match the record, so the install step resolves
        // dir/a.apk.
        DownloadTaskListener listener = new DownloadTaskListener(app, 7101, "A", dir.getPath(), "a.apk", null);
        // Code 1013 is the only failure in this test that starts DownloadPromptActivity.
        listener.onStartFailed(info, new DownloadException(1013, "no space"));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadPromptActivity.class.getName(), prompt.getComponent().getClassName());

        // Code 1006 still reaches the hook but starts no activity, so the started-activity queue
        // stays empty.
        listener.onStartFailed(info, new DownloadException(1006, "io"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The apk must exist on disk before the install step; only its presence and path are
        // checked, so three bytes are enough.
        Files.write(new File(dir, "a.apk").toPath(), new byte[]{1, 2, 3});
        DownloadRuntime.getDownloadDao().saveTask(info);
        // After onRetry the hook receives status -3 with no error, and the installer intent is
        // started for the saved record.
        listener.onRetry(info);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The standard Android MIME type for a package archive, which the system installer
        // handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(dir, "a.apk").getPath(), install.getData().getPath());
        // The order is the call order: both failures first, then the finished event, whose null
        // error is recorded as 0.
        assertEquals(List.of("-1 1013", "-1 1006", "-3 0"), hook);
    }

    // Notifier states: status codes map to hidden/running/paused/finished; a started task gets its
    // notifier, which follows the status; with its icon names hidden it posts nothing.
    @Test
    public void notifierFollowsTaskStatus() {
        // Each status code is checked against its notifier state: 4 gives 1, -2 gives 2, -3 and -1
        // both give 3, and 0 gives 0.
        assertEquals(1, DownloadUtils.convertStatus(4));
        assertEquals(2, DownloadUtils.convertStatus(-2));
        assertEquals(3, DownloadUtils.convertStatus(-3));
        assertEquals(3, DownloadUtils.convertStatus(-1));
        assertEquals(0, DownloadUtils.convertStatus(0));

        // This record is never saved to the DAO, so the listener works only from the object passed
        // to it.
        DownloadInfo info = new DownloadInfo.Builder().setDownloadUrl(server.url("/b.apk").toString()).setDir(dir.getPath())
                .setName("b.apk").setSegmented(true).build();
        info.setDownloadId(7201);
        DownloadTaskListener listener = new DownloadTaskListener(app, 7201, "B", dir.getPath(), "b.apk", null);
        // onStart is the call that registers the notifier under 7201.
        listener.onStart(info);
        DownloadNotification notifier = NotificationController.getInstance().getTask(7201);
        assertTrue(notifier instanceof DownloadNotifier);
        // The status is set on the record before onPause, and the notifier takes it from the info
        // passed in.
        info.setStatus(-2);
        listener.onPause(info);
        assertEquals(-2, notifier.getStatus());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing has been posted to the system notification manager.
        assertEquals(0, shadowOf(manager).size());
        // After pauseTask the registry no longer holds an entry for 7201.
        NotificationController.getInstance().pauseTask(7201);
        assertNull(NotificationController.getInstance().getTask(7201));
    }

    /**
     * Builds an unsaved record with the given id and a URL on this test's server; callers save it
     * themselves when the DAO must see it.
     */
    private DownloadInfo info(int id, String name) {
        DownloadInfo info = new DownloadInfo.Builder().setDownloadUrl(server.url("/" + name).toString()).setDir(dir.getPath())
                .setName(name).build();
        info.setDownloadId(id);
        return info;
    }

    /**
     * Polls every 20 ms for up to 20 s, draining the main looper on each round so callbacks posted
     * there get to run. The assertion message prints the whole list if the event never arrives.
     */
    public static void awaitHook(List<String> hook, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !hook.contains(event)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(hook.toString(), hook.contains(event));
    }

    /** Robolectric runs no second process: the service's binder is handed to bindService directly. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, so the service is set up before its binder is taken.
        AlternateDownloadService service = Robolectric.buildService(AlternateDownloadService.class).create().get();
        // Registers that binder for the component, so every later bindService to
        // AlternateDownloadService in the same test reaches this one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlternateDownloadService.class),
                service.onBind(new Intent(app, AlternateDownloadService.class)));
    }
}
