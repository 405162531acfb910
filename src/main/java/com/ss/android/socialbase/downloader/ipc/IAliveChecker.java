/*
 * Binder interface with one call, isAlive, that returns a boolean across processes. The Stub
 * answers transaction 1 in the implementing process. The Proxy in the caller sends that code,
 * blocks until the answer arrives and reads the boolean back from an int.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAliveChecker extends IInterface {

    public boolean isAlive() throws RemoteException;

    public abstract class Stub extends Binder implements IAliveChecker {
        private static final String DESCRIPTOR = IAliveChecker.class.getName();
        /**
         * Proxy and Stub share this single code; any other code goes to Binder's default handling.
         */
        static final int TRANSACTION_isAlive = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so isAlive runs without
         * parcelling; a null binder gives null.
         */
        public static IAliveChecker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            if (queried instanceof IAliveChecker) {
                return (IAliveChecker) queried;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isAlive) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isAlive();
                reply.writeNoException();
                // Booleans travel as ints, 1 for true and 0 for false, and the Proxy treats any
                // nonzero value as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IAliveChecker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isAlive, data, reply, 0);
                    // A remote exception is rethrown before the int is read, so a failure never
                    // shows up as false.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
