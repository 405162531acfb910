package com.android.opensdk.download2;

import android.app.Notification;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.IDownloadManager;
import com.android.opensdk.download.service.ListenerRegistry;

import java.util.List;

/**
 * In-process IDownloadManager built on the runtime's connection pool, request factory and one of
 * its two registries. A call whose backing object is null returns its default or does nothing.
 */
public class LocalDownloadManager implements IDownloadManager {

    private final DownloadTaskManager taskHandler;
    private final DownloadDao taskDao;
    private final ListenerRegistry listeners;

    public LocalDownloadManager() {
        this(false);
    }

    /**
     * false selects the primary registry and true the backup one. The no-argument constructor
     * passes false.
     */
    public LocalDownloadManager(boolean createNewDatabaseInstance) {
        super();
        taskHandler = DownloadRuntime.getConnectionPool();
        taskDao = DownloadRuntime.getRequestFactory();
        listeners = !createNewDatabaseInstance ? DownloadRuntime.getPrimaryDao() : DownloadRuntime.getBackupDao();
    }

    @Override
    public boolean clearIfNeeded(com.ss.android.socialbase.downloader.f.c itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        // Clears the download when the check on its status and paths holds.
        boolean fileMissing = com.ss.android.socialbase.downloader.i.b.a(itemInfo.n(), itemInfo.h(), itemInfo.e());
        // The result tells the caller whether the clear was triggered. A null item returns false
        // and clears nothing.
        if (fileMissing) {
            this.clearDownload(itemInfo.d());
        }
        return fileMissing;
    }

    @Override
    public void pauseAll() {
    	if (taskHandler != null) {
    		taskHandler.pauseAll();
        }
    }

    @Override
    public void pause(int id) {
        if (taskHandler != null) {
            taskHandler.pause(id);
        }
    }

    @Override
    public void startForeground(int txId, Notification notification) {
        if (listeners != null) {
            listeners.startForeground(txId, notification);
        }
    }

    @Override
    public int getDownloadId(String extra, String taskName) {
        return DownloadRuntime.queryPermission(extra, taskName);
    }

    @Override
    public void cancel(int id) {
        if (taskHandler != null) {
            taskHandler.cancel(id);
        }
    }

	@Override
	public void restart(int id) {
		if (taskHandler != null) {
			taskHandler.restart(id);
        }
	}

	@Override
	public void resume(int id) {
		if (taskHandler != null) {
			taskHandler.resume(id);
        }
	}

    @Override
    public void releaseTask(int id) {
        if (taskHandler != null) {
            taskHandler.releaseTask(id);
        }
    }

    @Override
    public boolean canResume(int id) {
        if (taskHandler != null) {
            return taskHandler.canResume(id);
        }
        return false;
    }

    @Override
    public void clearDownload(int id) {
        if (taskHandler != null) {
            taskHandler.clearDownload(id);
        }
    }

    /**
     * 0 is returned both when there is no handler and when the id is unknown. Otherwise the status
     * comes from the stored info.
     */
    @Override
    public int getStatus(int id) {
        if (taskHandler == null) {
            return 0;
        }
        com.ss.android.socialbase.downloader.f.c taskDetails = taskHandler.getDownloadInfo(id);
        if (taskDetails == null) {
            return 0;
        }
        return taskDetails.n();
    }

    @Override
    public void retry(int id) {
        if (taskHandler != null) {
            taskHandler.retry(id);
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
    public void removeTask(com.ss.android.socialbase.downloader.f.d listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void submitTask(com.ss.android.socialbase.downloader.f.d listener) {
        if (listeners != null) {
            listeners.submit(listener);
        }
    }

    /**
     * There is no service to start in-process, so this does nothing.
     */
    @Override
    public void startService() {
    }

    @Override
    public com.ss.android.socialbase.downloader.f.c getDownloadInfoByUrl(String extra, String taskName) {
        // This uses the same id derivation as getDownloadId, so both lookups agree for one url and
        // name.
        return getDownloadInfo(DownloadRuntime.queryPermission(extra, taskName));
    }

    @Override
    public boolean isReady() {
        return taskDao.isReady();
    }

    @Override
    public boolean isPrimaryDownloaderSet() {
        return DownloadRuntime.isPrimaryDownloaderSet();
    }

    @Override
    public List<com.ss.android.socialbase.downloader.f.c> getDownloadInfoListByType(String chunkName) {
        if (taskDao != null) {
            return taskDao.getDownloadInfoListByType(chunkName);
        }
        return null;
    }

    @Override
    public List<com.ss.android.socialbase.downloader.f.c> getDownloadInfoList(String url) {
        if (taskDao != null) {
            taskDao.getDownloadInfoList(url);
        }
        return null;
    }

    @Override
    public void processTasks(List<String> tasks) {
        if(taskHandler != null) {
            taskHandler.processTasks(tasks);
        }
    }

    @Override
    public boolean isDownloading(int id) {
        if (taskHandler != null) {
            return taskHandler.isDownloading(id);
        }
        return false;
    }

    /**
     * Only the second flag reaches the registry, matching what the remote side accepts.
     */
    @Override
    public void updateForeground(boolean z, boolean z2) {
        if (listeners != null) {
            listeners.updateForeground(z2);
        }
    }

    @Override
    public List<com.ss.android.socialbase.downloader.f.c> getDownloadInfoListByTag(String tag) {
        if (taskDao != null) {
            return taskDao.getDownloadInfoListByTag(tag);
        }
        return null;
    }

    @Override
    public com.ss.android.socialbase.downloader.f.c getDownloadInfo(int id) {
        if (taskHandler != null) {
            return taskHandler.getDownloadInfo(id);
        }
        return null;
    }

    @Override
    public void setDownloadListener(int id, com.ss.android.socialbase.downloader.c.j downloadListener) {
        if (taskHandler != null) {
            taskHandler.setDownloadListener(id, downloadListener);
        }
    }

    @Override
    public void resetTask(int id) {
        if (taskHandler != null) {
            taskHandler.resetTask(id);
        }
    }

    /**
     * The level is passed to a static setter, not to the registry, so it applies regardless of
     * which registry this instance holds.
     */
    @Override
    public void setLogLevel(int level) {
        com.ss.android.socialbase.downloader.e.a.a(level);
    }

    @Override
    public void deleteRecord(int id) {
        taskDao.deleteRecord(id);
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
        com.ss.android.socialbase.downloader.f.c downloadItem = taskDao.getDownloadInfo(downloadId);
        if (downloadItem == null) {
            return 0L;
        }
        int chunkCount = downloadItem.av();
        // A count of 0 or 1 means a single stream, so the item's own byte count is used and chunks
        // are not read.
        if (chunkCount <= 1) {
            return downloadItem.H();
        }
        List<com.ss.android.socialbase.downloader.f.b> downloadSegments = taskDao.getChunks(downloadId);
        // For example, with a chunk count of 3 and only 2 chunk rows stored, the result is 0. With
        // all 3 rows present, the helper's total over them is returned.
        if(downloadSegments != null && downloadSegments.size() == chunkCount) {
            return com.ss.android.socialbase.downloader.i.b.a(downloadSegments);
        }
        return 0L;
    }
}
