/*
 * Lazily creates and caches two process-wide IDownloadManager proxies, one for each value of the
 * async flag, each backed by its own ProxyInvocationHandler. Every caller asking for the same mode
 * therefore shares one delegate.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.IDownloadManager;

import java.lang.reflect.Proxy;

public class ServiceProxyFactory {
    private static volatile IDownloadManager asyncProxy;
    private static volatile IDownloadManager syncProxy;

    /**
     * Double-checked locking: the volatile fields make a proxy published by one thread fully
     * visible to others, and the second null check under the class lock stops two threads from
     * both building one. Both modes share that lock.
     */
    public static IDownloadManager getProxy(boolean async) {
        if (async) {
            if (asyncProxy == null) {
                synchronized (ServiceProxyFactory.class) {
                    if (asyncProxy == null) {
                        asyncProxy = (IDownloadManager) Proxy.newProxyInstance(
                                ServiceProxyFactory.class.getClassLoader(),
                                new Class[]{IDownloadManager.class},
                                new ProxyInvocationHandler(true)
                        );
                    }
                }
            }
            return asyncProxy;
        } else {
            if (syncProxy == null) {
                synchronized (ServiceProxyFactory.class) {
                    if (syncProxy == null) {
                        syncProxy = (IDownloadManager) Proxy.newProxyInstance(
                                ServiceProxyFactory.class.getClassLoader(),
                                new Class[]{IDownloadManager.class},
                                new ProxyInvocationHandler(false)
                        );
                    }
                }
            }
            return syncProxy;
        }
    }
}
