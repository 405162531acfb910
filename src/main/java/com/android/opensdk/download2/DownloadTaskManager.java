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
import com.android.opensdk.download.core.service.DownloadStatusNotifier;
import com.landarix.feiji.StringDecoder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class DownloadTaskManager implements com.ss.android.socialbase.downloader.h.f.a {
    private final SparseArray<com.ss.android.socialbase.downloader.f.d> activeTasks = new SparseArray<>();
    private final SparseArray<com.ss.android.socialbase.downloader.f.d> completedTasks = new SparseArray<>();
    private final SparseArray<com.ss.android.socialbase.downloader.f.d> pausedTasks = new SparseArray<>();
    private final SparseArray<com.ss.android.socialbase.downloader.f.d> failedTasks = new SparseArray<>();
    private final LinkedBlockingDeque<com.ss.android.socialbase.downloader.f.d> waitingTasks = new LinkedBlockingDeque<>();

    protected final com.ss.android.socialbase.downloader.h.f uiHandler = new com.ss.android.socialbase.downloader.h.f(Looper.getMainLooper(), this);
    private final DownloadDao infoStore = DownloadRuntime.getRequestFactory();

    protected DownloadTaskManager() {

    }

    private void dispatchEvent(int eventType, com.ss.android.socialbase.downloader.d.a error, com.ss.android.socialbase.downloader.f.d request) {
        com.ss.android.socialbase.downloader.f.c task = null;
        com.ss.android.socialbase.downloader.c.j mainListener = null;
        com.ss.android.socialbase.downloader.c.j backupListener = null;
        boolean useSpecial = false;

        if (request != null) {
            task = request.a();
            mainListener = request.b();
            backupListener = request.c();
            useSpecial = request.i();
        }

        switch (eventType) {
            case -7:
                if (mainListener != null && mainListener instanceof com.ss.android.socialbase.downloader.c.a) {
                    com.ss.android.socialbase.downloader.c.a loggingListener = (com.ss.android.socialbase.downloader.c.a) mainListener;
                    loggingListener.i(task);
                }
                if (useSpecial && backupListener != null && backupListener instanceof com.ss.android.socialbase.downloader.c.a) {
                    com.ss.android.socialbase.downloader.c.a loggingListener = (com.ss.android.socialbase.downloader.c.a) backupListener;
                    loggingListener.i(task);
                }
                break;
            case -6:
                if (mainListener != null) {
                    mainListener.h(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.h(task);
                }
                break;
            case -5:
            case -2:
                if (mainListener != null) {
                    mainListener.d(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.d(task);
                }
                break;
            case -4:
                if (mainListener != null) {
                    mainListener.f(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.f(task);
                }
                break;
            case -3:
                if (mainListener != null) {
                    mainListener.e(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.e(task);
                }
                break;
            case -1:
                if (mainListener != null) {
                    mainListener.a(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.a(task, error);
                }
                break;
            case 1:
                if (mainListener != null) {
                    mainListener.a(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.a(task);
                }
                break;
            case 2:
                if (mainListener != null) {
                    mainListener.b(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.b(task);
                }
                break;
            case 4:
                if (mainListener != null) {
                    mainListener.c(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.c(task);
                }
                break;
            case 5:
                if (mainListener != null) {
                    mainListener.b(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.b(task, error);
                }
                break;
            case 6:
                if (mainListener != null) {
                    mainListener.g(task);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.g(task);
                }
                break;
            case 7:
                if (mainListener != null) {
                    mainListener.c(task, error);
                }
                if (useSpecial && backupListener != null) {
                    backupListener.c(task, error);
                }
                break;
        }
    }

    private void cancelAlarm(com.ss.android.socialbase.downloader.f.c task) {
        try {
            if (task != null && (task.n() == 7 || task.U() != com.ss.android.socialbase.downloader.a.h.a)) {
                task.a(5);
                task.a(com.ss.android.socialbase.downloader.a.h.a);

                // Cancel the alarm that would restart this task through the service
                AlarmManager alarm = DownloadRuntime.getAlarmManager();
                Intent alarmIntent = new Intent(StringDecoder.decode(""));
                alarmIntent.putExtra(StringDecoder.decode(""), task.d());
                alarmIntent.setClass(DownloadRuntime.getAppContext(), DownloadService.class);
                PendingIntent pending = PendingIntent.getService(DownloadRuntime.getAppContext(), task.d(),
                        alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                alarm.cancel(pending);

                com.ss.android.socialbase.downloader.e.a.b(StringDecoder.decode(""), StringDecoder.decode(""));
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    private void prepareTask(com.ss.android.socialbase.downloader.f.d request, boolean needConnection) {
        if (request == null) {
            return;
        }
        com.ss.android.socialbase.downloader.f.c taskInfo = request.a();
        if (taskInfo != null && !taskInfo.ai()) {
            int taskId = taskInfo.d();
            if (needConnection) {
                cancelAlarm(taskInfo);
            }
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
            if (!canRetry(taskId) || taskInfo.Y()) {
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

    private void scheduleTask(com.ss.android.socialbase.downloader.f.d request) {
        if (request == null) {
            return;
        }
        com.ss.android.socialbase.downloader.f.c taskInfo = request.a();
        if (taskInfo == null) {
            return;
        }
        try {
            synchronized (waitingTasks) {
                if (waitingTasks.isEmpty()) {
                    prepareTask(request, true);
                    waitingTasks.put(request);
                } else if (taskInfo.o() == com.ss.android.socialbase.downloader.a.f.c) {
                    com.ss.android.socialbase.downloader.f.d firstTask = waitingTasks.getFirst();
                    if (firstTask.k() != request.k() || !canRetry(request.k())) {
                        com.ss.android.socialbase.downloader.f.d existingTask;
                        Iterator<com.ss.android.socialbase.downloader.f.d> taskIterator = waitingTasks.iterator();
                        while (taskIterator.hasNext()) {
                            existingTask = taskIterator.next();
                            if (existingTask != null && existingTask.k() == request.k()) {
                                taskIterator.remove();
                                break;
                            }
                        }
                        waitingTasks.put(request);
                        new DownloadStatusNotifier(request, uiHandler).notifyWaiting();
                    }
                } else {
                    com.ss.android.socialbase.downloader.f.d lastTask = waitingTasks.getFirst();
                    if (lastTask.k() != request.k() || !canRetry(request.k())) {
                        resumeTask(lastTask.k());
                        prepareTask(request, true);
                        if (lastTask.k() != request.k()) {
                            waitingTasks.putFirst(request);
                        }
                    }
                }
            }
        } catch (InterruptedException ignored) {

        }
    }

    final synchronized void removeTask(int taskId) {
        com.ss.android.socialbase.downloader.f.c task = infoStore.getInfo(taskId);
        if (task != null) {
            com.ss.android.socialbase.downloader.i.b.a(task);
        }
        try {
            infoStore.removeInfo(taskId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (completedTasks.get(taskId) != null) {
            completedTasks.remove(taskId);
        }
        com.ss.android.socialbase.downloader.f.d existingRequest = activeTasks.get(taskId);
        if (existingRequest != null) {
            onStatusChanged(taskId, -4);
            activeTasks.remove(taskId);
        }
    }

    private void startNextWaiting(int taskId) {
        if (waitingTasks.isEmpty()) return;
        synchronized (waitingTasks) {
            com.ss.android.socialbase.downloader.f.d task = waitingTasks.getFirst();
            if (task != null && task.k() == taskId) {
                waitingTasks.poll();
            }
            if (!waitingTasks.isEmpty()) {
                com.ss.android.socialbase.downloader.f.d nextTask = waitingTasks.getFirst();
                if (nextTask != null) {
                    prepareTask(nextTask, true);
                }
            }
        }
    }

    protected abstract List<Integer> getRestorableIds();

    public synchronized void onStatusChanged(int taskId, int status) {
        switch (status) {
            case -7:
            case -1:
                com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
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
                com.ss.android.socialbase.downloader.f.d pausedRequest = activeTasks.get(taskId);
                if (pausedRequest != null) {
                    if (pausedTasks.get(taskId) == null) {
                        pausedTasks.put(taskId, pausedRequest);
                    }
                    activeTasks.remove(taskId);
                }
                startNextWaiting(taskId);
                break;
            case 8:
                com.ss.android.socialbase.downloader.f.d failedRequest = activeTasks.get(taskId);
                if (failedRequest != null) {
                    if (failedTasks.get(taskId) == null) {
                        failedTasks.put(taskId, failedRequest);
                    }
                }
                startNextWaiting(taskId);
                break;
        }
    }

    public synchronized void setTaskListener(int taskId, com.ss.android.socialbase.downloader.c.j listener) {
        com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
        if (request != null) {
            request.d(listener);
        }
    }

    protected abstract void onTaskReady(int taskId, com.ss.android.socialbase.downloader.f.d builder);

    @Override
    public void a(Message message) {
        int taskId = message.arg1;
        com.ss.android.socialbase.downloader.d.a error = null;
        if (message.obj instanceof Exception) {
            error = (com.ss.android.socialbase.downloader.d.a) message.obj;
        }
        synchronized (DownloadTaskManager.class) {
            com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
            if (request == null) return;
            dispatchEvent(message.what, error, request);
            onStatusChanged(taskId, message.what);
        }
    }

    public void addTask(com.ss.android.socialbase.downloader.f.d request) {
        if (request == null) return;
        com.ss.android.socialbase.downloader.f.c task = request.a();
        if (task == null) return;
        if (task.o() != com.ss.android.socialbase.downloader.a.f.a) {
            scheduleTask(request);
        } else {
            prepareTask(request, true);
        }
    }

    public synchronized void pauseByTags(List<String> tags) {
        try {
            for (int i = 0; i < completedTasks.size(); i++) {
                int key = completedTasks.keyAt(i);
                com.ss.android.socialbase.downloader.f.d request = completedTasks.get(key);
                if (request != null) {
                    com.ss.android.socialbase.downloader.f.c info = request.a();
                    if (info != null && tags.contains(info.Q())) {
                        info.a(true);
                        info.b(true);
                        addTask(request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean canRetry(int taskId);

    public void restoreTasks() {
        List<Integer> taskIds = getRestorableIds();
        if (taskIds == null) return;
        for (Integer taskId : taskIds) {
            resumeTask(taskId);
        }
    }

    protected abstract void onRetryTask(int taskId);

    protected abstract void onCancelTask(int taskId);

    public com.ss.android.socialbase.downloader.f.c getTaskInfo(int taskId) {
        com.ss.android.socialbase.downloader.f.c info = infoStore.getInfo(taskId);
        if (info == null && activeTasks != null) {
            synchronized (activeTasks) {
                com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
                if (request != null) {
                    info = request.a();
                }
            }
        }
        return info;
    }

    public boolean resumeTask(int taskId) {
        com.ss.android.socialbase.downloader.f.c task = infoStore.getInfo(taskId);
        if (task == null) {
            if (canRetry(taskId)) {
                onRetryTask(taskId);
                return true;
            }
            synchronized (activeTasks) {
                com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
                if (request != null) {
                    new DownloadStatusNotifier(request, uiHandler).notifyPaused();
                    return true;
                }
            }
        } else if (task.n() == 1) {
            synchronized (activeTasks) {
                com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
                if (request != null) {
                    new DownloadStatusNotifier(request, uiHandler).notifyPaused();
                    return true;
                }
            }
        } else if (com.ss.android.socialbase.downloader.a.e.b(task.n())) {
            cancelAlarm(task);
            task.a(-2);
            onRetryTask(taskId);
            return true;
        }
        return false;
    }

    public boolean pauseTask(int taskId) {
        synchronized (activeTasks) {
            com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
            if (request != null) {
                new DownloadStatusNotifier(request, uiHandler).notifyCanceled();
            }
        }
        com.ss.android.socialbase.downloader.f.c task = infoStore.getInfo(taskId);
        if (task != null && com.ss.android.socialbase.downloader.a.e.b(task.n())) {
            task.a(-4);
        }
        deleteTask(taskId);
        return true;
    }

    public synchronized boolean startTask(int taskId) {
        com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
        if (request != null) {
            addTask(request);
        } else {
            restoreTask(taskId);
        }
        return true;
    }

    public boolean restoreTask(int taskId) {
        synchronized(this) {
            com.ss.android.socialbase.downloader.f.d request = completedTasks.get(taskId);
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

    public synchronized boolean tryRestartCompleted(int taskId) {
        com.ss.android.socialbase.downloader.f.d request = pausedTasks.get(taskId);
        if (request != null) {
            com.ss.android.socialbase.downloader.f.c task = request.a();
            if (task != null) {
                if (task.X()) {
                    prepareTask(request, false);
                }
                return true;
            }
        }
        com.ss.android.socialbase.downloader.f.c task = infoStore.getInfo(taskId);
        if (task != null && task.X()) {
            prepareTask(new com.ss.android.socialbase.downloader.f.d(task), false);
        }
        return false;
    }

    public void deleteTask(int taskId) {
        com.ss.android.socialbase.downloader.f.c task = infoStore.getInfo(taskId);
        if (task != null) {
            cancelAlarm(task);
        }
        onCancelTask(taskId);
        uiHandler.post(new TaskDeletedRunnable(this, taskId));
        if (com.ss.android.socialbase.downloader.i.b.d()) {
            RemoveTaskRunnable cleanupRunnable = new RemoveTaskRunnable(this, taskId);
            Executor threadPool = DownloadRuntime.getThreadPool();
            if (threadPool != null) {
                threadPool.execute(cleanupRunnable);
            }
        } else {
            removeTask(taskId);
        }
    }

    public synchronized void setTaskForceRestart(int taskId) {
        com.ss.android.socialbase.downloader.f.d pendingRequest;
        pendingRequest = activeTasks.get(taskId);
        if (pendingRequest != null) {
            com.ss.android.socialbase.downloader.f.c task = pendingRequest.a();
            if (task != null) {
                task.e(true);
                addTask(pendingRequest);
            }
        }
    }

    public synchronized boolean hasTask(int taskId) {
        return taskId != 0 && ((activeTasks != null && activeTasks.get(taskId) != null)
                || (completedTasks != null && completedTasks.get(taskId) != null));
    }

    public synchronized void suspendTask(int taskId) {
        com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
        if (request != null) {
            request.l();
        }
    }

    public synchronized void unsuspendTask(int taskId) {
        com.ss.android.socialbase.downloader.f.d request = activeTasks.get(taskId);
        if (request != null) {
            request.m();
        }
    }
}
