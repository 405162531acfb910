/*
 * Mirrors a Service's entry points (bind, start command, release) so the Service can forward them.
 * It adds the download operations: task updates and removal, foreground control, log level and
 * reconnect. The service is held through a WeakReference set by setService, so the delegate does
 * not keep it alive.
 */
package com.android.opensdk.download.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.file.RequestBuilder;

import java.lang.ref.WeakReference;

/**
 * What a download Service hands its work to: BaseServiceDelegate and its two kinds.
 */
public interface ServiceDelegate<T extends Service> {

    IBinder onBind(Intent intent);

    void release();

    void setServiceCallback(IServiceCallback callback);

    void onStartCommand(Intent intent, int flags, int startId);

    void setLogLevel(int logLevel);

    void onTaskUpdate(RequestBuilder task);

    void setService(WeakReference<T> service);

    void startForeground(int id, Notification notification);

    void stopForeground(boolean removeNotification);

    void removeTask(RequestBuilder task);

    void reconnect();
}
