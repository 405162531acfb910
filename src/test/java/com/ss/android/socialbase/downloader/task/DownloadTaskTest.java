/*
 * Runs the engine's DownloadTask against a local MockWebServer, whose request count shows that no
 * GET leaves the client. Each test builds a RequestBuilder for file.bin under cache/dl with a
 * chosen retry count. Status updates posted to the handler are collected in order, and statuses()
 * idles the main looper and then reads their what codes. The tests check that retries are used up,
 * that the task ends at status -1, and which error code comes last.
 */
package com.ss.android.socialbase.downloader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.opensdk.download.service.DownloadRuntime;
import com.ss.android.socialbase.downloader.exception.DownloadBaseException;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * J8 and the task rules. The engine's Range/If-Range header names are hidden (""), and okhttp refuses a header
 * without a name, so every GET of the engine fails before it is sent; the engine's (hidden) message tests then take
 * it for a lost connection and restart until no retry is left (1018). No file is written.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles each message after handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private MockWebServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The runtime needs the application context before it builds its task manager or any task.
        DownloadRuntime.setAppContext(context);
        server = new MockWebServer();
        server.start();
        dir = new File(context.getCacheDir(), "dl");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The retry count is the only thing that varies between tests, and dir is never created here.
     */
    private RequestBuilder request(int retries) {
        return new RequestBuilder(new DownloadInfo.Builder(server.url("/file.bin").toString())
                .setDir(dir.getPath()).setName("file.bin").setRetryTimes(retries).build());
    }

    private List<Integer> statuses() {
        ShadowLooper.idleMainLooper();
        List<Integer> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(m.what);
        }
        return list;
    }

    @Test
    public void queuedRequestRunsItsTaskUpToTheHiddenRangeHeader() throws Exception {
        final List<Integer> failures = new ArrayList<>();
        // The main listener records the error code of each start failure.
        RequestBuilder builder = request(0).setMainListener(new LoggingListener() {
            @Override
            public void onStartFailed(DownloadInfo info, DownloadException error) {
                failures.add(error.getCode());
            }
        });
        // what the started download service does with a submitted request (BaseServiceDelegate.removeTask)
        DownloadRuntime.getTaskManager().addTask(builder);
        // This polls up to 200 times 20 ms, idling the looper each round so posted failures are
        // delivered.
        for (int i = 0; i < 200 && failures.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The task ends at -1 after one start failure with code 1018, and nothing is sent or
        // written.
        assertEquals(-1, builder.getTask().getStatus());
        assertEquals(1, failures.size());
        assertEquals(1018, (int) failures.get(0));
        assertEquals(0, server.getRequestCount());
        assertFalse(new File(dir, "file.bin").exists());
    }

    @Test
    public void restartsUseUpTheRetriesThenTheTaskFails() {
        RequestBuilder request = request(2);
        DownloadTask task = new DownloadTask(request, handler);
        // prepare must come before run. run works on the test thread, so every status is posted by
        // the time it returns.
        task.prepare();
        task.run();

        DownloadInfo info = request.getTask();
        assertEquals(-1, info.getStatus());
        // Two configured retries are all used up.
        assertEquals(2, info.getRetryCount());
        List<Integer> seen = statuses();
        // Statuses 1 and 2 come first. The last is -1, and its message carries the exception with
        // code 1018.
        assertEquals(Integer.valueOf(1), seen.get(0));
        assertEquals(Integer.valueOf(2), seen.get(1));
        assertEquals(Integer.valueOf(-1), seen.get(seen.size() - 1));
        assertEquals(1018, ((DownloadException) messages.get(messages.size() - 1).obj).getCode());
        assertFalse(task.isActive());
    }

    @Test
    public void aFatalErrorIsNotRetried() {
        DownloadTask task = new DownloadTask(request(2), handler);
        // A DownloadException with 1049 may be retried, and a DownloadBaseException with 1027 may
        // not.
        assertTrue(task.canRetry(new DownloadException(1049, "reset")));
        assertFalse(task.canRetry(new DownloadBaseException(1027, "fatal")));
    }

    // The retry delay needs AlarmManager, which DownloadRuntime looks up under a hidden service name: without it a
    // retry runs at once.
    @Test
    public void retriesCountDownThenTheLastErrorFailsTheTask() throws Exception {
        // The parent folder is created, then a plain file is created at the download directory's
        // own path, so the save location is a file, not a folder.
        assertTrue(dir.getParentFile().mkdirs() || dir.getParentFile().isDirectory());
        assertTrue(dir.createNewFile());
        RequestBuilder request = request(3);
        // The retry-pending flag is set on the record before the task runs.
        request.getTask().setRetryPending(true);
        DownloadTask task = new DownloadTask(request, handler);
        task.prepare();
        task.run();

        assertEquals(3, request.getTask().getRetryCount());
        // After 1 and 2, one 5 is posted for each of the three retries, then -1.
        assertEquals(Arrays.asList(1, 2, 5, 5, 5, -1), statuses());
        // The message at index 5 is the final -1, and it carries code 1031.
        assertEquals(1031, ((DownloadException) messages.get(5).obj).getCode());
    }
}
