/*
 * Defines a Binder interface that carries one download event, with its info, an optional error and
 * an int event code, between processes. Stub is the receiving side. Its asInterface returns the
 * local object when the binder lives in the same process, and otherwise a Proxy that marshals the
 * call. Proxy and onTransact must write and read the parcel in the same order: interface token, a
 * presence flag then the info, a presence flag then the error, then the event code.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

public interface IDownloadEventCallback extends IInterface {

    public void onDownloadEvent(DownloadInfo info, DownloadException error, int event) throws RemoteException;

    public abstract class Stub extends Binder implements IDownloadEventCallback {

        /**
         * Must be identical in both processes; enforceInterface rejects a transaction whose token
         * does not match it.
         */
        private static final String DESCRIPTOR;
        /**
         * Transaction code shared by Proxy and onTransact; changing it on one side only breaks
         * dispatch.
         */
        public static final int TRANSACTION_onDownloadEvent = 1;

        static {
            DESCRIPTOR = StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaAVs9XFELSBQXUVxQMUJeC0UUAFEAGjpQQAJEEUp9NlspW1wISxElXRZYGlBAAkQR");
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queried = obj.queryLocalInterface(DESCRIPTOR);
            // A non-null result means the binder is this process's own Stub, so calls skip
            // parceling entirely.
            if (queried != null && queried instanceof IDownloadEventCallback) {
                return (IDownloadEventCallback) queried;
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
                case TRANSACTION_onDownloadEvent:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info;
                    // A flag of 0 stands for a null argument; any other value means the object
                    // follows in the parcel.
                    if (data.readInt() != 0) {
                        info = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    DownloadException error;
                    if (data.readInt() != 0) {
                        error = DownloadException.CREATOR.createFromParcel(data);
                    } else {
                        error = null;
                    }
                    onDownloadEvent(info, error, data.readInt());
                    reply.writeNoException();
                    return true;
            }
            // Unrecognized codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IDownloadEventCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDownloadEvent(DownloadInfo info, DownloadException error, int event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (error != null) {
                        _data.writeInt(1);
                        error.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(event);
                    // Flags 0 makes the call synchronous, so it blocks until onTransact has run
                    // and replied.
                    remote.transact(Stub.TRANSACTION_onDownloadEvent, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; on success
                    // onTransact wrote the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool and go back to it even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
