/*
 * Routes download-task operations to one of two IDownloadManager proxies from ServiceProxyFactory,
 * chosen by a boolean. A per-task flag map, filled by saveTaskInfo and enableDownloadFlag, decides
 * which proxy each id-based call reaches; an id with no flag goes to the false proxy. Queries by
 * tag or group ask both proxies and merge their answers by task id. The single instance is created
 * lazily with double-checked locking.
 */
package com.android.opensdk.download.service;

import android.content.Intent;
import android.util.SparseArray;

import com.android.opensdk.download2.DownloadService;
import com.android.opensdk.download2.ServiceProxyFactory;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskCache {
    private static volatile DownloadTaskCache instance;

    /**
     * 任务id 与 是否在后台进程中下载 的映射
     */
    private SparseArray<Boolean> downloadingFlags = new SparseArray<Boolean>();

    /**
     * The field is volatile, so the second null check inside the lock sees an instance built by
     * another thread.
     */
    public static DownloadTaskCache getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskCache.class) {
                if (instance == null) instance = new DownloadTaskCache();
            }
        }
        return instance;
    }

    /**
     * Fills the map with local entries first and background entries second, so when both report
     * the same id the local copy wins. Null entries are skipped. The list comes out in ascending
     * id order, because SparseArray keeps its keys sorted. Example: local [7] and background [7,
     * 3] give [3 from background, 7 from local].
     */
    private List<com.ss.android.socialbase.downloader.file.DownloadInfo> mergeTasks(List<com.ss.android.socialbase.downloader.file.DownloadInfo> local,
            List<com.ss.android.socialbase.downloader.file.DownloadInfo> background,
            SparseArray<com.ss.android.socialbase.downloader.file.DownloadInfo> taskInfoArray) {
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> list = new ArrayList<com.ss.android.socialbase.downloader.file.DownloadInfo>();

        if (local != null) {
            for (com.ss.android.socialbase.downloader.file.DownloadInfo info : local) {
                if (info != null && taskInfoArray.get(info.getDownloadId()) == null) {
                    taskInfoArray.put(info.getDownloadId(), info);
                }
            }
        }

        if (background != null) {
            for (com.ss.android.socialbase.downloader.file.DownloadInfo info : background) {
                if (info != null && taskInfoArray.get(info.getDownloadId()) == null) {
                    taskInfoArray.put(info.getDownloadId(), info);
                }
            }
        }

        for (int i = 0; i < taskInfoArray.size(); i++) {
            int key = taskInfoArray.keyAt(i);
            // get the object by the key.
            com.ss.android.socialbase.downloader.file.DownloadInfo taskInfo = taskInfoArray.get(key);
            list.add(taskInfo);
        }
        return list;
    }


    /**
     * 判断下载任务是否在后台进行下载
     */
    private IDownloadManager resolveStore(com.ss.android.socialbase.downloader.file.RequestBuilder builder) {
        if (builder == null) {
            return null;
        }
        com.ss.android.socialbase.downloader.file.DownloadInfo info = builder.getTask();
        if (info == null) {
            return null;
        }

        // Starts from the task's own background setting, which the process checks below may
        // override.
        boolean enabled = info.isBackgroundProcess();
        // When either process check holds, the task is forced onto the true proxy and
        // DownloadService is started with the task id as an extra.
        if (com.ss.android.socialbase.downloader.util.DownloadUtils.isCurrentProcessMain() || !com.ss.android.socialbase.downloader.util.DownloadUtils.isMainProcess()) {
            enabled = true;
            Intent intent = new Intent(DownloadRuntime.getAppContext(), DownloadService.class);
            intent.setAction(StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaFlspW1wISxEBRlxVPUFZCERbNGY9dxtmYzhkOjB9NG0="));
            intent.putExtra(StringDecoder.decode("AlIBFlUtUDFCXgtFFABrG1A="), info.getDownloadId());
            DownloadRuntime.getAppContext().startService(intent);
        }

        // If the task was already recorded under the other proxy, it is paused there and resumed
        // on the new one. For example, true before and false now means a pause via the true proxy
        // and a resume via the false one. Errors are swallowed so that the submission still goes
        // ahead.
        Boolean enabledBool = downloadingFlags.get(info.getDownloadId());
        if (enabledBool == null) {
            //设置后台下载标志
            downloadingFlags.put(info.getDownloadId(), enabled);
        } else if (enabledBool != enabled) {
            try {
                ServiceProxyFactory.getProxy(enabledBool).pause(info.getDownloadId());
                ServiceProxyFactory.getProxy(enabled).resume(info.getDownloadId());
            } catch (Throwable ignored) {
            }
        }
        // Always overwrites, so the flag follows the latest submission.
        downloadingFlags.put(info.getDownloadId(), enabled);

        return ServiceProxyFactory.getProxy(enabled);
    }


    /**
     * A task with no recorded flag, such as one never submitted in this process, maps to the false
     * proxy. The proxy may be null, and every caller then returns early.
     */
    private IDownloadManager storeFor(int taskId) {
        Boolean isRunInAsyncProcess = downloadingFlags.get(taskId);
        return ServiceProxyFactory.getProxy(isRunInAsyncProcess != null && isRunInAsyncProcess);
    }

    /**
     * Delegates to DownloadRuntime.getDownloadId, which returns 0 when no id generator is available.
     */
    public int queryTaskId(String url, String saveDir) {
        return DownloadRuntime.getDownloadId(url, saveDir);
    }

    /**
     * A proxy that is null contributes no tasks. The merge keeps one entry per id.
     */
    public List<com.ss.android.socialbase.downloader.file.DownloadInfo> getTasksByTag(String tag) {
        SparseArray<com.ss.android.socialbase.downloader.file.DownloadInfo> downloadInfoArray = new SparseArray<>();
        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> localTasks = null;
        if (local != null) {
            localTasks = local.getDownloadInfoListByTag(tag);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> backgroundTasks = null;
        if (background != null) {
            backgroundTasks = background.getDownloadInfoListByTag(tag);
        }

        return mergeTasks(localTasks, backgroundTasks, downloadInfoArray);
    }

    public void pauseTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }

        downloadManager.pause(taskId);
    }

    public void setTaskListener(int taskId, com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback listener) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.setDownloadListener(taskId, listener);
    }

    /**
     * resolveStore runs first, so the flag is recorded and any move between proxies is done before
     * the task is submitted.
     */
    public void saveTaskInfo(com.ss.android.socialbase.downloader.file.RequestBuilder builder) {
        IDownloadManager downloadManager = resolveStore(builder);
        if (downloadManager == null) {
            return;
        }
        downloadManager.submitTask(builder);
    }

    /**
     * Sent to both proxies, because tags are not tied to the per-task flag.
     */
    public void removeTasksByTags(List<String> list) {
        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        if (local != null) {
            local.processTasks(list);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        if (background != null) {
            background.processTasks(list);
        }
    }

    /**
     * Returns false for a null info or an unavailable proxy. Otherwise it returns the manager's
     * clearIfNeeded result.
     */
    public boolean updateTask(com.ss.android.socialbase.downloader.file.DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        IDownloadManager downloadManager = storeFor(downloadInfo.getDownloadId());
        if (downloadManager == null) {
            return false;
        }
        return downloadManager.clearIfNeeded(downloadInfo);
    }

    /**
     * The id is derived from url and save dir, then routed like any other id.
     */
    public com.ss.android.socialbase.downloader.file.DownloadInfo findTask(String url, String saveDir) {
        int taskId = queryTaskId(url, saveDir);
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.getDownloadInfo(taskId);
    }

    /**
     * The group string is passed to getDownloadInfoListByType on each proxy and merged like
     * getTasksByTag.
     */
    public List<com.ss.android.socialbase.downloader.file.DownloadInfo> getTasksByGroup(String group) {
        SparseArray<com.ss.android.socialbase.downloader.file.DownloadInfo> downloadInfoArray = new SparseArray<>();

        IDownloadManager local = ServiceProxyFactory.getProxy(false);
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> localTasks = null;
        if (local != null) {
            localTasks = local.getDownloadInfoListByType(group);
        }

        IDownloadManager background = ServiceProxyFactory.getProxy(true);
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> backgroundTasks = null;
        if (background != null) {
            backgroundTasks = background.getDownloadInfoListByType(group);
        }

        return mergeTasks(localTasks, backgroundTasks, downloadInfoArray);
    }

    public void resumeTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.resume(taskId);
    }

    /**
     * Returns false when the routed proxy is unavailable, the same result as a task that is not
     * downloading.
     */
    public boolean isTaskRunning(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return false;
        }

        return downloadManager.isDownloading(taskId);
    }

    public void cancelTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.cancel(taskId);
    }

    public void removeTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.clearDownload(taskId);
    }

    public com.ss.android.socialbase.downloader.file.DownloadInfo getTask(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.getDownloadInfo(taskId);
    }

    /**
     * Like the other id-based calls, this is silently dropped when the routed proxy is null.
     */
    public void markTaskPaused(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return ;
        }
        downloadManager.releaseTask(taskId);
    }

    public void markTaskFailed(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return;
        }
        downloadManager.resetTask(taskId);
    }

    public void markTaskReady(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return ;
        }
        downloadManager.retry(taskId);
    }

    /**
     * Returns the manager's canResume answer for the id, or false when no proxy is available.
     */
    public boolean isTaskPaused(int taskId) {
        IDownloadManager downloadManager = storeFor(taskId);
        if (downloadManager == null) {
            return false;
        }

        return downloadManager.canResume(taskId);
    }

    /**
     * Id 0 is ignored. The flag is stored before the proxy is checked, so later calls for this id
     * go to the true proxy even when that proxy is unavailable now.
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

        manager.startService();
    }
}
