/*
 * Serves the binder stub interface in-process by forwarding each call to one LocalDownloadManager
 * created in the constructor; DownloadServiceConnection.onBind returns an instance, so clients of
 * that binder reach the local manager. Each method checks for a null delegate and falls back to 0,
 * false, null or doing nothing. Many stub methods forward to a delegate method with another name,
 * so the pairing below is what a call actually does: stopDownload and pauseDownload both pause,
 * setPriority retries and setMaxConcurrent restarts. Listeners and task wrappers pass through
 * DownloaderAdapters before they reach the local side.
 */
package com.android.opensdk.download2;

import android.app.Notification;
import android.os.RemoteException;

import com.android.opensdk.download.service.DownloadServiceStub;
import com.android.opensdk.download.service.IDownloadManager;
import com.ss.android.socialbase.downloader.ipc.IDownloadListener;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.List;
import com.ss.android.socialbase.downloader.util.DownloaderAdapters;

public class TaskManagerProxy extends DownloadServiceStub {

    private static final String TAG = "y";
    private final IDownloadManager delegate;

    public TaskManagerProxy() {
        // onBind creates a new stub each time, so each bind gets its own manager.
        this.delegate = new LocalDownloadManager(true);
    }

    @Override
    public int getDownloadId(String url, String saveDir) throws RemoteException {
        return delegate != null ? delegate.getDownloadId(url, saveDir) : 0;
    }

    @Override
    public List<DownloadInfo> getTasksByName(String url) throws RemoteException {
        return delegate != null ? delegate.getDownloadInfoListByType(url) : null;
    }

    @Override
    public void pauseAllTasks() throws RemoteException {
        if (delegate != null) delegate.pauseAll();
    }

    @Override
    public void pauseDownload(int taskId) throws RemoteException {
        if (delegate != null) delegate.pause(taskId);
    }

    @Override
    public void showNotification(int taskId, Notification notification) throws RemoteException {
        if (delegate != null) delegate.startForeground(taskId, notification);
    }

    @Override
    public void addListener(int taskId, IDownloadListener listener) throws RemoteException {
        // The binder-side listener is wrapped as a local one before it reaches the manager.
        if (delegate != null) delegate.setDownloadListener(taskId, DownloaderAdapters.toLocalListener(listener));
    }

    @Override
    public void registerCallback(com.ss.android.socialbase.downloader.file.DownloadService service) throws RemoteException {
        // Converts the incoming DownloadService back with toRemoteTaskWrapper and passes it to
        // removeTask; this is where DownloadServiceConnection's registerCallback calls land when
        // bound to this stub.
        if (delegate != null) delegate.removeTask(DownloaderAdapters.toRemoteTaskWrapper(service));
    }

    @Override
    public void deleteTasks(List<String> urls) throws RemoteException {
        if (delegate != null) delegate.processTasks(urls);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) throws RemoteException {
        // The first argument is always true; only enabled varies.
        if (delegate != null) delegate.updateForeground(true, enabled);
    }

    @Override
    public boolean saveTask(DownloadInfo info) throws RemoteException {
        // Forwards to clearIfNeeded and returns its result.
        return delegate != null && delegate.clearIfNeeded(info);
    }

    @Override
    public DownloadInfo getDownloadInfo(String name, String url) throws RemoteException {
        return delegate != null ? delegate.getDownloadInfoByUrl(name, url) : null;
    }

    @Override
    public List<DownloadInfo> queryTasksByGroup(String url) throws RemoteException {
        return delegate != null ? delegate.getDownloadInfoList(url) : null;
    }

    @Override
    public void deleteTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.clearDownload(taskId);
    }

    @Override
    public void removeListener(int taskId, IDownloadListener listener) throws RemoteException {
        // Forwards to setDownloadListener, the same delegate call addListener uses.
        if (delegate != null) delegate.setDownloadListener(taskId, DownloaderAdapters.toLocalListener(listener));
    }

    @Override
    public boolean hasActiveTasks() throws RemoteException {
        // Answered by the delegate's isReady.
        return delegate != null && delegate.isReady();
    }

    @Override
    public List<DownloadInfo> getTasksByType(String url) throws RemoteException {
        return delegate != null ? delegate.getDownloadInfoListByTag(url) : null;
    }

    @Override
    public boolean isServiceAlive() throws RemoteException {
        // Answered by isPrimaryDownloaderSet.
        return delegate != null && delegate.isPrimaryDownloaderSet();
    }

    @Override
    public boolean isDownloadComplete(int taskId) throws RemoteException {
        // Answered by hasTask, whether or not the download has finished.
        return delegate != null && delegate.hasTask(taskId);
    }

    @Override
    public void setMaxConcurrent(int taskId) throws RemoteException {
        if (delegate != null) delegate.restart(taskId);
    }

    @Override
    public void setPriority(int taskId) throws RemoteException {
        if (delegate != null) delegate.retry(taskId);
    }

    @Override
    public long getDownloadedBytes(int taskId) throws RemoteException {
        // Returns 0 with no delegate, which looks the same as a task with nothing downloaded.
        return delegate != null ? delegate.getCurrentBytes(taskId) : 0;
    }

    @Override
    public int getTaskStatus(int taskId) throws RemoteException {
        return delegate != null ? delegate.getStatus(taskId) : 0;
    }

    @Override
    public boolean isTaskRunning(int taskId) throws RemoteException {
        // Answered by canResume.
        return delegate != null && delegate.canResume(taskId);
    }

    @Override
    public DownloadInfo getTaskInfo(int taskId) throws RemoteException {
        return delegate != null ? delegate.getDownloadInfo(taskId) : null;
    }

    @Override
    public void resetTask(int taskId) throws RemoteException {
        if (delegate != null) delegate.resetTask(taskId);
    }

    @Override
    public void setRetryLimit(int i) throws RemoteException {
        // The argument is used as a task id for releaseTask.
        if (delegate != null) delegate.releaseTask(i);
    }

    @Override
    public void resumeDownload(int taskId) throws RemoteException {
        if (delegate != null) delegate.resume(taskId);
    }

    @Override
    public void cancelDownload(int taskId) throws RemoteException {
        if (delegate != null) delegate.cancel(taskId);
    }

    @Override
    public boolean isTaskPaused(int taskId) throws RemoteException {
        // Answered by isDownloading.
        return delegate != null && delegate.isDownloading(taskId);
    }

    @Override
    public void stopDownload(int taskId) throws RemoteException {
        if (delegate != null) delegate.pause(taskId);
    }

    @Override
    public void clearTask(int taskId) throws RemoteException {
        // Forwards to deleteRecord, while deleteTask above forwards to clearDownload.
        if (delegate != null) delegate.deleteRecord(taskId);
    }

}
