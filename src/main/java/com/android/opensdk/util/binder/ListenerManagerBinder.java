/*
 * Hand-written AIDL-style marshalling for IListenerManager. Stub is the receiving side: it unpacks
 * a transaction and calls the abstract method. Proxy is the calling side: it packs the arguments
 * into a Parcel and waits for the reply. Both sides must agree on the transaction codes and on the
 * order and type of every field, and changing one side alone corrupts the call.
 */
package com.android.opensdk.util.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bd.sdk.opensdk.IListenerManager;

/**
 * Binder transport of {@link IListenerManager}.
 */
public class ListenerManagerBinder {

    /**
     * Interface token that Proxy writes and Stub checks; both derive it from the class name, so
     * renaming or moving IListenerManager changes it on both sides together.
     */
    static final String DESCRIPTOR = IListenerManager.class.getName();
    /**
     * Codes start at FIRST_CALL_TRANSACTION, the first code available to user-defined binder
     * calls.
     */
    static final int APP_DOWNLOAD = IBinder.FIRST_CALL_TRANSACTION;
    static final int REWARD_VIDEO = IBinder.FIRST_CALL_TRANSACTION + 1;

    public abstract static class Stub extends Binder implements IListenerManager {

        public Stub() {
            // Registers this object so queryLocalInterface in the same process returns it instead
            // of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IListenerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls are direct; otherwise a
            // Proxy sends them across.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IListenerManager) {
                return (IListenerManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case APP_DOWNLOAD:
                    // enforceInterface throws SecurityException when the token doesn't match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy writes them: callback, totalBytes,
                    // currentBytes, fileName, appName.
                    executeAppDownloadCallback(data.readString(), data.readLong(), data.readLong(),
                            data.readString(), data.readString());
                    // Tells the caller's readException that the call succeeded.
                    reply.writeNoException();
                    return true;
                case REWARD_VIDEO:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, 1 for true; any non-zero value reads back as
                    // true.
                    executeRewardVideoCallback(data.readString(), data.readInt() != 0, data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the standard ones and returns
                    // false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    static class Proxy implements IListenerManager {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void executeAppDownloadCallback(String callback, long totalBytes, long currentBytes,
                                               String fileName, String appName) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(callback);
            data.writeLong(totalBytes);
            data.writeLong(currentBytes);
            data.writeString(fileName);
            data.writeString(appName);
            transact(APP_DOWNLOAD, data);
        }

        @Override
        public void executeRewardVideoCallback(String callback, boolean verified, int amount, String name) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(callback);
            data.writeInt(verified ? 1 : 0);
            data.writeInt(amount);
            data.writeString(name);
            transact(REWARD_VIDEO, data);
        }

        private void transact(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                // Flags 0 makes the call synchronous: the caller blocks until the other process
                // has run the callback.
                remote.transact(code, data, reply, 0);
                // Rethrows on this side an exception that the Stub wrote into the reply.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
