/*
 * Android Service that forwards start and bind requests to a ServiceDelegate. In onCreate it
 * records the application context, takes the delegate from DownloadRuntime and gives the delegate
 * a weak reference to this service. onDestroy releases the delegate and sets it to null, after
 * which onStartCommand and onBind skip delegation and use their defaults.
 */
package com.android.opensdk.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.landarix.feiji.StringDecoder;

import java.lang.ref.WeakReference;

public class DownloadService extends Service {

	private static final String TAG = "";

	protected ServiceDelegate delegate;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
			com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG,
					StringDecoder.decode(""));
		}

		if (delegate != null) {
			delegate.onStartCommand(intent, flags, startId);
		}

		// START_REDELIVER_INTENT asks the system to restart the service with its last intent if
		// the process is killed before the work finishes.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {

		com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode("") + (delegate != null));
		if (delegate != null) {
			return delegate.onBind(intent);

		}

		// With no delegate, binding yields no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadRuntime.setAppContext(this);
		delegate = DownloadRuntime.getServiceDelegate();

		delegate.setService(new WeakReference<Service>(this));

	}

	@Override
	public void onDestroy() {

		if (com.ss.android.socialbase.downloader.log.DownloadLogger.isDebugEnabled()) {
			com.ss.android.socialbase.downloader.log.DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
		}

		if (delegate != null) {
			delegate.release();
			delegate = null;
		}

		super.onDestroy();
	}

}
