/*
 * Keeps every download task and segment in an in-memory TaskCache, loaded from SQLite at
 * construction, and answers all reads from it. Writes to SQLite are deferred per task. pauseTask,
 * called when a run starts, queues a message on a private handler thread that copies the task and
 * marks its id pending, and from then on each status change on that id writes both stores. The
 * three calls that end a run settle the row through dispatchOrPark, parking the caller if the
 * handler thread is copying that id at that moment, and then clear the pending mark.
 */
package com.android.opensdk.download2;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.android.opensdk.download.service.TaskStatusListener;
import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.constants.BootState;

public class CachedDownloadDao implements Handler.Callback, DownloadDao {
    final com.ss.android.socialbase.downloader.b.SqliteDownloadDao sqlStore;
    final TaskCache taskStore;
    /**
     * Id the handler thread is copying right now, or 0 when it is idle; dispatchOrPark compares
     * against it to decide whether to wait.
     */
    private final AtomicInteger currentMessageId = new AtomicInteger();
    /**
     * Ids already copied by the handler thread; while an id is here, each status change on it also
     * writes its row. The list is synchronized because the handler thread adds ids while callers
     * remove them.
     */
    private final List<Integer> pendingIds = Collections.synchronizedList(new ArrayList<Integer>());
    private WeakHandler mainHandler = null;
    private WeakHandler.MessageListener listener = new DispatchListener(this);
    volatile boolean ready = false;
    private Handler handler;
    /**
     * The caller parked in dispatchOrPark; the handler thread wakes it and clears the field after
     * each message.
     */
    private volatile Thread waitingThread;

    public CachedDownloadDao() {
        taskStore = new TaskCache();
        sqlStore = new com.ss.android.socialbase.downloader.b.SqliteDownloadDao();
        mainHandler = new WeakHandler(listener);
        loadFromDatabase();
    }

    private boolean isPending(int id) {
        return pendingIds != null && pendingIds.size() > 0 && pendingIds.contains(id);
    }

    // Waits while the handler thread is working on this id; otherwise hands the id to the store directly.
    private boolean dispatchOrPark(int id) {
        ensureHandler();
        if (handler != null) {
            // Any queued copy for this id is dropped, since this call settles the row itself.
            handler.removeMessages(id);
        }
        // If the handler thread is copying this very id, the caller waits for that copy to end
        // instead of running a second copy alongside it.
        if (currentMessageId.get() == id) {
            waitingThread = Thread.currentThread();
            final Handler target = handler;
            if (target != null) {
                // Message 100 guarantees one more unpark even if the copy in flight ended before
                // waitingThread was set; an unpark that comes before park just makes park return
                // at once.
                target.sendEmptyMessage(100);
            }
            LockSupport.park();
            // false tells the caller to save its updated info itself, since the copy it waited on
            // may have started before the latest change.
            return false;
        }
        // Otherwise copyTask runs with the cache on the caller's thread, the same step the handler
        // thread would do, and true means there is nothing more to save.
        sqlStore.copyTask(id, taskStore);
        return true;
    }

