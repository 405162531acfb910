package com.android.opensdk.download.service;

import android.content.Intent;
import android.util.SparseArray;

import com.android.opensdk.download.core.impl.DownloadService;
import com.android.opensdk.download2.ServiceProxyFactory;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes task operations to one of two managers from ServiceProxyFactory.getProxy: true selects
 * the background one and false the local one. Which one a task uses is remembered per id in
 * downloadingFlags.
 */
public class DownloadTaskCache {
    private static volatile DownloadTaskCache instance;

    /**
     * 任务id 与 是否在后台进程中下载 的映射
     */
    private SparseArray<Boolean> downloadingFlags = new SparseArray<Boolean>();

    /**
     * Lazily creates the shared instance.
     */
    public static DownloadTaskCache getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskCache.class) {
                instance = new DownloadTaskCache();
            }
        }
        return instance;
    }

    /**
     * Merges two task lists keyed by d(). Null lists and null entries are skipped. On a duplicate
     * id the local entry wins, because the first one stored is kept.
     */
    private List<com.ss.android.socialbase.downloader.f.c> mergeTasks(List<com.ss.android.socialbase.downloader.f.c> local,
            List<com.ss.android.socialbase.downloader.f.c> background,
            SparseArray<com.ss.android.socialbase.downloader.f.c> taskInfoArray) {
        List<com.ss.android.socialbase.downloader.f.c> list = new ArrayList<com.ss.android.socialbase.downloader.f.c>();

        if (local != null) {
            for (com.ss.android.socialbase.downloader.f.c info : local) {
                if (info != null && taskInfoArray.get(info.d()) == null) {
                    taskInfoArray.put(info.d(), info);
                }
            }
        }

        if (background != null) {
            for (com.ss.android.socialbase.downloader.f.c info : background) {
                if (info != null && taskInfoArray.get(info.d()) == null) {
                    taskInfoArray.put(info.d(), info);
                }
            }
        }

        // SparseArray keeps its keys sorted, so the result is in ascending id order. Local ids 5
        // and 2 with background ids 2 and 7 give 2 (local), 5, 7.
        for (int i = 0; i < taskInfoArray.size(); i++) {
            int key = taskInfoArray.keyAt(i);
            // get the object by the key.
            com.ss.android.socialbase.downloader.f.c taskInfo = taskInfoArray.get(key);
            list.add(taskInfo);
        }
        return list;
    }


    /**
     * 判断下载任务是否在后台进行下载
     */
    private IDownloadManager resolveStore(com.ss.android.socialbase.downloader.f.d builder) {
        // A null builder or info yields null, so saveTaskInfo then does nothing.
        if (builder == null) {
            return null;
        }
        com.ss.android.socialbase.downloader.f.c info = builder.a();
        if (info == null) {
            return null;
        }

        // Starts from the info's own flag. Either of the two checks below forces the background
        // manager and starts DownloadService for this task id, which needs the app context to be
        // set already.
        boolean enabled = info.D();
        if (com.ss.android.socialbase.downloader.i.b.c() || !com.ss.android.socialbase.downloader.i.b.b()) {
            enabled = true;
            Intent intent = new Intent(DownloadRuntime.getAppContext(), DownloadService.class);
            intent.setAction(StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaFlspW1wISxEBRlxVPUFZCERbNGY9dxtmYzhkOjB9NG0="));
            intent.putExtra(StringDecoder.decode("AlIBFlUtUDFCXgtFFABrG1A="), info.d());
            DownloadRuntime.getAppContext().startService(intent);
        }

        Boolean enabledBool = downloadingFlags.get(info.d());
        if (enabledBool == null) {
            //设置后台下载标志
            downloadingFlags.put(info.d(), enabled);
        } else if (enabledBool != enabled) {
            try {
                ServiceProxyFactory.getProxy(enabledBool).pauseTask(info.d());
                ServiceProxyFactory.getProxy(enabled).startTask(info.d());
            } catch (Throwable ignored) {
            }
        }
        // The new flag is stored even when the switch above threw.
        downloadingFlags.put(info.d(), enabled);

        return ServiceProxyFactory.getProxy(enabled);
    }


    /**
     * Ids never passed through resolveStore or enableDownloadFlag default to the local manager.
     */
    private IDownloadManager storeFor(int taskId) {
        Boolean isRunInAsyncProcess = downloadingFlags.get(taskId);
        IDownloadManager downloadManager = ServiceProxyFactory.getProxy(isRunInAsyncProcess != null && isRunInAsyncProcess);
        return downloadManager;
    }

    /**
     * Delegates to DownloadRuntime.queryPermission, which returns 0 when no checker is available.
     */
    public int queryTaskId(String url, String md5) {
        return DownloadRuntime.queryPermission(url, md5);
    }

    /**
     * Both managers are asked, since a task may live in either. A null manager contributes
     * nothing.
     */
    public List<com.ss.android.socialbase.downloader.f.c> getTasksByTag(String tag) {
        SparseArray<com.ss.android.socialbase.downloader.f.c> downloadInfoArray = new SparseArray<>();
        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        List<com.ss.android.socialbase.downloader.f.c> localTasks = null;
        if (local != null) {
            localTasks = local.getTasksByTag(tag);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        List<com.ss.android.socialbase.downloader.f.c> backgroundTasks = null;
        if (background != null) {
            backgroundTasks = background.getTasksByTag(tag);
        }

        return mergeTasks(localTasks, backgroundTasks, downloadInfoArray);
    }

    public void pauseTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }

        downloadManager.pauseTask(taskId);
    }

    public void setTaskListener(int taskId, com.ss.android.socialbase.downloader.c.j listener) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.setTaskListener(taskId, listener);
    }

    public void saveTaskInfo(com.ss.android.socialbase.downloader.f.d builder) {
        IDownloadManager downloadManager = resolveStore(builder);
        if (downloadManager == null) {
            return;
        }
        downloadManager.saveTaskInfo(builder);
    }

    /**
     * Sent to both managers, since tasks with these tags may live in either.
     */
    public void removeTasksByTags(List<String> list) {
        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        if (local != null) {
            local.removeTasksByTags(list);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        if (background != null) {
            background.removeTasksByTags(list);
        }
    }

    public boolean updateTask(com.ss.android.socialbase.downloader.f.c downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        IDownloadManager downloadManager = storeFor(downloadInfo.d());
        if (downloadManager == null) {
            return false;
        }
        return downloadManager.updateTask(downloadInfo);
    }

    /**
     * The id is derived from url and md5, then routed like any other id.
     */
    public com.ss.android.socialbase.downloader.f.c findTask(String url, String md5) {
        int taskId = queryTaskId(url, md5);
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.getTask(taskId);
    }

    public List<com.ss.android.socialbase.downloader.f.c> getTasksByGroup(String group) {
        SparseArray<com.ss.android.socialbase.downloader.f.c> downloadInfoArray = new SparseArray<>();

        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        List<com.ss.android.socialbase.downloader.f.c> localTasks = null;
        if (local != null) {
            localTasks = local.getTasksByGroup(group);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        List<com.ss.android.socialbase.downloader.f.c> backgroundTasks = null;
        if (background != null) {
            backgroundTasks = background.getTasksByGroup(group);
        }

        return mergeTasks(localTasks, backgroundTasks, downloadInfoArray);
    }

    public void resumeTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.resumeTask(taskId);
    }

    public boolean isTaskRunning(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return false;
        }

        return downloadManager.isTaskRunning(taskId);
    }

    public void cancelTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.cancelTask(taskId);
    }

    public void removeTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.removeTask(taskId);
    }

    public com.ss.android.socialbase.downloader.f.c getTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.getTask(taskId);
    }

    public void markTaskPaused(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return ;
        }
        downloadManager.markTaskPaused(taskId);
    }

    public void markTaskFailed(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.markTaskFailed(taskId);
    }

    public void markTaskReady(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return ;
        }
        downloadManager.markTaskReady(taskId);
    }

    public boolean isTaskPaused(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return false;
        }

        return downloadManager.isTaskPaused(taskId);
    }

    /**
     * Id 0 is ignored. Otherwise the task is pinned to the background manager and that manager is
     * told to sync.
     */
    public void enableDownloadFlag(int taskId) {
        if (taskId == 0) {
            return;
        }

        downloadingFlags.put(taskId, true);

        IDownloadManager manager = ServiceProxyFactory.getProxy(true);
        if (manager == null) {
            return;
        }

        manager.syncTasks();
    }
}
