/*
 * Binder interface that lets one process fetch a download request's DownloadInfo and its callback
 * objects from another process. The Stub runs in the owning process and answers transactions 1 to
 * 8. The Proxy runs in the caller and turns each getter into a blocking transact with the matching
 * code. Transaction 1 returns the DownloadInfo flattened behind a presence flag, and 2 to 8 each
 * return one strong binder that the Proxy wraps with that interface's asInterface. Stub and Proxy
 * must agree on the codes and on the order each reply is written and read.
 */
package com.ss.android.socialbase.downloader.file;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.ipc.IAliveChecker;
import com.ss.android.socialbase.downloader.ipc.IDownloadEventCallback;
import com.ss.android.socialbase.downloader.ipc.IDownloadListener;
import com.ss.android.socialbase.downloader.ipc.ITaskStatusService;
import com.ss.android.socialbase.downloader.ipc.RemoteLongQuery;

// A RequestBuilder handed across processes: its DownloadInfo and its callbacks as binders.
public interface DownloadService extends IInterface {

    DownloadInfo getTaskInfo() throws RemoteException;

    ITaskStatusService getChunkCountPolicy() throws RemoteException;

    IDownloadListener getMainListener() throws RemoteException;

    IDownloadListener getSecondaryListener() throws RemoteException;

    IDownloadListener getBackupListener() throws RemoteException;

    IAliveChecker getMonitor() throws RemoteException;

    IDownloadEventCallback getEventCallback() throws RemoteException;

    RemoteLongQuery getRetryDelayPolicy() throws RemoteException;

    public abstract class DownloadServiceStub extends Binder implements DownloadService {
        /**
         * The token is the interface's fully qualified name, so both processes must load the
         * interface under the same name or enforceInterface throws.
         */
        private static final String DESCRIPTOR = DownloadService.class.getName();

        public DownloadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, queryLocalInterface returns the stub itself and calls skip
         * parcelling; otherwise a Proxy forwards them, and a null binder gives null.
         */
        public static DownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            if (queried instanceof DownloadService) {
                return (DownloadService) queried;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 8 go to Binder's own handling, which also answers the system's
            // interface-query transactions.
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The info is written behind a 1/0 flag so the Proxy can read a null without parsing a
            // body.
            if (code == 1) {
                DownloadInfo info = getTaskInfo();
                reply.writeNoException();
                reply.writeInt(info != null ? 1 : 0);
                if (info != null) {
                    info.writeToParcel(reply, 0);
                }
                return true;
            }
            IInterface result;
            switch (code) {
                case 2: result = getChunkCountPolicy(); break;
                case 3: result = getMainListener(); break;
                case 4: result = getSecondaryListener(); break;
                case 5: result = getBackupListener(); break;
                case 6: result = getMonitor(); break;
                case 7: result = getEventCallback(); break;
                // Only code 8 can reach default: the range check admits 1 to 8, and code 1 has
                // already returned.
                default: result = getRetryDelayPolicy(); break;
            }
            reply.writeNoException();
            // A null callback travels as a null binder, and asInterface on the Proxy side turns it
            // back into null.
            reply.writeStrongBinder(result != null ? result.asBinder() : null);
            return true;
        }

        static class Proxy implements DownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the interface token and returns the reply unrecycled; the caller owns it
             * and recycles it after reading. readException rethrows a remote exception before any
             * payload is read, and flags 0 make the call block.
             */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private IBinder binder(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DownloadInfo getTaskInfo() throws RemoteException {
                Parcel reply = call(1);
                try {
                    // Follows the stub's write order: the presence int first, then DownloadInfo's
                    // own fields through its CREATOR.
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * If the binder refers to an object in this process, asInterface returns that original
             * object.
             */
            @Override public ITaskStatusService getChunkCountPolicy() throws RemoteException { return ITaskStatusService.Stub.asInterface(binder(2)); }
            @Override public IDownloadListener getMainListener() throws RemoteException { return IDownloadListener.Stub.asInterface(binder(3)); }
            @Override public IDownloadListener getSecondaryListener() throws RemoteException { return IDownloadListener.Stub.asInterface(binder(4)); }
            @Override public IDownloadListener getBackupListener() throws RemoteException { return IDownloadListener.Stub.asInterface(binder(5)); }
            @Override public IAliveChecker getMonitor() throws RemoteException { return IAliveChecker.Stub.asInterface(binder(6)); }
            @Override public IDownloadEventCallback getEventCallback() throws RemoteException { return IDownloadEventCallback.Stub.asInterface(binder(7)); }
            @Override public RemoteLongQuery getRetryDelayPolicy() throws RemoteException { return RemoteLongQuery.RemoteLongQueryStub.asInterface(binder(8)); }
        }
    }
}