    private void ensureHandler() {
        // Created lazily with double-checked locking on the class monitor, so one thread and one
        // handler serve the store; this object is the Callback, so handleMessage runs on that
        // thread.
        if (handler == null) {
            synchronized (CachedDownloadDao.class) {
                if (handler == null) {
                    final HandlerThread thread = new HandlerThread(StringDecoder.decode(""));
                    thread.start();
                    handler = new Handler(thread.getLooper(), this);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public void loadFromDatabase() {
        // Boot state is set to INIT before loadAll fills the cache's task and segment maps from
        // SQLite; InitCallback is given this store.
        DownloadRuntime.setBootState(BootState.INIT);
        sqlStore.loadAll(taskStore.getTaskMap(), taskStore.getSegmentMap(), new InitCallback(this));
    }

    public void scheduleFlush() {
        // On Android M and later the flush runs at once on the calling thread. Before M, message 1
        // is posted on mainHandler to fire after 5000 ms, and its handling is left to
        // DispatchListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flushPending();
        } else {
            Message obtain = mainHandler.obtainMessage(1);
            mainHandler.sendMessageDelayed(obtain, 5000);
        }
    }

    public void flushPending() {
        if (!ready) {
            return;
        }
        TaskStatusListener listener = DownloadRuntime.getStatusListener();
        if (listener == null) {
            return;
        }
        List<String> urls = listener.getKeys();
        if (urls == null || urls.isEmpty()) return;
        SparseArray<DownloadInfo> tasks = taskStore.getTaskMap();
        if (tasks == null) return;
        List<DownloadInfo> completed = new ArrayList<DownloadInfo>();
        // The map's monitor is held only while scanning, so handleDownloadInfos runs outside it,
        // and key 0 is skipped. Example: keys [a] with task 5 tagged a and task 6 tagged b yield
        // [task 5].
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                int id = tasks.keyAt(i);
                if (id != 0) {
                    DownloadInfo info = tasks.get(id);
                    if (info != null && urls.contains(info.getTag())) {
                        completed.add(info);
                    }
                }
            }
        }
        if (!completed.isEmpty()) {
            listener.handleDownloadInfos(completed);
        }
    }

    public TaskCache getTaskStore() {
        return taskStore;
    }

    public com.ss.android.socialbase.downloader.b.SqliteDownloadDao getSqlStore() {
        return sqlStore;
    }

    @Override
    public DownloadInfo pauseTask(int id) {
        // Unlike the other status updates, this one always writes SQLite at once and queues a
        // message with what set to the id after 5 ms. That message copies the task and marks it
        // pending; DownloadStatusHandler calls this on start.
        DownloadInfo info = taskStore.pauseTask(id);
        sqlStore.saveTask(info);
        ensureHandler();
        final Handler target = handler;
        if (target != null) {
            target.sendEmptyMessageDelayed(id, 5);
        }
        return info;
    }

    @Override
    public boolean saveTask(DownloadInfo info) {
        if (info == null) return false;
        // A false from the cache, or an id that is already pending, also writes SQLite; the value
        // returned is always the cache's.
        boolean ok = taskStore.saveTask(info);
        if (!ok || isPending(info.getDownloadId())) {
            sqlStore.saveTask(info);
        }
        return ok;
    }

    @Override
    public DownloadInfo getTask(int id) {
        return taskStore.getTask(id);
    }

    @Override
    public List<DownloadSegment> getSegments(int id) {
        return taskStore.getSegments(id);
    }

    @Override
    public void removeSegments(int id) {
        taskStore.removeSegments(id);
        if (isPending(id)) {
            sqlStore.removeSegments(id);
        }
    }

    @Override
    public boolean deleteTask(int id) {
        // The SQLite row is deleted first; the result reported is the cache's.
        sqlStore.deleteTask(id);
        return taskStore.deleteTask(id);
    }

    @Override
    public void addSegment(DownloadSegment segment) {
        // Segments are added to both stores at once, whether or not the id is pending.
        taskStore.addSegment(segment);
        sqlStore.addSegment(segment);
    }

    @Override
    public void updateSegment(DownloadSegment segment) {
        // Only SQLite is updated; the cache's segment objects are left as they are.
        sqlStore.updateSegment(segment);
    }

    @Override
    public DownloadInfo setTaskPriority(int id, int priority) {
        DownloadInfo info = taskStore.setTaskPriority(id, priority);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public DownloadInfo stopTask(int id) {
        DownloadInfo info = taskStore.stopTask(id);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public DownloadInfo queueTask(int id) {
        DownloadInfo info = taskStore.queueTask(id);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public DownloadInfo cancelTask(int id) {
        DownloadInfo info = taskStore.cancelTask(id);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public void updateChunkProgress(int id, int index, long size) {
        taskStore.updateChunkProgress(id, index, size);
        if (isPending(id)) {
            sqlStore.updateChunkProgress(id, index, size);
        }
    }

    @Override
    public void updateChunkValue(int id, int action, int target, int value) {
        sqlStore.updateChunkValue(id, action, target, value);
    }

    @Override
    public void updateChunkSize(int id, int action, int target, long size) {
        // Reaches SQLite only for pending ids and never touches the cache.
        if (isPending(id)) {
            sqlStore.updateChunkSize(id, action, target, size);
        }
    }

    @Override
    public DownloadInfo markTaskDone(int id, long tmp) {
        // This is the progress write from DownloadStatusHandler, already throttled to every 500 ms
        // there; it reaches SQLite only once the id is pending.
        DownloadInfo info = taskStore.markTaskDone(id, tmp);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public DownloadInfo resetTask(int id, long tmp) {
        // resetTask, markTaskWaiting and markTaskError end a run (error, success and pause in
        // DownloadStatusHandler). Each updates the cache, settles SQLite through dispatchOrPark
        // and then drops the id from pendingIds, so later changes stay in the cache until the next
        // pauseTask.
        DownloadInfo info = taskStore.resetTask(id, tmp);
        if (!dispatchOrPark(id)) {
            sqlStore.saveTask(info);
        }
        pendingIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public DownloadInfo markTaskWaiting(int id, long tmp) {
        DownloadInfo info = taskStore.markTaskWaiting(id, tmp);
        if (!dispatchOrPark(id)) {
            sqlStore.saveTask(info);
        }
        pendingIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public DownloadInfo markTaskError(int id, long tmp) {
        DownloadInfo info = taskStore.markTaskError(id, tmp);
        if (!dispatchOrPark(id)) {
            sqlStore.saveTask(info);
        }
        pendingIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public List<DownloadInfo> findPausedByUrl(String url) {
        return taskStore.findPausedByUrl(url);
    }

    @Override
    public List<DownloadInfo> findCompletedByUrl(String url) {
        return taskStore.findCompletedByUrl(url);
    }

    @Override
    public List<DownloadInfo> findInterruptedByUrl(String url) {
        return taskStore.findInterruptedByUrl(url);
    }

    @Override
    public DownloadInfo markTaskReady(int id, long totalBytes, String mimeType, String name) {
        DownloadInfo info = taskStore.markTaskReady(id, totalBytes, mimeType, name);
        if (isPending(id)) {
            sqlStore.saveTask(info);
        }
        return info;
    }

    @Override
    public void startTaskAsync(int id) {
        // Without a runtime thread pool nothing is run.
        final Executor pool = DownloadRuntime.getThreadPool();
        if (pool != null) {
            StartTaskRunnable starter = new StartTaskRunnable(this, id);
            pool.execute(starter);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int what = msg.what;
        try {
            // Message 100 only wakes a parked caller.
            if (what != 100) {
                // Set before the copy so that dispatchOrPark sees this id is in flight.
                currentMessageId.set(what);
                sqlStore.copyTask(what, taskStore);
                // The id is added only after a copy that did not throw; on SQLiteException it
                // stays out, so later updates stay in the cache until a run-ending call copies it.
                pendingIds.add(what);
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (what != 100) {
                // Reset in finally so that later callers do not treat the id as still in flight
                // after a failed copy.
                currentMessageId.set(0);
            }
            // Every message, including 100, wakes the parked caller; clearing the field keeps a
            // later message from unparking a thread that is no longer waiting here.
            if (waitingThread != null) {
                LockSupport.unpark(waitingThread);
                waitingThread = null;
            }
        }
        // Returning false lets Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }
}
