/*
 * Dispatches incoming binder transactions to the abstract IDownloadService methods that a concrete
 * subclass implements. onTransact answers the framework's interface query and passes codes outside
 * 1 to 31 to Binder. It then checks the token, reads the arguments in the order the proxy wrote
 * them and calls the matching method. Results go back through helpers that write the no-exception
 * header before the value: an int for a boolean, a presence flag plus body for one DownloadInfo,
 * or a typed list. asInterface lets callers in the same process skip marshalling.
 */
package com.android.opensdk.download.service;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadService;
import com.ss.android.socialbase.downloader.ipc.IDownloadListener;

import java.util.List;

/**
 * Service side of IDownloadService: reads each call that DownloadServiceProxy writes, by its
 * transaction code, and writes the result back in the same layout.
 */
public abstract class DownloadServiceStub extends Binder implements IDownloadService {

    /** The token DownloadServiceProxy writes first in every call. */
    private static final String DESCRIPTOR = StringDecoder.decode("BEUYSlUcUCxaWQMEGhRRHEc6Xh4UWVsAWFxQMht5I0UCClgdVTp0WQNGJgFGBF09UA==");

    public DownloadServiceStub() {
        // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
        // return it directly when the binder lives in this process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local object when the binder lives in this process, else a proxy that marshals the calls.
     */
    public static IDownloadService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must check the result before
        // use.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // For a binder from another process queryLocalInterface gives null, the instanceof check
        // fails, and a marshalling proxy is built instead.
        if (local instanceof IDownloadService) {
            return (IDownloadService) local;
        }
        return new DownloadServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token to
        // enforce, so it is answered before enforceInterface runs.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Only codes 1 through 31 belong to this interface; anything else goes to Binder's default
        // handling, which also covers the framework's built-in codes.
        if (code < 1 || code > 31) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface reads the token the proxy wrote first and throws SecurityException on a
        // mismatch; it also moves the read position to the first argument.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                // The callback crosses the process boundary as a binder and is wrapped by the
                // library's own asInterface before registration.
                registerCallback(DownloadService.DownloadServiceStub.asInterface(data.readStrongBinder()));
                break;
            case 2:
                pauseDownload(data.readInt());
                break;
            case 3:
                cancelDownload(data.readInt());
                break;
            case 4:
                writeBoolean(reply, isTaskRunning(data.readInt()));
                return true;
            case 5:
                resumeDownload(data.readInt());
                break;
            case 6:
                deleteTask(data.readInt());
                break;
            case 7:
                pauseAllTasks();
                break;
            // Numeric results are written inline; the proxy must read the no-exception header
            // before the long or int that follows.
            case 8: {
                long bytes = getDownloadedBytes(data.readInt());
                reply.writeNoException();
                reply.writeLong(bytes);
                return true;
            }
            case 9: {
                int status = getTaskStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            case 10:
                writeBoolean(reply, isDownloadComplete(data.readInt()));
                return true;
            case 11:
                writeInfo(reply, getTaskInfo(data.readInt()));
                return true;
            case 12: {
                // Java evaluates arguments left to right, so the first string read is the url and
                // the second is the save dir, matching the order the proxy wrote them.
                int id = getDownloadId(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(id);
                return true;
            }
            case 13:
                writeInfo(reply, getDownloadInfo(data.readString(), data.readString()));
                return true;
            case 14:
                writeList(reply, getTasksByName(data.readString()));
                return true;
            case 15:
                writeList(reply, queryTasksByGroup(data.readString()));
                return true;
            case 16:
                deleteTasks(data.createStringArrayList());
                break;
            case 17:
                setMaxConcurrent(data.readInt());
                break;
            case 18:
                setPriority(data.readInt());
                break;
            case 19:
                setRetryLimit(data.readInt());
                break;
            case 20: {
                int id = data.readInt();
                addListener(id, IDownloadListener.Stub.asInterface(data.readStrongBinder()));
                break;
            }
            case 21:
                // A leading int flags whether a DownloadInfo follows: nonzero means CREATOR reads
                // the body, zero passes null to saveTask.
                writeBoolean(reply, saveTask(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null));
                return true;
            case 22: {
                int id = data.readInt();
                showNotification(id, data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
                return true;
            }
            case 23:
                setNotificationEnabled(data.readInt() != 0);
                return true;
            case 24:
                writeBoolean(reply, hasActiveTasks());
                return true;
            case 25:
                writeList(reply, getTasksByType(data.readString()));
                return true;
            case 26:
                clearTask(data.readInt());
                break;
            case 27: {
                int id = data.readInt();
                removeListener(id, IDownloadListener.Stub.asInterface(data.readStrongBinder()));
                break;
            }
            case 28:
                writeBoolean(reply, isTaskPaused(data.readInt()));
                return true;
            case 29:
                stopDownload(data.readInt());
                break;
            case 30:
                writeBoolean(reply, isServiceAlive());
                return true;
            // After the range check only code 31 can reach default, so it maps to resetTask.
            default:
                resetTask(data.readInt());
                break;
        }
        // Void calls break out of the switch to share this empty success reply; calls with results
        // return early after writing their own.
        reply.writeNoException();
        return true;
    }

    /**
     * Booleans travel as an int, 1 or 0, after the no-exception header.
     */
    private static void writeBoolean(Parcel reply, boolean value) {
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
    }

    /**
     * Writes 1 followed by the body, or just 0 for null. This is the same presence-flag layout
     * that case 21 reads, and PARCELABLE_WRITE_RETURN_VALUE marks the body as a return value.
     */
    private static void writeInfo(Parcel reply, DownloadInfo info) {
        reply.writeNoException();
        if (info != null) {
            reply.writeInt(1);
            info.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            reply.writeInt(0);
        }
    }

    /**
     * writeTypedList writes the list size, or -1 for a null list, then each element preceded by
     * its own presence flag.
     */
    private static void writeList(Parcel reply, List<DownloadInfo> list) {
        reply.writeNoException();
        reply.writeTypedList(list);
    }
}
