/*
 * Two callbacks that a remote process can invoke, each naming its listener by a callback string;
 * both may throw RemoteException because the calls cross processes through ListenerManagerBinder.
 */
package com.bd.sdk.opensdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener callbacks that the SDK's screens send to the app's process in multi-process mode.
 */
public interface IListenerManager extends IInterface {

    void executeAppDownloadCallback(String callback, long totalBytes, long currentBytes,
                                    String fileName, String appName) throws RemoteException;

    void executeRewardVideoCallback(String callback, boolean verified, int amount, String name) throws RemoteException;
}
