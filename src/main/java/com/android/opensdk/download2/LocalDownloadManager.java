/*
 * Carries out download-manager calls in the current process. Task control and per-task lookups go
 * to the runtime's DownloadTaskManager. Stored lists, readiness, record deletion and byte counts
 * go to DownloadDao. Task submission, removal and foreground changes go to a ServiceDelegate. All
 * three are fetched once in the constructor and kept final. DownloadServiceProxy creates one with
 * the default delegate as its fallback while unbound.
 */
package com.android.opensdk.download2;

import android.app.Notification;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.IDownloadManager;
import com.android.opensdk.download.service.ServiceDelegate;

import java.util.List;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.log.DownloadLogger;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

/**
 * In-process IDownloadManager built on the runtime's task manager, download dao and one of
 * its two service delegates. A call whose backing object is null returns its default or does nothing.
 */
public class LocalDownloadManager implements IDownloadManager {

    /**
     * If the runtime returned null, the methods that use it do nothing or return false, 0 or null.
     */
    private final DownloadTaskManager taskHandler;
    /**
     * Backs readiness, the stored-list queries, record deletion and byte counts; getTask and
     * getSegments are read from it, not from the task manager.
     */
    private final DownloadDao taskDao;
    private final ServiceDelegate serviceDelegate;

    public LocalDownloadManager() {
        this(false);
    }

    /**
     * false selects the service delegate and true the alternate one. The no-argument constructor
     * passes false.
     */
    public LocalDownloadManager(boolean useAlternateDelegate) {
        super();
        taskHandler = DownloadRuntime.getTaskManager();
        taskDao = DownloadRuntime.getDownloadDao();
        serviceDelegate = !useAlternateDelegate ? DownloadRuntime.getServiceDelegate() : DownloadRuntime.getAlternateServiceDelegate();
    }

    @Override
    public boolean clearIfNeeded(DownloadInfo itemInfo) {
        // A null info clears nothing and reports false.
        if (itemInfo == null) {
            return false;
        }
        // Clears the download when the check on its status and paths holds.
        boolean fileMissing = DownloadUtils.isRetryableFileMissing(itemInfo.getStatus(), itemInfo.getSaveDir(), itemInfo.getName());
        // Example: if the check is true for a task, clearDownload deletes that id through the task
        // manager and true is returned. Otherwise nothing changes and false is returned.
        if (fileMissing) {
            this.clearDownload(itemInfo.getDownloadId());
        }
        return fileMissing;
    }

    @Override
    public void pauseAll() {
    	if (taskHandler != null) {
    		// pauseAll maps to restoreTasks, pause to resumeTask and cancel to pauseTask. Of
    		// these, only cancel is reached from the proxy while unbound.
    		taskHandler.restoreTasks();
        }
    }

    @Override
    public void pause(int id) {
        if (taskHandler != null) {
            taskHandler.resumeTask(id);
        }
    }

    @Override
    public void startForeground(int txId, Notification notification) {
        if (serviceDelegate != null) {
            // Uses whichever delegate the constructor chose; through the proxy, this is the
            // default delegate.
            serviceDelegate.startForeground(txId, notification);
        }
    }

    @Override
    public int getDownloadId(String url, String saveDir) {
        // The proxy derives ids the same way, so an id from either manager names the same task.
        return DownloadRuntime.getDownloadId(url, saveDir);
    }

    @Override
    public void cancel(int id) {
        if (taskHandler != null) {
            taskHandler.pauseTask(id);
        }
    }

	@Override
	public void restart(int id) {
		if (taskHandler != null) {
			taskHandler.setTaskForceRestart(id);
        }
	}

	@Override
	public void resume(int id) {
		if (taskHandler != null) {
			taskHandler.startTask(id);
        }
	}

    @Override
    public void releaseTask(int id) {
        if (taskHandler != null) {
            taskHandler.suspendTask(id);
        }
    }

    @Override
    public boolean canResume(int id) {
        if (taskHandler != null) {
            // canResume reports tryRestartCompleted's result; without a task manager it is false.
            return taskHandler.tryRestartCompleted(id);
        }
        return false;
    }

    @Override
    public void clearDownload(int id) {
        if (taskHandler != null) {
            taskHandler.deleteTask(id);
        }
    }

    @Override
    public int getStatus(int id) {
        if (taskHandler == null) {
            // 0 is returned both when there is no task manager and when the id has no task info.
            return 0;
        }
        DownloadInfo taskDetails = taskHandler.getTaskInfo(id);
        if (taskDetails == null) {
            return 0;
        }
        return taskDetails.getStatus();
    }

