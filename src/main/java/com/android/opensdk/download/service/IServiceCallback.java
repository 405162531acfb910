/*
 * Connect hands over the raw IBinder; disconnect passes nothing.
 */
package com.android.opensdk.download.service;

import android.os.IBinder;

/**
 * Told when the connection to the download service comes and goes.
 */
public interface IServiceCallback {

    void onServiceConnected(IBinder binder);

    void onServiceDisconnected();
}
