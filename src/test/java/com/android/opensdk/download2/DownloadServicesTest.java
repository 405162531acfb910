/*
 * Exercises the download2 layer: the two managers returned by ServiceProxyFactory, the
 * DownloadServiceConnection that holds tasks until a binder arrives, DownloadTaskManager's queue
 * and tag rules, and TaskCache. getProxy(false) is the in-process manager and getProxy(true) is
 * the one that goes through the bound service. The runtime's alternate service delegate is the
 * connection that decides where the async manager's calls go. Because tests share these runtime
 * singletons, each test resets the delegate or connection it relies on. RecordingManager and
 * fakeService replace the thread pool and the remote service with lists of calls, so ordering can
 * be asserted without any network.
 */
package com.android.opensdk.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import com.android.opensdk.download.DownloadNotifyTest;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.IDownloadManager;
import com.android.opensdk.download.service.IDownloadService;
import com.ss.android.socialbase.downloader.constants.PriorityLevel;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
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
public class DownloadServicesTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Set in every test because each one reaches DownloadRuntime's DAO or its delegates.
        DownloadRuntime.setAppContext(app);
        dir = new File(app.getFilesDir(), "dl2");
        dir.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // J9: one task through the in-process manager (started service, pool), one through the bound
    // service (RequestBuilder.start -> DownloadTaskCache -> async proxy -> AlternateDownloadService
    // binder -> TaskManagerProxy -> pool). The engine's Range header name is hidden (""), so each GET
    // stops before it is sent and the task ends failed (1018): that status is what reaches the
    // listener and both managers.
    @Test
    public void taskRunsThroughInProcessManagerAndBoundService() throws Exception {
        List<Integer> failures = new ArrayList<>();
        // Cleared so that getNextStartedService below returns the intent from this submit.
        shadowOf(app).clearStartedServices();
        // Released first so that the submit below is what starts DownloadService.
        DownloadRuntime.getServiceDelegate().release();
        // On the in-process path the submit only starts the service; the task runs once the
        // service receives its start command.
        ServiceProxyFactory.getProxy(false).submitTask(new RequestBuilder(info(9101, "local.bin")).setMainListener(recorder(failures)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(com.android.opensdk.download.service.DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric starts no services by itself, so the captured intent is delivered by hand
        // with flags 0 and start id 1.
        Robolectric.buildService(com.android.opensdk.download.service.DownloadService.class, started).create().startCommand(0, 1);
        // awaitFailure gives up after about 10 s without asserting, so a timeout shows up as an
        // empty list in the next assertion.
        awaitFailure(failures);
        assertEquals(List.of(1018), failures);
        assertEquals(-1, ServiceProxyFactory.getProxy(false).getStatus(9101));

        failures.clear();
        ((DownloadServiceConnection) DownloadRuntime.getAlternateServiceDelegate()).onServiceDisconnected(null);
        DownloadNotifyTest.bindDownloadService();
        // start() returns the new task's id, which is read back from the bound manager below; a
        // retry count of 0 keeps it to one failed run.
        int id = new RequestBuilder().setDownloadUrl(server.url("/remote.bin").toString()).setSaveDir(dir.getPath())
                .setName("remote.bin").setRetryCount(0).setMainListener(recorder(failures)).start();
        awaitFailure(failures);
        assertEquals(List.of(1018), failures);
        assertEquals(-1, ServiceProxyFactory.getProxy(true).getStatus(id));
        assertEquals(0, server.getRequestCount());
    }

    // While the async manager is not bound, lookups fall back to the in-process manager; once the
    // connection reports the binder, calls go to the service; on disconnect they fall back again.
    @Test
    public void asyncManagerFallsBackToInProcessManagerWhileUnbound() throws Exception {
        // This is the same connection the async manager routes through, so calling its callbacks
        // directly switches where that manager's calls go.
        DownloadServiceConnection connection = (DownloadServiceConnection) DownloadRuntime.getAlternateServiceDelegate();
        IDownloadManager async = ServiceProxyFactory.getProxy(true);
        // Starts unbound, whatever state an earlier test left behind.
        connection.onServiceDisconnected(null);
        DownloadInfo info = info(9201, "fallback.bin");
        DownloadRuntime.getDownloadDao().saveTask(info);
        // assertSame shows that the in-process manager hands back the DAO's own object.
        assertSame(info, async.getDownloadInfo(9201));

        List<String> calls = new ArrayList<>();
        // The fake interface records each call and returns null for objects, so the lookup now
        // returns null.
        connection.onServiceConnected(null, fakeService(calls));
        assertNull(async.getDownloadInfo(9201));
        async.pause(9201);
        // Exactly the two calls made while bound reached the service, in order.
        assertEquals(List.of("getTaskInfo", "pauseDownload"), calls);

        connection.onServiceDisconnected(null);
        assertSame(info, async.getDownloadInfo(9201));
        async.pause(9201);
        // The count is still two, so the pause made after disconnecting went to the in-process
        // manager.
        assertEquals(2, calls.size());
    }

    // Tasks cached while unbound are each sent once on connect; a task sent while bound goes once,
    // and a task still cached then goes out as itself.
    @Test
    public void connectionSendsEachCachedTaskOnce() throws Exception {
        // A new connection rather than the runtime's, so no earlier binder or cached task is
        // involved.
        DownloadServiceConnection connection = new DownloadServiceConnection();
        List<String> calls = new ArrayList<>();
        // While unbound, the task is held in the connection instead of being sent.
        connection.removeTask(new RequestBuilder(info(9301, "a.bin")));
        connection.removeTask(new RequestBuilder(info(9302, "b.bin")));
        // On connect, each held task is registered once, in the order it was held: 9301, then
        // 9302.
        connection.onServiceConnected(null, fakeService(calls));
        assertEquals(List.of("registerCallback 9301", "registerCallback 9302"), calls);

        calls.clear();
        connection.addTask(new RequestBuilder(info(9303, "c.bin")));
        connection.removeTask(new RequestBuilder(info(9304, "d.bin")));
        // The list shows 9304 sent before 9303: the task from addTask was still held when 9304
        // went out, then followed it, and each was sent once.
        assertEquals(List.of("registerCallback 9304", "registerCallback 9303"), calls);
    }

    // Queue rules: a LOW priority task waits behind the running one and starts when it ends; a
    // NORMAL one starts at once, a running one again only when forced to restart; a status message reaches the task's listener.
    @Test
    public void lowPriorityTasksWaitForTheRunningOne() {
        List<Integer> started = new ArrayList<>();
        RecordingManager manager = new RecordingManager(started);
        // Both tasks are LOW priority, so the second has to wait behind the first.
        RequestBuilder first = new RequestBuilder(info(9401, "q1.bin", PriorityLevel.LOW));
        RequestBuilder second = new RequestBuilder(info(9402, "q2.bin", PriorityLevel.LOW));
        manager.addTask(first);
        manager.addTask(second);
        // Only 9401 reached onTaskReady; 9402 is waiting in the queue.
        assertEquals(List.of(9401), started);

        // A message with what = -3 and arg1 = 9401 ends the running task, which lets the waiting
        // LOW task start.
        manager.onMessage(message(-3, 9401));
        assertEquals(List.of(9401, 9402), started);
        // A NORMAL task starts at once, even while 9402 is running.
        manager.addTask(new RequestBuilder(info(9403, "q3.bin")));
        assertEquals(List.of(9401, 9402, 9403), started);
        // Adding an id that has already started does not start it again.
        manager.addTask(new RequestBuilder(info(9403, "q3.bin")));
        assertEquals(List.of(9401, 9402, 9403), started);
        // A forced restart starts 9403 a second time, so it appears twice in the list.
        manager.setTaskForceRestart(9403);
        assertEquals(List.of(9401, 9402, 9403, 9403), started);
        assertTrue(manager.hasTask(9403));
        assertFalse(manager.hasTask(9404));
    }

    // Every failed task whose tag is listed starts again, not every other one.
    @Test
    public void pauseByTagsRestartsEachMatchingTask() {
        List<Integer> started = new ArrayList<>();
        RecordingManager manager = new RecordingManager(started);
        // Each task is started and then reported with status -1, so all three count as failed.
        for (int id = 9411; id <= 9413; id++) {
            manager.addTask(new RequestBuilder(info(id, "t" + id + ".bin")));
            manager.onStatusChanged(id, -1);
        }
        // Clearing running empties what getRestorableIds returns, and clearing started leaves only
        // the starts caused by pauseByTags.
        manager.running.clear();
        started.clear();
        // The info helper gives each record the tag "tag-" plus its id, so these three tags match
        // all three tasks.
        manager.pauseByTags(List.of("tag-9411", "tag-9412", "tag-9413"));
        // Sorted because the order in which the tasks restart is not asserted.
        Collections.sort(started);
        assertEquals(List.of(9411, 9412, 9413), started);
    }

    // Cache rules: a segment's child gets the bytes through its parent; the in-process manager hands
    // back what the store lists.
    @Test
    public void taskCacheUpdatesChildSegmentsAndListsAreReturned() {
        TaskCache cache = new TaskCache();
        // Both segments belong to task 9501: thread 0 is the parent and thread 1 is the child held
        // in the parent's list.
        DownloadSegment parent = new DownloadSegment.Builder(9501).setThreadId(0).build();
        DownloadSegment child = new DownloadSegment.Builder(9501).setThreadId(1).build();
        parent.setChildren(new ArrayList<>(Collections.singletonList(child)));
        // Only the parent is added; the child is reachable only through it.
        cache.addSegment(parent);
        // The update for thread 1 lands on the child, even though only the parent was added to the
        // cache.
        cache.updateChunkSize(9501, 1, 0, 500L);
        assertEquals(500L, child.getDownloadedBytes());

        DownloadInfo failed = info(9502, "f.bin");
        failed.setStatus(-1);
        DownloadRuntime.getDownloadDao().saveTask(failed);
        // Looks up by the tag the info helper gave id 9502; the result is compared with a
        // one-element list holding the saved record.
        List<DownloadInfo> list = ServiceProxyFactory.getProxy(false).getDownloadInfoList("tag-9502");
        assertEquals(Collections.singletonList(failed), list);
    }

    private DownloadInfo info(int id, String name) {
        return info(id, name, PriorityLevel.NORMAL);
    }

    /**
     * Every record gets the tag "tag-<id>" and zero retry times, so a failure ends the task at
     * once and tag lookups can find it.
     */
    private DownloadInfo info(int id, String name, PriorityLevel priority) {
        DownloadInfo info = new DownloadInfo.Builder().setDownloadUrl(server.url("/" + name).toString()).setDir(dir.getPath())
                .setName(name).setRetryTimes(0).setPriority(priority).setTag("tag-" + id).build();
        info.setDownloadId(id);
        return info;
    }

    /**
     * The status goes in what and the task id in arg1; this is the layout the queue test hands to
     * onMessage.
     */
    private static Message message(int status, int id) {
        Message message = Message.obtain();
        message.what = status;
        message.arg1 = id;
        return message;
    }

    /** A binder whose local interface records the IDownloadService calls made on it. */
    private static IBinder fakeService(final List<String> calls) {
        final Binder binder = new Binder();
        final IDownloadService service = (IDownloadService) Proxy.newProxyInstance(IDownloadService.class.getClassLoader(),
                new Class[]{IDownloadService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // asBinder returns the plain binder created above.
                        if (method.getName().equals("asBinder")) return binder;
                        if (method.getName().equals("registerCallback")) {
                            // registerCallback is logged together with the id of the task its
                            // argument carries; every other call is logged by method name only.
                            calls.add("registerCallback " + ((com.ss.android.socialbase.downloader.file.DownloadService) args[0]).getTaskInfo().getDownloadId());
                        } else {
                            calls.add(method.getName());
                        }
                        // Returns a default for each return type. Primitive returns must not be
                        // null, because the proxy would throw when unboxing them; object returns
                        // get null.
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        return type == long.class ? (Object) 0L : null;
                    }
                });
        // queryLocalInterface always returns the recording proxy, so asInterface uses it directly
        // and no Parcel is involved.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return service;
            }
        };
    }

    /**
     * Records only the error code of each start failure; all other callbacks keep
     * LoggingListener's behaviour.
     */
    private static LoggingListener recorder(final List<Integer> failures) {
        return new LoggingListener() {
            @Override
            public void onStartFailed(DownloadInfo info, DownloadException error) {
                failures.add(error.getCode());
            }
        };
    }

    private static void awaitFailure(List<Integer> failures) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, stopping as soon as one failure is recorded.
        for (int i = 0; i < 500 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** DownloadTaskManager with the pool replaced by a record of the ids it starts. */
    private static class RecordingManager extends DownloadTaskManager {
        private final List<Integer> started;
        /**
         * The ids treated as running; both getRestorableIds and canRetry read this list.
         */
        private final List<Integer> running = new ArrayList<>();

        RecordingManager(List<Integer> started) {
            this.started = started;
        }

        @Override
        protected List<Integer> getRestorableIds() {
            return running;
        }

        @Override
        protected void onTaskReady(int taskId, RequestBuilder builder) {
            // Stands in for the pool: starting a task only records its id.
            started.add(taskId);
            running.add(taskId);
        }

        @Override
        public boolean canRetry(int taskId) {
            return running.contains(taskId);
        }

        /**
         * A no-op, so retries and cancels change neither list.
         */
        @Override
        protected void onRetryTask(int taskId) {
        }

        @Override
        protected void onCancelTask(int taskId) {
        }
    }
}
