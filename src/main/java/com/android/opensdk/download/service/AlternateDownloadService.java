/*
 * Behaves like its parent service, but after the parent's onCreate it replaces the delegate with
 * DownloadRuntime's alternate delegate and binds that delegate to itself.
 */
package com.android.opensdk.download.service;

import android.app.Service;

import java.lang.ref.WeakReference;

public class AlternateDownloadService extends DownloadService {

	private static final String TAG = "c";

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadRuntime.setAppContext(this);
		delegate = DownloadRuntime.getAlternateServiceDelegate();
		delegate.setService(new WeakReference<Service>(this));
	}

}
