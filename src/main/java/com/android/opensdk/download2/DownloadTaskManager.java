/*
 * Tracks download requests by download id in four sparse maps (active, completed, paused, failed)
 * and a waiting deque, and forwards status messages from a main-thread handler to each request's
 * listeners. Requests enter through addTask: NORMAL priority goes straight to prepareTask, any
 * other priority goes through scheduleTask, which orders the waiting deque. prepareTask drops the
 * id from the completed, paused and failed maps and, unless canRetry holds and the task is not
 * paused, makes it active and hands it to the subclass through onTaskReady. Messages arriving on
 * uiHandler are passed to listeners by dispatchEvent, then onStatusChanged moves the id between
 * maps and advances the waiting deque. Subclasses supply the retry check, the restorable ids and
 * the ready, retry and cancel hooks.
 */
package com.android.opensdk.download2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadStatusHandler;
import com.landarix.feiji.StringDecoder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.ss.android.socialbase.downloader.constants.PriorityLevel;
import com.ss.android.socialbase.downloader.constants.StatusChecker;
import com.ss.android.socialbase.downloader.constants.TaskState;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;
import com.ss.android.socialbase.downloader.log.DownloadLogger;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

/**
 * Most public methods lock the instance, and prepareTask and scheduleTask also lock the individual
 * maps and the deque.
 */
public abstract class DownloadTaskManager implements WeakHandler.MessageListener {
    /**
     * Requests currently handed to onTaskReady. onMessage drops any message whose id is not here,
     * so listeners only hear about active requests.
     */
    private final SparseArray<RequestBuilder> activeTasks = new SparseArray<>();
    /**
     * Filled by onStatusChanged for statuses -7 and -1. restoreTask, hasTask and pauseByTags read
     * from it.
     */
    private final SparseArray<RequestBuilder> completedTasks = new SparseArray<>();
    /**
     * Filled by onStatusChanged for status 7. restoreTask and tryRestartCompleted look here.
     */
    private final SparseArray<RequestBuilder> pausedTasks = new SparseArray<>();
    /**
     * Filled for status 8. Unlike the other moves, the request also stays in activeTasks.
     */
    private final SparseArray<RequestBuilder> failedTasks = new SparseArray<>();
    /**
     * Queue for non-NORMAL requests. The head is the request being prepared; startNextWaiting pops
     * it and prepares the next one.
     */
    private final LinkedBlockingDeque<RequestBuilder> waitingTasks = new LinkedBlockingDeque<>();

    /**
     * Bound to the main looper, so onMessage and every listener callback run on the main thread.
     * It is passed to each DownloadStatusHandler created here.
     */
    protected final WeakHandler uiHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Persistent task store. getTaskInfo and resumeTask consult it before the active map.
     */
    private final DownloadDao infoStore = DownloadRuntime.getDownloadDao();

    protected DownloadTaskManager() {

    }

