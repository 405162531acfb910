/*
 * Implements IDownloadManager by routing each call to a bound IDownloadService when one exists.
 * While none is bound, a call goes to a LocalDownloadManager or returns a default or does nothing,
 * depending on the method. The constructor registers the proxy as callback of the runtime's
 * alternate ServiceDelegate, whose connect and disconnect callbacks set and clear remoteService.
 * Task submission, removal, reconnect and log level always go to that delegate. A RemoteException
 * is printed, and the method then returns 0, false or null, or simply returns.
 */
package com.android.opensdk.download2;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.opensdk.download.service.AlternateDownloadService;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadServiceStub;
import com.android.opensdk.download.service.IDownloadManager;
import com.android.opensdk.download.service.IDownloadService;
import com.android.opensdk.download.service.IServiceCallback;
import com.android.opensdk.download.service.ServiceDelegate;

import java.util.List;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.util.DownloaderAdapters;

/**
 * Forwards calls to the bound remote service, or to a local manager while no service is bound.
 */
public class DownloadServiceProxy implements IDownloadManager, IServiceCallback {

    private static final String TAG = "aa";
    /**
     * Receives this proxy as its service callback in the constructor and also takes task
     * submission, removal, reconnect and log-level calls.
     */
    private final ServiceDelegate<AlternateDownloadService> serviceDelegate;
    /**
     * Volatile so that a value written by the connection callbacks is seen by calls on other
     * threads.
     */
    private volatile IDownloadService remoteService;
    private IDownloadManager localManager;

    public DownloadServiceProxy() {
        // The no-argument LocalDownloadManager uses the runtime's default delegate, not the
        // alternate one this proxy holds.
        localManager = new LocalDownloadManager();
        // The proxy always uses the alternate service delegate. Registering itself as the callback
        // is what makes remoteService follow the binding.
        serviceDelegate = DownloadRuntime.getAlternateServiceDelegate();
        serviceDelegate.setServiceCallback(this);
    }

