package com.android.opensdk.download2;

import android.app.Notification;
import android.os.RemoteException;

import com.android.opensdk.download.service.DownloadServiceStub;
import com.android.opensdk.download.service.IDownloadManager;
import com.ss.android.socialbase.downloader.ipc.f;
import com.ss.android.socialbase.downloader.file.a;
import com.ss.android.socialbase.downloader.file.c;

import java.util.List;

public class TaskManagerProxy extends DownloadServiceStub {

    private static final String TAG = "y";
    private final IDownloadManager delegate;

    public TaskManagerProxy() {
        this.delegate = new LocalDownloadManager(true);
    }

    @Override
    public int findTaskId(String url, String extension) throws RemoteException {
        return delegate != null ? delegate.findTaskId(url, extension) : 0;
    }

    @Override
    public List<c> findCompletedByUrl(String url) throws RemoteException {
        return delegate != null ? delegate.findCompletedByUrl(url) : null;
    }

    @Override
    public void clearAll() throws RemoteException {
        if (delegate != null) delegate.clearAll();
    }

    @Override
    public void pauseTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.pauseTask(taskId);
    }

    @Override
    public void showNotification(int taskId, Notification notification) throws RemoteException {
        if (delegate != null) delegate.showNotification(taskId, notification);
    }

    @Override
    public void updateTaskInfo(int taskId, f listener) throws RemoteException {
        if (delegate != null) delegate.updateTaskInfo(taskId, com.ss.android.socialbase.downloader.i.c.a(listener));
    }

    @Override
    public void enqueueTask(a service) throws RemoteException {
        if (delegate != null) delegate.enqueueTask(com.ss.android.socialbase.downloader.i.c.a(service));
    }

    @Override
    public void deleteTasksByUrl(List<String> urls) throws RemoteException {
        if (delegate != null) delegate.deleteTasksByUrl(urls);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) throws RemoteException {
        if (delegate != null) delegate.setNotificationEnabled(true, enabled);
    }

    @Override
    public boolean saveTask(c info) throws RemoteException {
        return delegate != null && delegate.saveTask(info);
    }

    @Override
    public c getTaskByName(String name, String url) throws RemoteException {
        return delegate != null ? delegate.getTaskByName(name, url) : null;
    }

    @Override
    public List<c> findInterruptedByUrl(String url) throws RemoteException {
        return delegate != null ? delegate.findInterruptedByUrl(url) : null;
    }

    @Override
    public void removeTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.removeTask(taskId);
    }

    @Override
    public void updateTaskConfig(int taskId, f listener) throws RemoteException {
        if (delegate != null) delegate.updateTaskInfo(taskId, com.ss.android.socialbase.downloader.i.c.a(listener));
    }

    @Override
    public boolean hasPendingWork() throws RemoteException {
        return delegate != null && delegate.hasPendingWork();
    }

    @Override
    public List<c> findPausedByUrl(String url) throws RemoteException {
        return delegate != null ? delegate.findPausedByUrl(url) : null;
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return delegate != null && delegate.isRunning();
    }

    @Override
    public boolean hasTask(int taskId) throws RemoteException {
        return delegate != null && delegate.hasTask(taskId);
    }

    @Override
    public void markTaskWaiting(int taskId) throws RemoteException {
        if (delegate != null) delegate.markTaskWaiting(taskId);
    }

    @Override
    public void markTaskError(int taskId) throws RemoteException {
        if (delegate != null) delegate.markTaskError(taskId);
    }

    @Override
    public long getTaskProgress(int taskId) throws RemoteException {
        return delegate != null ? delegate.getTaskProgress(taskId) : 0;
    }

    @Override
    public int getTaskStatus(int taskId) throws RemoteException {
        return delegate != null ? delegate.getTaskStatus(taskId) : 0;
    }

    @Override
    public boolean stopTask(int taskId) throws RemoteException {
        return delegate != null && delegate.stopTask(taskId);
    }

    @Override
    public c queueTask(int taskId) throws RemoteException {
        return delegate != null ? delegate.queueTask(taskId) : null;
    }

    @Override
    public void resetTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.resetTask(taskId);
    }

    @Override
    public void onTaskRemoved(int i) throws RemoteException {
        if (delegate != null) delegate.onTaskRemoved(i);
    }

    @Override
    public void resumeTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.resumeTask(taskId);
    }

    @Override
    public void cancelTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.cancelTask(taskId);
    }

    @Override
    public boolean isTaskActive(int taskId) throws RemoteException {
        return delegate != null && delegate.isTaskActive(taskId);
    }

    @Override
    public void sendTaskId(int taskId) throws RemoteException {
        if (delegate != null) delegate.pauseAllSegments(taskId);
    }

    @Override
    public void deleteTaskData(int taskId) throws RemoteException {
        if (delegate != null) delegate.deleteTaskData(taskId);
    }

}