    @Override
    public void retry(int id) {
        if (taskHandler != null) {
            taskHandler.restoreTask(id);
        }
    }

    @Override
    public boolean hasTask(int id) {
        if (taskHandler != null) {
            return taskHandler.hasTask(id);
        }
        return false;
    }

    @Override
    public void removeTask(RequestBuilder task) {
        if (serviceDelegate != null) {
            // No null check here; a null task is passed to the delegate as is.
            serviceDelegate.onTaskUpdate(task);
        }
    }

    @Override
    public void submitTask(RequestBuilder task) {
        if (serviceDelegate != null) {
            serviceDelegate.removeTask(task);
        }
    }

    @Override
    public void startService() {
    }

    @Override
    public DownloadInfo getDownloadInfoByUrl(String url, String saveDir) {
        // This uses the same id derivation as getDownloadId, so both lookups agree for one url and
        // save dir.
        return getDownloadInfo(DownloadRuntime.getDownloadId(url, saveDir));
    }

    @Override
    public boolean isReady() {
        // Ready only when the dao exists and itself reports ready.
        return taskDao != null && taskDao.isReady();
    }

    @Override
    public boolean isPrimaryDownloaderSet() {
        return DownloadRuntime.isPrimaryDownloaderSet();
    }

    @Override
    public List<DownloadInfo> getDownloadInfoListByType(String chunkName) {
        if (taskDao != null) {
            // The argument is passed as the url of findPausedByUrl; without a dao the result is
            // null.
            return taskDao.findPausedByUrl(chunkName);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String url) {
        if (taskDao != null) {
            return taskDao.findCompletedByUrl(url);
        }
        return null;
    }

    @Override
    public void processTasks(List<String> tasks) {
        if(taskHandler != null) {
            // The whole tag list goes to the task manager in one call.
            taskHandler.pauseByTags(tasks);
        }
    }

    @Override
    public boolean isDownloading(int id) {
        if (taskHandler != null) {
            return taskHandler.canRetry(id);
        }
        return false;
    }

    /**
     * Only the second flag reaches the service delegate, matching what the remote side accepts.
     */
    @Override
    public void updateForeground(boolean background, boolean isOpen) {
        if (serviceDelegate != null) {
            serviceDelegate.stopForeground(isOpen);
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfoListByTag(String tag) {
        if (taskDao != null) {
            return taskDao.findInterruptedByUrl(tag);
        }
        return null;
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) {
        if (taskHandler != null) {
            // May be null for an id the task manager does not know.
            return taskHandler.getTaskInfo(id);
        }
        return null;
    }

    @Override
    public void setDownloadListener(int id, DownloadStatusCallback downloadListener) {
        if (taskHandler != null) {
            taskHandler.setTaskListener(id, downloadListener);
        }
    }

    @Override
    public void resetTask(int id) {
        if (taskHandler != null) {
            taskHandler.unsuspendTask(id);
        }
    }

    /**
     * The level is passed to a static setter, not to the service delegate, so it applies regardless
     * of which service delegate this instance holds.
     */
    @Override
    public void setLogLevel(int level) {
        DownloadLogger.setLogLevel(level);
    }

    @Override
    public void deleteRecord(int id) {
        if (taskDao != null) {
            // Removes the dao record only; the task manager is not told.
            taskDao.deleteTask(id);
        }
    }

    /**
     * Returns the downloaded byte count; for a task split into chunks the chunk
     * lengths are summed, and 0 is returned while not all chunks are known.
     */
    @Override
    public long getCurrentBytes(int downloadId) {
        if (taskDao == null) {
            return 0L;
        }
        DownloadInfo downloadItem = taskDao.getTask(downloadId);
        if (downloadItem == null) {
            return 0L;
        }
        int chunkCount = downloadItem.getChunkCount();
        // For 0 or 1 chunks the segment table is not read; the info's own downloaded byte count is
        // returned.
        if (chunkCount <= 1) {
            return downloadItem.getDownloadedBytes();
        }
        List<DownloadSegment> downloadSegments = taskDao.getSegments(downloadId);
        // Example: with chunkCount 3 and three stored segments, their lengths are summed. With
        // only two stored, the size check fails and 0 is returned.
        if(downloadSegments != null && downloadSegments.size() == chunkCount) {
            return DownloadUtils.sumChunkLengths(downloadSegments);
        }
        return 0L;
    }
}