    /**
     * Maps an event code to one listener callback. The main listener is called when present; the
     * backup listener is called only while request.isDownloading() is true. Codes -5 and -2 both
     * map to onSuccess, and codes with no case (for example 3 or 8) notify nobody. A null request
     * leaves both listeners null, so nothing is called.
     */
    private void dispatchEvent(int eventType, DownloadException error, RequestBuilder request) {
        DownloadInfo task = null;
        DownloadStatusCallback mainListener = null;
        DownloadStatusCallback backupListener = null;
        boolean useSpecial = false;

        if (request != null) {
            task = request.getTask();
            mainListener = request.getMainListener();
            backupListener = request.getBackupListener();
            useSpecial = request.isDownloading();
        }

        switch (eventType) {
            case -7:
                // Code -7 reaches only listeners that also implement LoggingListener; others are
                // skipped without notice.
                if (mainListener != null && mainListener instanceof LoggingListener) {
                    LoggingListener loggingListener = (LoggingListener) mainListener;
                    loggingListener.onDownloadEvent(task);
                }
                if (useSpecial && backupListener != null && backupListener instanceof LoggingListener) {
                    LoggingListener loggingListener = (LoggingListener) backupListener;
                    loggingListener.onDownloadEvent(task);
                }
                break;
            case -6:
                if (mainListener != null) {
                    mainListener.onFinish(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onFinish(task);
                }
                break;
            case -5:
            case -2:
                if (mainListener != null) {
                    mainListener.onSuccess(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onSuccess(task);
                }
                break;
            case -4:
                if (mainListener != null) {
                    mainListener.onPrepare(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onPrepare(task);
                }
                break;
            case -3:
                if (mainListener != null) {
                    mainListener.onRetry(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onRetry(task);
                }
                break;
            // Only codes -1, 5 and 7 pass the error, which is null unless the message carried a
            // DownloadException.
            case -1:
                if (mainListener != null) {
                    mainListener.onStartFailed(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onStartFailed(task, error);
                }
                break;
            case 1:
                if (mainListener != null) {
                    mainListener.onStart(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onStart(task);
                }
                break;
            case 2:
                if (mainListener != null) {
                    mainListener.onPause(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onPause(task);
                }
                break;
            case 4:
                if (mainListener != null) {
                    mainListener.onCancel(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onCancel(task);
                }
                break;
            case 5:
                if (mainListener != null) {
                    mainListener.onPauseFailed(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onPauseFailed(task, error);
                }
                break;
            case 6:
                if (mainListener != null) {
                    mainListener.onProgress(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onProgress(task);
                }
                break;
            case 7:
                if (mainListener != null) {
                    mainListener.onCancelFailed(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.onCancelFailed(task, error);
                }
                break;
        }
    }

    /**
     * Acts only when the status is 7 or the state type is not NONE. It first resets the task to
     * status 5 and NONE, then cancels the matching service PendingIntent. Cancellation matches on
     * the intent's action and target class plus the request code, here the download id, so these
     * must equal the values used when the alarm was set. Any failure is printed and swallowed so
     * callers continue.
     */
    private void cancelAlarm(DownloadInfo task) {
        try {
            if (task != null && (task.getStatus() == 7 || task.getStatusType() != TaskState.NONE)) {
                task.setStatus(5);
                task.setStatusType(TaskState.NONE);

                // Cancel the alarm that would restart this task through the service
                AlarmManager alarm = DownloadRuntime.getAlarmManager();
                Intent alarmIntent = new Intent(StringDecoder.decode(""));
                alarmIntent.putExtra(StringDecoder.decode(""), task.getDownloadId());
                alarmIntent.setClass(DownloadRuntime.getAppContext(), DownloadService.class);
                PendingIntent pending = PendingIntent.getService(DownloadRuntime.getAppContext(), task.getDownloadId(),
                        alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                alarm.cancel(pending);

                DownloadLogger.debugTagged(StringDecoder.decode(""), StringDecoder.decode(""));
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Null requests and tasks reporting isIncomplete() are ignored. needConnection true also
     * clears a scheduled restart alarm; tryRestartCompleted passes false and leaves it.
     */
    private synchronized void prepareTask(RequestBuilder request, boolean needConnection) {
        if (request == null) {
            return;
        }
        DownloadInfo taskInfo = request.getTask();
        if (taskInfo != null && !taskInfo.isIncomplete()) {
            int taskId = taskInfo.getDownloadId();
            if (needConnection) {
                cancelAlarm(taskInfo);
            }
            // Clearing these maps keeps hasTask and restoreTask from seeing a stale completed or
            // paused entry once the id is prepared again.
            synchronized (completedTasks) {
                if (completedTasks.get(taskId) != null) {
                    completedTasks.remove(taskId);
                }
            }
            synchronized (pausedTasks) {
                if (pausedTasks.get(taskId) != null) {
                    pausedTasks.remove(taskId);
                }
            }
            synchronized (failedTasks) {
                if (failedTasks.get(taskId) != null) {
                    failedTasks.remove(taskId);
                }
            }
            // When canRetry is true and the task is not paused, the id is only cleared from the
            // other maps and is not made active.
            if (!canRetry(taskId) || taskInfo.isPaused()) {
                synchronized (activeTasks) {
                    if (activeTasks.get(taskId) != null) {
                        activeTasks.remove(taskId);
                    }
                    activeTasks.put(taskId, request);
                }
                onTaskReady(taskId, request);
            }
        }
    }

    /**
     * Handles three cases. If the deque is empty, the request is prepared now and becomes the
     * head. If its priority is LOW, any earlier copy with the same id is removed, the request is
     * appended to the tail and a waiting notice is sent. For any other priority, resumeTask is
     * called on the current head, the new request is prepared and pushed to the front. Both
     * non-empty branches do nothing when the head has the same id and canRetry is true. For
     * example, with [A] queued, a LOW request B gives [A, B] while A keeps its place.
     */
    private synchronized void scheduleTask(RequestBuilder request) {
        if (request == null) {
            return;
        }
        DownloadInfo taskInfo = request.getTask();
        if (taskInfo == null) {
            return;
        }
        try {
            synchronized (waitingTasks) {
                if (waitingTasks.isEmpty()) {
                    // Preparing before the put means the head of an empty deque starts at once.
                    prepareTask(request, true);
                    waitingTasks.put(request);
                } else if (taskInfo.getPriority() == PriorityLevel.LOW) {
                    RequestBuilder firstTask = waitingTasks.getFirst();
                    if (firstTask.getDownloadId() != request.getDownloadId() || !canRetry(request.getDownloadId())) {
                        RequestBuilder existingTask;
                        Iterator<RequestBuilder> taskIterator = waitingTasks.iterator();
                        while (taskIterator.hasNext()) {
                            existingTask = taskIterator.next();
                            if (existingTask != null && existingTask.getDownloadId() == request.getDownloadId()) {
                                taskIterator.remove();
                                break;
                            }
                        }
                        waitingTasks.put(request);
                        // The request is only queued, not prepared; it waits until
                        // startNextWaiting reaches it.
                        new DownloadStatusHandler(request, uiHandler).notifyWaiting();
                    }
                } else {
                    RequestBuilder lastTask = waitingTasks.getFirst();
                    if (lastTask.getDownloadId() != request.getDownloadId() || !canRetry(request.getDownloadId())) {
                        resumeTask(lastTask.getDownloadId());
                        prepareTask(request, true);
                        // If the ids match, the request is already the head, so it is not pushed a
                        // second time.
                        if (lastTask.getDownloadId() != request.getDownloadId()) {
                            waitingTasks.putFirst(request);
                        }
                    }
                }
            }
        } catch (InterruptedException ignored) {

        }
    }

    /**
     * Deletes the downloaded files, then the store row, then drops the id from the completed and
     * active maps. A SQLiteException is printed and ignored so the map cleanup still runs. The -4
     * status also lets onStatusChanged advance the waiting deque.
     */
    final synchronized void removeTask(int taskId) {
        DownloadInfo task = infoStore.getTask(taskId);
        if (task != null) {
            DownloadUtils.deleteTaskFiles(task);
        }
        try {
            infoStore.deleteTask(taskId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (completedTasks.get(taskId) != null) {
            completedTasks.remove(taskId);
        }
        RequestBuilder existingRequest = activeTasks.get(taskId);
        if (existingRequest != null) {
            onStatusChanged(taskId, -4);
            activeTasks.remove(taskId);
        }
    }

    /**
     * Pops the head only if it is the finished id, then prepares whatever is now first. For
     * example, with [A, B] queued: if A finishes, A is polled and B is prepared; if B finishes, A
     * stays at the head and is prepared again.
     */
    private void startNextWaiting(int taskId) {
        if (waitingTasks.isEmpty()) return;
        synchronized (waitingTasks) {
            RequestBuilder task = waitingTasks.getFirst();
            if (task != null && task.getDownloadId() == taskId) {
                waitingTasks.poll();
            }
            if (!waitingTasks.isEmpty()) {
                RequestBuilder nextTask = waitingTasks.getFirst();
                if (nextTask != null) {
                    prepareTask(nextTask, true);
                }
            }
        }
    }

    protected abstract List<Integer> getRestorableIds();

    /**
     * Moves an id between maps by status. -7 and -1 move it from active to completed, 7 moves it
     * from active to paused, and 8 copies it into failed while leaving it active. -6 only drops it
     * from active, -4 and -3 drop it and start the next waiting request, and -5 and -2 change
     * nothing. An entry already in completed, paused or failed is kept, not replaced.
     */
    public synchronized void onStatusChanged(int taskId, int status) {
        switch (status) {
            case -7:
            case -1:
                RequestBuilder request = activeTasks.get(taskId);
                if (request != null) {
                    if (completedTasks.get(taskId) == null) {
                        completedTasks.put(taskId, request);
                    }
                    activeTasks.remove(taskId);
                }
                startNextWaiting(taskId);
                break;
            case -6:
                activeTasks.remove(taskId);
                break;
            case -4:
            case -3:
                activeTasks.remove(taskId);
                startNextWaiting(taskId);
                break;
            case -5:
            case -2:
                break;
            case 7:
                RequestBuilder pausedRequest = activeTasks.get(taskId);
                if (pausedRequest != null) {
                    if (pausedTasks.get(taskId) == null) {
                        pausedTasks.put(taskId, pausedRequest);
                    }
                    activeTasks.remove(taskId);
                }
                startNextWaiting(taskId);
                break;
            case 8:
                RequestBuilder failedRequest = activeTasks.get(taskId);
                if (failedRequest != null) {
                    if (failedTasks.get(taskId) == null) {
                        failedTasks.put(taskId, failedRequest);
                    }
                }
                startNextWaiting(taskId);
                break;
        }
    }

    /**
     * Only active requests take the listener; for any other id it is dropped.
     */
    public synchronized void setTaskListener(int taskId, DownloadStatusCallback listener) {
        RequestBuilder request = activeTasks.get(taskId);
        if (request != null) {
            request.updateMainListener(listener);
        }
    }

    protected abstract void onTaskReady(int taskId, RequestBuilder builder);

    /**
     * arg1 carries the download id and what carries the event code shared by dispatchEvent and
     * onStatusChanged. Listeners are notified before the maps change, so during its callback a
     * listener still finds its request active.
     */
    @Override
    public void onMessage(Message message) {
        int taskId = message.arg1;
        DownloadException error = null;
        if (message.obj instanceof DownloadException) {
            error = (DownloadException) message.obj;
        }
        synchronized (this) {
            RequestBuilder request = activeTasks.get(taskId);
            // Messages for ids not in activeTasks, for example after deletion, are dropped without
            // notifying anyone.
            if (request == null) return;
            dispatchEvent(message.what, error, request);
            onStatusChanged(taskId, message.what);
        }
    }

    public void addTask(RequestBuilder request) {
        if (request == null) return;
        DownloadInfo task = request.getTask();
        if (task == null) return;
        // NORMAL priority bypasses the waiting deque and is prepared immediately.
        if (task.getPriority() != PriorityLevel.NORMAL) {
            scheduleTask(request);
        } else {
            prepareTask(request, true);
        }
    }

    /**
     * Each completed request whose tag is in tags is flagged for forced redownload and pending
     * retry, then passed to addTask. The loop runs backwards because prepareTask removes the entry
     * from completedTasks, which would shift the indices not yet visited.
     */
    public synchronized void pauseByTags(List<String> tags) {
        try {
            for (int i = completedTasks.size() - 1; i >= 0; i--) {
                int key = completedTasks.keyAt(i);
                RequestBuilder request = completedTasks.get(key);
                if (request != null) {
                    DownloadInfo info = request.getTask();
                    if (info != null && tags.contains(info.getTag())) {
                        info.setForceRedownload(true);
                        info.setRetryPending(true);
                        addTask(request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean canRetry(int taskId);

    /**
     * A null list does nothing, and the result of each resumeTask call is ignored.
     */
    public void restoreTasks() {
        List<Integer> taskIds = getRestorableIds();
        if (taskIds == null) return;
        for (Integer taskId : taskIds) {
            resumeTask(taskId);
        }
    }

    protected abstract void onRetryTask(int taskId);

    protected abstract void onCancelTask(int taskId);

    /**
     * The stored task wins; the active request's task is used only when the store has no row.
     */
    public DownloadInfo getTaskInfo(int taskId) {
        DownloadInfo info = infoStore.getTask(taskId);
        if (info == null && activeTasks != null) {
            synchronized (this) {
                RequestBuilder request = activeTasks.get(taskId);
                if (request != null) {
                    info = request.getTask();
                }
            }
        }
        return info;
    }

    /**
     * Takes one of three paths. With no stored task, it retries through onRetryTask if canRetry
     * holds, otherwise it sends a paused notice for an active request. With stored status 1, it
     * sends a paused notice for an active request. With any status that StatusChecker counts as
     * downloading, it clears the alarm, sets status -2 and retries. Returns true only when one of
     * these paths acted.
     */
    public boolean resumeTask(int taskId) {
        DownloadInfo task = infoStore.getTask(taskId);
        if (task == null) {
            if (canRetry(taskId)) {
                onRetryTask(taskId);
                return true;
            }
            synchronized (this) {
                RequestBuilder request = activeTasks.get(taskId);
                if (request != null) {
                    new DownloadStatusHandler(request, uiHandler).notifyPaused();
                    return true;
                }
            }
        } else if (task.getStatus() == 1) {
            synchronized (this) {
                RequestBuilder request = activeTasks.get(taskId);
                if (request != null) {
                    new DownloadStatusHandler(request, uiHandler).notifyPaused();
                    return true;
                }
            }
        } else if (StatusChecker.isDownloading(task.getStatus())) {
            cancelAlarm(task);
            task.setStatus(-2);
            onRetryTask(taskId);
            return true;
        }
        return false;
    }

    /**
     * Sends a canceled notice for an active request, sets status -4 on a downloading stored task,
     * then removes everything through deleteTask. Always returns true.
     */
    public boolean pauseTask(int taskId) {
        synchronized (this) {
            RequestBuilder request = activeTasks.get(taskId);
            if (request != null) {
                new DownloadStatusHandler(request, uiHandler).notifyCanceled();
            }
        }
        DownloadInfo task = infoStore.getTask(taskId);
        if (task != null && StatusChecker.isDownloading(task.getStatus())) {
            task.setStatus(-4);
        }
        deleteTask(taskId);
        return true;
    }

    /**
     * An active request is re-added; otherwise restoreTask looks in the completed and paused maps.
     * Its result is ignored, so true is always returned.
     */
    public synchronized boolean startTask(int taskId) {
        RequestBuilder request = activeTasks.get(taskId);
        if (request != null) {
            addTask(request);
        } else {
            restoreTask(taskId);
        }
        return true;
    }

    /**
     * For the same id, a completed entry takes precedence over a paused one. Returns false when
     * neither map holds the id.
     */
    public boolean restoreTask(int taskId) {
        synchronized(this) {
            RequestBuilder request = completedTasks.get(taskId);
            if (request != null) {
                addTask(request);
                return true;
            }

            request = pausedTasks.get(taskId);
            if (request != null) {
                addTask(request);
                return true;
            }
        }

        return false;
    }

    /**
     * Checks pausedTasks first and returns true whenever a paused request with a task exists, even
     * when isPausedForRetry is false and nothing is prepared. Otherwise a stored task may be
     * wrapped in a new RequestBuilder and prepared, but the method still returns false.
     */
    public synchronized boolean tryRestartCompleted(int taskId) {
        RequestBuilder request = pausedTasks.get(taskId);
        if (request != null) {
            DownloadInfo task = request.getTask();
            if (task != null) {
                if (task.isPausedForRetry()) {
                    prepareTask(request, false);
                }
                return true;
            }
        }
        DownloadInfo task = infoStore.getTask(taskId);
        if (task != null && task.isPausedForRetry()) {
            prepareTask(new RequestBuilder(task), false);
        }
        return false;
    }

    /**
     * Cancels the alarm, lets the subclass cancel, posts TaskDeletedRunnable to the main thread,
     * then removes files and records. On the main thread this removal goes to the shared thread
     * pool, because removeTask touches disk and the database; if no pool exists, it is skipped. On
     * any other thread, removeTask runs inline.
     */
    public void deleteTask(int taskId) {
        DownloadInfo task = infoStore.getTask(taskId);
        if (task != null) {
            cancelAlarm(task);
        }
        onCancelTask(taskId);
        uiHandler.post(new TaskDeletedRunnable(this, taskId));
        if (DownloadUtils.isMainThread()) {
            RemoveTaskRunnable cleanupRunnable = new RemoveTaskRunnable(this, taskId);
            Executor threadPool = DownloadRuntime.getThreadPool();
            if (threadPool != null) {
                threadPool.execute(cleanupRunnable);
            }
        } else {
            removeTask(taskId);
        }
    }

    /**
     * Setting the paused flag makes prepareTask put the request back in activeTasks and call
     * onTaskReady even when canRetry is true.
     */
    public synchronized void setTaskForceRestart(int taskId) {
        RequestBuilder pendingRequest;
        pendingRequest = activeTasks.get(taskId);
        if (pendingRequest != null) {
            DownloadInfo task = pendingRequest.getTask();
            if (task != null) {
                task.setPaused(true);
                addTask(pendingRequest);
            }
        }
    }

    /**
     * Id 0 is never reported. Only the active and completed maps count, so an id held only in
     * pausedTasks returns false.
     */
    public synchronized boolean hasTask(int taskId) {
        return taskId != 0 && ((activeTasks != null && activeTasks.get(taskId) != null)
                || (completedTasks != null && completedTasks.get(taskId) != null));
    }

    /**
     * Only the main listener is cleared, so events still reach the backup listener while
     * isDownloading holds.
     */
    public synchronized void suspendTask(int taskId) {
        RequestBuilder request = activeTasks.get(taskId);
        if (request != null) {
            request.clearMainListener();
        }
    }

    /**
     * Only the backup listener is cleared; the main listener keeps receiving events.
     */
    public synchronized void unsuspendTask(int taskId) {
        RequestBuilder request = activeTasks.get(taskId);
        if (request != null) {
            request.clearBackupListener();
        }
    }
}
