/*
 * Binder IPC contract for one call, getRetryDelay, which takes two ints and returns a long across
 * a process boundary. The stub is the receiving side: onTransact unpacks transaction code 1 and
 * calls the implementation. Proxy is the calling side: it packs the arguments into a Parcel and
 * sends them through the remote IBinder. asInterface chooses between the two, using a same-process
 * binder directly and wrapping any other. Both sides must write and read the descriptor token and
 * the two ints in the same order.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteLongQuery extends IInterface {

    public long getRetryDelay(int retryCount, int retryTimes) throws RemoteException;

    public abstract class RemoteLongQueryStub extends Binder implements RemoteLongQuery {
        private static final String DESCRIPTOR = RemoteLongQuery.class.getName();
        /**
         * Proxy sends this code and onTransact matches on it, so the two sides must agree on its
         * value.
         */
        static final int TRANSACTION_getRetryDelay = 1;

        public RemoteLongQueryStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteLongQuery asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process, this returns the object that attached
            // DESCRIPTOR in the constructor, so calls skip marshalling entirely.
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            if (queried instanceof RemoteLongQuery) {
                return (RemoteLongQuery) queried;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getRetryDelay) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy wrote them: retryCount first, then
                // retryTimes.
                long result = getRetryDelay(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            // Any other code, including the platform's own, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements RemoteLongQuery {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getRetryDelay(int retryCount, int retryTimes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retryCount);
                    data.writeInt(retryTimes);
                    remote.transact(TRANSACTION_getRetryDelay, data, reply, 0);
                    // Rethrows an exception written by the remote side instead of reading a long
                    // that is not there.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
