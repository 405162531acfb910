/*
 * Defines a Binder interface with one call that sends a byte total to another process and gets an
 * int count back. Stub.asInterface returns the local object for an in-process binder, or wraps a
 * remote one in Proxy. Proxy writes the token and the long. onTransact reads them, calls the
 * implementation and writes the int back.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.landarix.feiji.StringDecoder;

public interface ITaskStatusService extends IInterface {

    public int getChunkCount(long totalBytes) throws RemoteException;

    public abstract class Stub extends Binder implements ITaskStatusService {

        /**
         * Must match across processes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR;
        public static final int TRANSACTION_getChunkCount = 1;

        static {
            DESCRIPTOR = StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaAVs9XFELSBQXUVxQMUJeC0UUAFEAGjpQQAJEEUp9MVwrW1skRAElXRZYHVRcBF8ZBUAdRg==");
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITaskStatusService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            if (queried != null && queried instanceof ITaskStatusService) {
                return (ITaskStatusService) queried;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getChunkCount:
                    data.enforceInterface(DESCRIPTOR);
                    int result = getChunkCount(data.readLong());
                    // The no-exception marker is written before the result because Proxy calls
                    // readException before readInt; swapping them would misread the reply.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ITaskStatusService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getChunkCount(long totalBytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(totalBytes);
                    // Synchronous call that returns only after the remote getChunkCount has
                    // replied; a failed binder transaction surfaces here as RemoteException.
                    remote.transact(Stub.TRANSACTION_getChunkCount, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
