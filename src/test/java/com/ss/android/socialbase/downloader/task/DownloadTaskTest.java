package com.ss.android.socialbase.downloader.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.android.opensdk.download.service.DownloadRuntime;
import com.ss.android.socialbase.downloader.constants.TaskState;
import com.ss.android.socialbase.downloader.exception.DownloadBaseException;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * J8 and the task rules. The engine's Range/If-Range header names are hidden (""), and okhttp refuses a header
 * without a name, so every GET of the engine stops before it is sent: each run below ends in the retry or
 * failure path with the file not written.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private MockWebServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        DownloadRuntime.setAppContext(context);
        server = new MockWebServer();
        server.start();
        dir = new File(context.getCacheDir(), "dl");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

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
    public void requestBuilderStartRunsTheTaskUpToTheHiddenRangeHeader() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[3 * 1024 * 1024])));
        final List<String> events = new ArrayList<>();
        RequestBuilder builder = new RequestBuilder().setUrl(server.url("/file.bin").toString())
                .setSaveDir(dir.getPath()).setSavePath("file.bin")
                .setStorage(new LoggingListener() {
                    @Override
                    public void onStartFailed(DownloadInfo info, DownloadException error) {
                        events.add("failed " + error.getCode());
                    }
                });
        builder.start();
        DownloadInfo info = builder.getTask();
        System.out.println("DBG id " + info.getDownloadId() + " started " + Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        for (int i = 0; i < 100 && info.getStatus() != -1; i++) {
            // the engine starts its download service; Android would create it
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(-1, info.getStatus());
        assertEquals(0, server.getRequestCount());
        assertFalse(new File(dir, "file.bin").exists());
        assertEquals(1, events.size());
    }

    @Test
    public void restartsUseUpTheRetriesThenTheTaskFails() {
        RequestBuilder request = request(2);
        DownloadTask task = new DownloadTask(request, handler);
        task.prepare();
        task.run();

        DownloadInfo info = request.getTask();
        assertEquals(-1, info.getStatus());
        assertEquals(2, info.getRetryCount());
        List<Integer> seen = statuses();
        assertEquals(Integer.valueOf(1), seen.get(0));
        assertEquals(Integer.valueOf(2), seen.get(1));
        assertEquals(Integer.valueOf(-1), seen.get(seen.size() - 1));
        assertEquals(1018, ((DownloadException) messages.get(messages.size() - 1).obj).getCode());
        assertFalse(task.isActive());
    }

    @Test
    public void aFatalErrorIsNotRetried() {
        DownloadTask task = new DownloadTask(request(2), handler);
        assertTrue(task.canRetry(new DownloadException(1049, "reset")));
        assertFalse(task.canRetry(new DownloadBaseException(1027, "fatal")));
    }

    @Test
    public void retryWithDelayWaitsForAnAlarmOnTheElapsedClock() throws Exception {
        assertTrue(dir.getParentFile().mkdirs() || dir.getParentFile().isDirectory());
        assertTrue(dir.createNewFile());
        RequestBuilder request = request(3);
        request.getTask().setRetryPending(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        DownloadTask task = new DownloadTask(request, handler);
        task.prepare();
        long before = SystemClock.elapsedRealtime();
        task.run();

        DownloadInfo info = request.getTask();
        System.out.println("DBG statuses " + statuses() + " type " + info.getStatusType() + " st " + info.getStatus() + " objs " + messages.get(messages.size()-1).obj);
        for (Message m : messages) if (m.obj != null) System.out.println("DBG obj " + m.what + " " + ((DownloadException) m.obj).getCode() + " " + ((DownloadException) m.obj).getDescription());
        assertEquals(1, info.getRetryCount());
        assertEquals(TaskState.WAITING, info.getStatusType());
        assertTrue(statuses().contains(7));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        long delay = DownloadRuntime.getEventHandler().queryLongValue(info.getRetryCount(), info.getRetryTimes());
        assertTrue(delay > 0);
        assertTrue(alarm.getTriggerAtMs() >= before + delay);
        assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() + delay);
    }
}