    @Override
    public void onServiceConnected(IBinder binder) {
        // Wraps the binder through the stub's asInterface; from here on, routed calls cross this
        // binder.
        remoteService = DownloadServiceStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected() {
        // Clearing the field sends later calls back to the local manager or to defaults.
        remoteService = null;
    }

    @Override
    public boolean clearIfNeeded(DownloadInfo downloadInfo) {
        // Unbound, the local manager checks the info and may clear the download. Bound, the info
        // goes to saveTask and false is returned whether or not that call succeeds.
        if (remoteService == null) {
            return localManager.clearIfNeeded(downloadInfo);
        }
        try {
            remoteService.saveTask(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void pauseAll() {
    	 // pauseAll has no local fallback, so it does nothing while unbound.
    	 if (remoteService == null) {
             return;
         }
        try {
        	remoteService.pauseAllTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause(int id) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.pauseDownload(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void startForeground(int id, Notification notification) {
        // The local manager forwards to its own delegate's startForeground; bound, the id and
        // notification go to showNotification.
        if (remoteService == null) {
            localManager.startForeground(id, notification);
            return;
        }
        try {
        	remoteService.showNotification(id, notification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The id is derived by the runtime helper without the service. A url and save dir pair
	 * therefore gives the same id whether bound or not.
	 */
	@Override
    public int getDownloadId(String url, String saveDir) {
		return DownloadRuntime.getDownloadId(url, saveDir);
	}

    @Override
    public void cancel(int id) {
        if (remoteService == null) {
            localManager.cancel(id);
            return;
        }
        try {
        	remoteService.cancelDownload(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void restart(int id) {
		if (remoteService == null) {
			return;
		}
        try {
        	// Bound, the id goes to setMaxConcurrent; unbound, restart does nothing.
        	remoteService.setMaxConcurrent(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void resume(int id) {
		if (remoteService == null) {
			return;
		}
        try {
        	remoteService.resumeDownload(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

    @Override
    public long getCurrentBytes(int id) {
        if (remoteService == null) {
            // Unbound returns 0 without asking the local manager, so 0 covers both an unknown
            // count and nothing downloaded.
            return 0L;
        }
        try {
        	return remoteService.getDownloadedBytes(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    @Override
    public int getStatus(int id) {
        if (remoteService == null) {
            // 0 is also what the local manager reports for an id with no task info.
            return 0;
        }
        try {
        	return remoteService.getTaskStatus(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void releaseTask(int id) {
        if (remoteService == null) {
            return;
        }
        try {
        	// Bound, the id goes to setRetryLimit; unbound, nothing happens.
        	remoteService.setRetryLimit(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canResume(int id) {
        if (remoteService == null) {
            return false;
        }
        try {
        	// Bound, the answer is isTaskRunning's; unbound or on failure it is false.
        	return remoteService.isTaskRunning(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void clearDownload(int id) {
        if (remoteService == null) {
            localManager.clearDownload(id);
            return;
        }
        try {
        	// Bound, the remote deleteTask is called; unbound, the local manager deletes the task
        	// through its task manager.
        	remoteService.deleteTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retry(int id) {
        if (remoteService == null) {
            localManager.retry(id);
            return;
        }
        try {
            // Bound, the id goes to setPriority; unbound, the local manager's retry restores the
            // task.
            remoteService.setPriority(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasTask(int id) {
        if (remoteService == null) {
            return false;
        }
        try {
            // Bound, the answer is isDownloadComplete's; unbound, false is returned without a
            // local lookup.
            return remoteService.isDownloadComplete(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Task registration goes through the service delegate, not the remote service, so it works
     * bound or unbound. A null task is ignored.
     */
    @Override
    public void removeTask(RequestBuilder task) {
        if (task == null) {
            return;
        }
        if (serviceDelegate != null) {
            // Same mapping as LocalDownloadManager: removeTask reaches the delegate's
            // onTaskUpdate, and submitTask below reaches the delegate's removeTask.
            serviceDelegate.onTaskUpdate(task);
        }
    }

    @Override
    public void submitTask(RequestBuilder task) {
        // Unlike LocalDownloadManager.submitTask, a null task is dropped here before it reaches
        // the delegate.
        if (task == null) {
            return;
        }
        if (serviceDelegate != null) {
            serviceDelegate.removeTask(task);
        }
    }

    @Override
    public void startService() {
        if (serviceDelegate != null) {
            // Any later onServiceConnected callback from the delegate is what sets remoteService.
            serviceDelegate.reconnect();
        }
    }

    @Override
    public DownloadInfo getDownloadInfoByUrl(String url, String chunkName) {
        // Uses the same id derivation as getDownloadId, then takes getDownloadInfo's bound or
        // unbound path.
        return getDownloadInfo(getDownloadId(url, chunkName));
    }

    @Override
    public boolean isReady() {
        if (remoteService == null) {
            return localManager.isReady();
        }
        try {
            // Bound, readiness is hasActiveTasks's answer; unbound, it depends on the local dao.
            return remoteService.hasActiveTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isPrimaryDownloaderSet() {
        return DownloadRuntime.isPrimaryDownloaderSet();
    }

    @Override
    public List<DownloadInfo> getDownloadInfoListByType(String name) {
        if (remoteService == null) {
            return localManager.getDownloadInfoListByType(name);
        }
        try {
            return remoteService.getTasksByName(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A RemoteException yields null rather than an empty list; the same holds for the other
        // list and info getters below.
        return null;
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String name) {
        if (remoteService == null) {
            return localManager.getDownloadInfoList(name);
        }
        try {
            return remoteService.queryTasksByGroup(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void processTasks(List<String> list) {
        if (remoteService == null) {
            localManager.processTasks(list);
            return;
        }
        try {
            // Bound, the whole list goes to deleteTasks; unbound, the local manager pauses by
            // these tags.
            remoteService.deleteTasks(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDownloading(int id) {
    	 if (remoteService == null) {
             return false;
         }
         try {
         	// Bound, the answer is isTaskPaused's; unbound, false is returned without a local
         	// lookup.
         	return remoteService.isTaskPaused(id);
         } catch (RemoteException e) {
             e.printStackTrace();
         }
         return false;
    }

    @Override
    public void updateForeground(boolean background, boolean isOpen) {
        if (remoteService == null) {
            localManager.updateForeground(background, isOpen);
            return;
        }
        try {
            // The remote side only takes the second flag.
            remoteService.setNotificationEnabled(isOpen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfoListByTag(String name) {
        if (remoteService == null) {
            return localManager.getDownloadInfoListByTag(name);
        }
        try {
            return remoteService.getTasksByType(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) {
        if (remoteService == null) {
            return localManager.getDownloadInfo(id);
        }
        try {
            return remoteService.getTaskInfo(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setDownloadListener(int id, DownloadStatusCallback downloadListener) {
        if (remoteService == null) {
            return;
        }
        try {
            // The callback is wrapped by toDispatchingListener with true before it crosses the
            // binder. Unbound, the listener is dropped, not attached locally.
            remoteService.addListener(id, DownloaderAdapters.toDispatchingListener(downloadListener, true));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetTask(int id) {
        if (remoteService == null) {
            return;
        }
        try {
        	// Unbound, resetTask does nothing, although the local manager would unsuspend the
        	// task.
        	remoteService.resetTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The log level goes to the service delegate whether or not a service is bound.
     */
    @Override
    public void setLogLevel(int level) {
        if (serviceDelegate != null) {
            serviceDelegate.setLogLevel(level);
        }
    }

    @Override
    public void deleteRecord(int id) {
        if (remoteService == null) {
            return;
        }
        try {
        	// Bound, the id goes to clearTask; unbound, no dao record is deleted.
        	remoteService.clearTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
