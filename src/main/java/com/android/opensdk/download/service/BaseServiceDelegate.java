/*
 * Base service delegate that holds a foreground flag, a weak reference to the hosting Service, and
 * a cache of download requests keyed by download id. While the flag is false, foreground calls are
 * skipped with a debug log, and removeTask caches the request and calls bindService, which does
 * nothing here. While the flag is true, removeTask gives the request to DownloadRuntime's task
 * manager and then flushes the whole cache to it through releaseTasks. Most lifecycle callbacks
 * are empty here, so subclasses can override them.
 */
package com.android.opensdk.download.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import com.android.opensdk.download2.DownloadTaskManager;
import com.landarix.feiji.StringDecoder;

import java.lang.ref.WeakReference;

public abstract class BaseServiceDelegate implements ServiceDelegate {

	private static final String TAG = "";

	/**
	 * Gates startForeground, stopForeground, removeTask and reconnect; release resets it to false.
	 */
	protected boolean isForeground;

	/**
	 * Requests waiting for the task manager, keyed by download id; every put, remove, clear and
	 * copy is done while holding this map's lock.
	 */
	protected final SparseArray<com.ss.android.socialbase.downloader.file.RequestBuilder> tasks = new SparseArray<com.ss.android.socialbase.downloader.file.RequestBuilder>();

	/**
	 * Held weakly, so the delegate does not keep the Service reachable; once the referent is
	 * cleared, the foreground calls do nothing.
	 */
	private WeakReference<Service> service;

	@Override
	public IBinder onBind(Intent intent) {

		// Only logs and returns null, so a client binding through this base delegate gets no
		// binder.
		com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));

		return null;

	}

	@Override
	public void release() {

		isForeground = false;

	}

	@Override
	public void setServiceCallback(IServiceCallback callback) {

	}

	@Override
	public void onStartCommand(Intent intent, int flags, int startId) {

	}

	@Override
	public void setLogLevel(int logLevel) {
		com.ss.android.socialbase.downloader.log.DownloadLogger.setLogLevel(logLevel);
	}

	/**
	 * Null is ignored, and the first request stored for an id wins: a later request with the same
	 * id is dropped, not replaced.
	 */
	public void addTask(com.ss.android.socialbase.downloader.file.RequestBuilder task) {
		if (task == null) {
			return;
		}

		com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode("")
				+ tasks.size() + StringDecoder.decode("") + task.getDownloadId());

		// An unlocked check followed by a locked recheck, so the put happens only if no other
		// thread stored that id in between.
		if (tasks.get(task.getDownloadId()) == null) {
			synchronized (tasks) {
				if (tasks.get(task.getDownloadId()) == null) {
					tasks.put(task.getDownloadId(), task);
				}
			}
		}

		com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode("")
				+ tasks.size());
	}

	@Override
	public void onTaskUpdate(com.ss.android.socialbase.downloader.file.RequestBuilder task) {
	}

	@Override
	public void setService(WeakReference service) {
		this.service = service;
	}

	@Override
	public void startForeground(int id, Notification notification) {
		// While not in foreground the call is only logged, and the Service is never asked to
		// change state.
		if (!isForeground) {
			if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
				com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
			}
			return;
		}
		if (service != null && service.get() != null) {
			service.get().startForeground(id, notification);
		}
	}

	@Override
	public void stopForeground(boolean removeNotification) {
		if (!isForeground) {
			if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
				com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
			}
			return;
		}
		if (service != null && service.get() != null) {
			service.get().stopForeground(removeNotification);
		}
	}

	protected void bindService(Context context, ServiceConnection connection) {
	}

	/**
	 * Hands every cached request to the task manager; if the manager is null it returns with the
	 * cache left intact.
	 */
	protected void releaseTasks() {
		com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode("")
				+ tasks.size());
		synchronized (tasks) {
			DownloadTaskManager pool = DownloadRuntime.getTaskManager();
			if (pool == null) {
				return;
			}
			// Copying and then clearing under the lock empties the cache at once, so the loop
			// works on a snapshot of the requests.
			SparseArray<com.ss.android.socialbase.downloader.file.RequestBuilder> copyTasks = tasks.clone();

			tasks.clear();

			for (int i = 0; i < copyTasks.size(); i++) {
				com.ss.android.socialbase.downloader.file.RequestBuilder task = copyTasks.get(copyTasks.keyAt(i));

				if (task != null) {
					pool.addTask(task);
				}
			}
		}
	}

	@Override
	public void removeTask(com.ss.android.socialbase.downloader.file.RequestBuilder task) {
		if (task == null) {
			return;
		}

		// 服务未在前台时先缓存任务
		if (!isForeground) {
			if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
				com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
			}
			addTask(task);
			// bindService is empty in this class, so the request stays cached until releaseTasks
			// runs.
			bindService(DownloadRuntime.getAppContext(), null);
			return;
		}

		// Drops any cached copy first; otherwise releaseTasks would hand the same request to the
		// manager a second time.
		if (tasks.get(task.getDownloadId()) != null) {
			synchronized (tasks) {
				if (tasks.get(task.getDownloadId()) != null) {
					tasks.remove(task.getDownloadId());
				}
			}
		}

		final DownloadTaskManager pool = DownloadRuntime.getTaskManager();
		if (pool != null) {
			pool.addTask(task);
		}

		releaseTasks();
	}

	@Override
	public void reconnect() {
		// Acts only when not in foreground, by calling bindService; while in foreground this
		// method does nothing.
		if (!isForeground) {
			if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
				com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
			}
			bindService(DownloadRuntime.getAppContext(), null);
			return;
		}
	}
}
