/*
 * Carries a task's lifecycle callbacks across processes through eleven methods, numbered 1 to 11
 * in declaration order. The Proxy in the sending process flattens the DownloadInfo and an optional
 * DownloadException into one parcel and makes a blocking transact with the method's code. The Stub
 * in the listening process rebuilds both and calls the matching method. Every transaction uses the
 * same layout, the info slot then the exception slot, each behind a 1/0 flag. Stub and Proxy must
 * keep the same mapping from code to method.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

// The cross-process form of DownloadStatusCallback (same order of methods).
public interface IDownloadListener extends IInterface {

    void onStart(DownloadInfo info) throws RemoteException;

    void onStartWithInfo(DownloadInfo info, DownloadException e) throws RemoteException;

    void onPause(DownloadInfo info) throws RemoteException;

    void onPauseWithInfo(DownloadInfo info, DownloadException e) throws RemoteException;

    void onCancel(DownloadInfo info) throws RemoteException;

    void onCancelWithInfo(DownloadInfo info, DownloadException e) throws RemoteException;

    void onSuccess(DownloadInfo info) throws RemoteException;

    void onFailed(DownloadInfo info) throws RemoteException;

    void onRetry(DownloadInfo info) throws RemoteException;

    void onProgress(DownloadInfo info) throws RemoteException;

    void onComplete(DownloadInfo info) throws RemoteException;

    public abstract class Stub extends Binder implements IDownloadListener {
        /**
         * The interface's fully qualified name is the token every Proxy call writes and onTransact
         * checks with enforceInterface.
         */
        private static final String DESCRIPTOR = IDownloadListener.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local listener itself when the binder lives in this process, so no
         * parcelling happens; otherwise wraps the binder in a Proxy.
         */
        public static IDownloadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            if (queried instanceof IDownloadListener) {
                return (IDownloadListener) queried;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 11 fall through to Binder's own handling before any interface
            // check.
            if (code < 1 || code > 11) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Both slots are read for every code because the Proxy always writes both; for
            // one-argument methods the exception flag is 0 and e stays null.
            DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
            DownloadException e = data.readInt() != 0 ? DownloadException.CREATOR.createFromParcel(data) : null;
            // Each case must call the method the Proxy sends under that code; default only ever
            // receives 11 after the range check.
            switch (code) {
                case 1: onStart(info); break;
                case 2: onStartWithInfo(info, e); break;
                case 3: onPause(info); break;
                case 4: onPauseWithInfo(info, e); break;
                case 5: onCancel(info); break;
                case 6: onCancelWithInfo(info, e); break;
                case 7: onSuccess(info); break;
                case 8: onFailed(info); break;
                case 9: onRetry(info); break;
                case 10: onProgress(info); break;
                default: onComplete(info); break;
            }
            // The reply holds nothing but the no-exception marker, yet the Proxy still waits for
            // it.
            reply.writeNoException();
            return true;
        }

        static class Proxy implements IDownloadListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes info and then the exception, each after its presence flag, in the order the
             * Stub reads them. Flags 0 make transact wait until the listener method returns, so a
             * slow listener holds up the sender.
             */
            private void call(int code, DownloadInfo info, DownloadException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(info != null ? 1 : 0);
                    if (info != null) {
                        info.writeToParcel(data, 0);
                    }
                    data.writeInt(e != null ? 1 : 0);
                    if (e != null) {
                        e.writeToParcel(data, 0);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Methods without an exception argument pass null, which the Stub reads as a 0 flag.
             */
            @Override public void onStart(DownloadInfo info) throws RemoteException { call(1, info, null); }
            @Override public void onStartWithInfo(DownloadInfo info, DownloadException e) throws RemoteException { call(2, info, e); }
            @Override public void onPause(DownloadInfo info) throws RemoteException { call(3, info, null); }
            @Override public void onPauseWithInfo(DownloadInfo info, DownloadException e) throws RemoteException { call(4, info, e); }
            @Override public void onCancel(DownloadInfo info) throws RemoteException { call(5, info, null); }
            @Override public void onCancelWithInfo(DownloadInfo info, DownloadException e) throws RemoteException { call(6, info, e); }
            @Override public void onSuccess(DownloadInfo info) throws RemoteException { call(7, info, null); }
            @Override public void onFailed(DownloadInfo info) throws RemoteException { call(8, info, null); }
            @Override public void onRetry(DownloadInfo info) throws RemoteException { call(9, info, null); }
            @Override public void onProgress(DownloadInfo info) throws RemoteException { call(10, info, null); }
            @Override public void onComplete(DownloadInfo info) throws RemoteException { call(11, info, null); }
        }
    }
}
