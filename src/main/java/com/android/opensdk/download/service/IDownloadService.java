/*
 * Lists the 31 calls that the download service answers across processes. Their declaration order
 * matches transaction codes 1 through 31 in DownloadServiceStub, so registerCallback is 1 and
 * resetTask is 31. Each method may throw RemoteException when the call crosses processes and the
 * remote side dies. Results come back as plain values, a flagged DownloadInfo or a typed list.
 */
package com.android.opensdk.download.service;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadService;
import com.ss.android.socialbase.downloader.ipc.IDownloadListener;

import java.util.List;

/**
 * Binder interface of the download service. The transaction code of each call is given in
 * DownloadServiceProxy and dispatched by DownloadServiceStub.
 */
public interface IDownloadService extends IInterface {

    /**
     * The callback crosses processes as a binder and is rebuilt on the service side.
     */
    void registerCallback(DownloadService task) throws RemoteException;

    void pauseDownload(int id) throws RemoteException;

    void cancelDownload(int id) throws RemoteException;

    boolean isTaskRunning(int id) throws RemoteException;

    void resumeDownload(int id) throws RemoteException;

    void deleteTask(int id) throws RemoteException;

    void pauseAllTasks() throws RemoteException;

    long getDownloadedBytes(int id) throws RemoteException;

    int getTaskStatus(int id) throws RemoteException;

    boolean isDownloadComplete(int id) throws RemoteException;

    /**
     * May return null; the stub sends that as a 0 flag with no body.
     */
    DownloadInfo getTaskInfo(int id) throws RemoteException;

    int getDownloadId(String url, String saveDir) throws RemoteException;

    DownloadInfo getDownloadInfo(String url, String saveDir) throws RemoteException;

    List<DownloadInfo> getTasksByName(String name) throws RemoteException;

    List<DownloadInfo> queryTasksByGroup(String groupName) throws RemoteException;

    /**
     * The list travels as a string array list.
     */
    void deleteTasks(List<String> files) throws RemoteException;

    void setMaxConcurrent(int id) throws RemoteException;

    void setPriority(int id) throws RemoteException;

    void setRetryLimit(int id) throws RemoteException;

    void addListener(int id, IDownloadListener listener) throws RemoteException;

    /**
     * info may be null; a flag int before it tells the stub whether a body follows.
     */
    boolean saveTask(DownloadInfo info) throws RemoteException;

    /**
     * notification may be null and is sent with the same leading flag as saveTask.
     */
    void showNotification(int id, Notification notification) throws RemoteException;

    void setNotificationEnabled(boolean enable) throws RemoteException;

    boolean hasActiveTasks() throws RemoteException;

    List<DownloadInfo> getTasksByType(String type) throws RemoteException;

    void clearTask(int id) throws RemoteException;

    void removeListener(int id, IDownloadListener listener) throws RemoteException;

    boolean isTaskPaused(int id) throws RemoteException;

    void stopDownload(int id) throws RemoteException;

    boolean isServiceAlive() throws RemoteException;

    void resetTask(int id) throws RemoteException;
}
