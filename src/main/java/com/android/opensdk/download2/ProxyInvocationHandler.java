/*
 * Forwards every call on a dynamic IDownloadManager proxy to one delegate chosen at construction:
 * a DownloadServiceProxy when async is true, a LocalDownloadManager otherwise.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.IDownloadManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ProxyInvocationHandler implements InvocationHandler {

    private volatile IDownloadManager delegate;

    public ProxyInvocationHandler(boolean async){
        if (!async) {
            delegate = new LocalDownloadManager();
        } else {
            delegate = new DownloadServiceProxy();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return delegate!=null?method.invoke(delegate, args):null;
        } catch (InvocationTargetException e) {
            if (e.getCause()!=null){
                e.getCause().printStackTrace();
            }
            throw e.getCause();
        }
    }
}
