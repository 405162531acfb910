/*
 * Forwards each download-service operation to another process through one IBinder, which is stored
 * at construction and never reassigned. Each method obtains a request Parcel, writes an interface
 * token and then its arguments in a fixed order, and calls transact with a transaction code
 * specific to that method. Two-way calls then read any remote exception from a reply Parcel before
 * reading the result. Both Parcels are recycled in a finally block, whether or not the call
 * throws. showNotification and setNotificationEnabled are one-way: they send no reply Parcel and
 * return once the request is handed off.
 */
package com.android.opensdk.download.service;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.landarix.feiji.StringDecoder;

import java.util.List;

/**
 * Client-side Binder proxy: every call is marshalled into a Parcel and sent to the remote service.
 */
class DownloadServiceProxy implements IDownloadService {

    /**
     * The only state in the class: every transact goes through this handle, and asBinder returns
     * it unchanged.
     */
    private IBinder remote;

    /**
     * No null check is made here, so a null handle only fails, with a NullPointerException, on the
     * first remote call.
     */
    DownloadServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }


    @Override
    public void resumeDownload(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // writeInterfaceToken puts the descriptor at the head of the request for the receiving
            // side to check. Every method decodes the same literal, so a change to it must be made
            // in all of them together.
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 5 picks the remote handler. Across this class the codes 1 to 31 each appear
            // exactly once, and each must match the service's numbering, because a wrong code runs
            // a different operation on the same bytes. Flag 0 makes the call block until the reply
            // arrives.
            this.remote.transact(5, _data, _reply, 0);
            // readException rethrows any exception the service wrote into the reply. It must run
            // before any result is read, because that status sits at the front of the reply.
            _reply.readException();
        } finally {
            // Recycling in the finally block returns both Parcels to the pool even when transact
            // or readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void deleteTask(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 6 takes the same single-int layout as resumeDownload; only the transaction code
            // tells the two apart.
            this.remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public long getDownloadedBytes(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            this.remote.transact(8, _data, _reply, 0);
            _reply.readException();
            // The reader must use the type the service wrote: reading an int here would take only
            // 4 of the 8 bytes and misalign anything read afterwards.
            _res = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public int getTaskStatus(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            this.remote.transact(9, _data, _reply, 0);
            _reply.readException();
            // The status comes back as a raw int with no mapping on this side.
            _res = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public boolean isDownloadComplete(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            this.remote.transact(10, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints: 0 is false and any other value is true, so a reply of 2
            // still gives true.
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public com.ss.android.socialbase.downloader.file.DownloadInfo getTaskInfo(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        com.ss.android.socialbase.downloader.file.DownloadInfo _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            this.remote.transact(11, _data, _reply, 0);
            _reply.readException();
            // A presence int comes first. With 0, the method returns null without reading further.
            // With any other value, a DownloadInfo follows and CREATOR rebuilds it from the
            // current reply position.
            if (_reply.readInt() != 0) {
                _res = com.ss.android.socialbase.downloader.file.DownloadInfo.CREATOR.createFromParcel(_reply);
            } else {
                _res = null;
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public int getDownloadId(String url, String saveDir) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // Arguments are read by position on the service side, so url must stay ahead of saveDir.
            // Swapping them would not raise any error.
            _data.writeString(url);
            _data.writeString(saveDir);
            // Code 12 returns an int id that the service works out from the two strings; nothing
            // is computed locally.
            this.remote.transact(12, _data, _reply, 0);
            _reply.readException();
            _res = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;


    }

    @Override
    public com.ss.android.socialbase.downloader.file.DownloadInfo getDownloadInfo(String saveDir, String fileName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // _res starts as null, so a zero presence flag returns null without the else branch that
        // getTaskInfo needs.
        com.ss.android.socialbase.downloader.file.DownloadInfo _res = null;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // Here the directory is written before the file name, and the service reads the two by
            // position in that order.
            _data.writeString(saveDir);
            _data.writeString(fileName);
            this.remote.transact(13, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _res = com.ss.android.socialbase.downloader.file.DownloadInfo.CREATOR.createFromParcel(_reply);
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public List<com.ss.android.socialbase.downloader.file.DownloadInfo> getTasksByName(String name) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeString(name);
            this.remote.transact(14, _data, _reply, 0);
            _reply.readException();
            // createTypedArrayList reads a count and then that many items. A count of -1 gives
            // null rather than an empty list, so callers must handle null.
            _res = _reply.createTypedArrayList(com.ss.android.socialbase.downloader.file.DownloadInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public List<com.ss.android.socialbase.downloader.file.DownloadInfo> queryTasksByGroup(String groupName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeString(groupName);
            this.remote.transact(15, _data, _reply, 0);
            _reply.readException();
            // Same list decoding as getTasksByName, including a possible null result, but under
            // code 15 with a group name as key.
            _res = _reply.createTypedArrayList(com.ss.android.socialbase.downloader.file.DownloadInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public void deleteTasks(List<String> files) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // writeStringList writes a count and then each string; a null list is sent as count
            // -1.
            _data.writeStringList(files);
            this.remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setMaxConcurrent(int maxConcurrent) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // The value is sent as given, with no range check on this side, so any limit is
            // applied only by the service, if at all.
            _data.writeInt(maxConcurrent);
            this.remote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setPriority(int priority) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // Like setMaxConcurrent, this sends one unchecked int; only code 18 separates the two.
            _data.writeInt(priority);
            this.remote.transact(18, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setRetryLimit(int retryLimit) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // One int under code 19, with no local validation.
            _data.writeInt(retryLimit);
            this.remote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addListener(int startId, com.ss.android.socialbase.downloader.ipc.IDownloadListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(startId);
            // The listener crosses the process boundary as its binder, so the service can call
            // back into it. A null listener is sent as a null binder rather than raising an error
            // here.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(20, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean saveTask(com.ss.android.socialbase.downloader.file.DownloadInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // The 1 or 0 marker lets the service tell a missing DownloadInfo from a present one.
            // Flag 0 passed to writeToParcel marks an ordinary argument, not a return value.
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.remote.transact(21, _data, _reply, 0);
            _reply.readException();
            // The service's verdict on storing the task comes back as an int and is converted to a
            // boolean.
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public void showNotification(int startId, Notification builder) throws RemoteException {
        // No reply Parcel is obtained, because a one-way call gets no reply.
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(startId);
            // The Notification uses the same 1 or 0 presence marker as saveTask.
            if (builder != null) {
                _data.writeInt(1);
                builder.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // With FLAG_ONEWAY, transact returns without waiting and no exception from the
            // service's handler reaches this caller. Only failures of the binder transport itself
            // can surface.
            this.remote.transact(22, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void setNotificationEnabled(boolean enable) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // The boolean is encoded as 1 or 0, matching how boolean replies are decoded elsewhere
            // in this class.
            _data.writeInt(enable ? 1 : 0);
            this.remote.transact(23, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public boolean hasActiveTasks() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // Only the token is sent; the answer depends entirely on the service's current state.
            this.remote.transact(24, _data, _reply, 0);
            _reply.readException();
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public List<com.ss.android.socialbase.downloader.file.DownloadInfo> getTasksByType(String type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<com.ss.android.socialbase.downloader.file.DownloadInfo> _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeString(type);
            this.remote.transact(25, _data, _reply, 0);
            _reply.readException();
            // Same nullable list decoding as the other list queries, keyed by a type string under
            // code 25.
            _res = _reply.createTypedArrayList(com.ss.android.socialbase.downloader.file.DownloadInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public void clearTask(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 26 takes the same id-only layout as deleteTask and resetTask, so the code alone
            // chooses the behaviour.
            this.remote.transact(26, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(int startId, com.ss.android.socialbase.downloader.ipc.IDownloadListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(startId);
            // Mirrors addListener's layout of an int followed by a binder, but sends it under code
            // 27.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(27, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void registerCallback(com.ss.android.socialbase.downloader.file.DownloadService cb) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // The callback object is sent as a binder, or as null when none is given, using
            // transaction code 1.
            _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isServiceAlive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // If the service process has died, transact throws a RemoteException rather than
            // returning false, so callers must treat that exception as not alive too.
            this.remote.transact(30, _data, _reply, 0);
            _reply.readException();
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public boolean isTaskRunning(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 4 returns an int that is read as a boolean, like the other yes-or-no queries
            // here.
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public void pauseAllTasks() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            // No arguments follow the token; the request applies to all tasks on the service side.
            this.remote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isTaskPaused(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _res;
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Boolean query under code 28, decoded the same way as isTaskRunning.
            this.remote.transact(28, _data, _reply, 0);
            _reply.readException();
            _res = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _res;
    }

    @Override
    public void stopDownload(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 29 is distinct from pause (2) and cancel (3), although all three send only the
            // id.
            this.remote.transact(29, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void resetTask(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 31 is the highest code used in this class.
            this.remote.transact(31, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }


    @Override
    public void pauseDownload(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // Code 2 blocks until the service replies, so any exception it reports reaches this
            // caller.
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }


    @Override
    public void cancelDownload(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA=="));
            _data.writeInt(id);
            // The id is sent unchecked; whether an unknown id is an error is decided by the
            // service, and readException raises any error it reports.
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
