/*
 * Bridges a client to AlternateDownloadService over a bound connection. Calls made before the
 * binder arrives are parked, as one pending task id or as RequestBuilders in the inherited tasks
 * array, and a bind is started. onServiceConnected converts the binder, notifies the listener and
 * replays the parked work. onServiceDisconnected clears the service reference, so the next call
 * takes the rebind path again. The service field is the shared state that decides whether a call
 * goes straight to the remote interface or is queued.
 */
package com.android.opensdk.download2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.opensdk.download.service.AlternateDownloadService;
import com.android.opensdk.download.service.BaseServiceDelegate;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadServiceStub;
import com.android.opensdk.download.service.IDownloadService;
import com.android.opensdk.download.service.IServiceCallback;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.log.DownloadLogger;
import com.ss.android.socialbase.downloader.util.DownloaderAdapters;

public class DownloadServiceConnection extends BaseServiceDelegate implements ServiceConnection {
    private static final String TAG = "";

    private IDownloadService service;
    /**
     * -1 means no id is waiting; only one id is held, so a second call before the connection
     * arrives overwrites the first.
     */
    private int pendingTaskId = -1;

    private IServiceCallback listener;

    @Override
    public IBinder onBind(Intent intent) {
        DownloadLogger.debugTagged(TAG,StringDecoder.decode(""));
        return new TaskManagerProxy();
    }

    /**
     * When bound, forwards the id to the remote stopDownload; otherwise stores it and binds, and
     * onServiceConnected forwards it once the binder arrives.
     */
    public void sendTaskId(int taskId) {
        // Reads the field once into a local, so the check and the call below use the same
        // reference even if the service is cleared in between.
        IDownloadService current = service;
        if (current == null) {
            pendingTaskId = taskId;
            bindService(DownloadRuntime.getAppContext(), this);
            return;
        }
        try {
            current.stopDownload(taskId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling service makes later sendTaskId, removeTask and reconnect calls take their rebind
     * branch.
     */
    public void clearService(ComponentName name) {
        service = null;
        IServiceCallback callback = listener;
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }

    @Override
    public void bindService(Context context, ServiceConnection connection) {
        try {
            DownloadLogger.debugTagged(TAG,StringDecoder.decode(""));
            Intent intent = new Intent(context, AlternateDownloadService.class);
            if (connection != null) {
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setServiceCallback(IServiceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void removeTask(RequestBuilder builder) {
        if (builder == null) {
            return;
        }
        DownloadLogger.debugTagged(TAG,StringDecoder.decode("")+(service==null));
        if (service == null) {
            addTask(builder);
            bindService(DownloadRuntime.getAppContext(), this);
            return;
        }

        // Drops any queued copy of this builder so the flush below does not send it twice; the
        // unlocked check is repeated inside the lock before removing.
        if (tasks.get(builder.getDownloadId()) != null) {
            synchronized (tasks) {
                if (tasks.get(builder.getDownloadId()) != null) {
                    tasks.remove(builder.getDownloadId());
                }
            }
        }

        try {
            service.registerCallback(DownloaderAdapters.toLocalTaskWrapper(builder));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Flushes every still-queued builder and empties the queue; if the runtime task manager is
        // null the queue is left as it is. Clearing inside the lock means each queued builder is
        // sent once even if onServiceConnected flushes at the same time.
        synchronized (tasks) {
            DownloadTaskManager taskManagers = DownloadRuntime.getTaskManager();
            if (taskManagers == null) {
                return;
            }
            SparseArray<RequestBuilder> tasksTemp = tasks.clone();
            tasks.clear();

            for (int i = 0; i < tasksTemp.size(); i++) {
                RequestBuilder task = tasksTemp.get(tasksTemp.keyAt(i));
                if (task == null) {
                    continue;
                }
                try {
                    service.registerCallback(DownloaderAdapters.toLocalTaskWrapper(task));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void reconnect() {
        if (service == null) {
            bindService(DownloadRuntime.getAppContext(), this);
        }
    }


    @Override
    public void onTaskUpdate(RequestBuilder task) {
        if (task == null) {
            return;
        }

        DownloadLogger.debugTagged(TAG,StringDecoder.decode("")+(service==null));

        DownloadTaskManager taskManagers = DownloadRuntime.getTaskManager();
        if (taskManagers != null) {
            taskManagers.addTask(task);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        DownloadLogger.debugTagged(TAG,StringDecoder.decode(""));
        service = DownloadServiceStub.asInterface(binder);

        IServiceCallback callback = listener;
        if (callback != null) {
            callback.onServiceConnected(binder);
        }
        DownloadLogger.debugTagged(TAG,StringDecoder.decode("")+(service!=null)+StringDecoder.decode("")+tasks.size());
        IDownloadService current = service;
        if (current != null) {
            // Set on the inherited flag only when asInterface produced a non-null service.
            isForeground = true;
            if (pendingTaskId != -1) {
                try {
                    current.stopDownload(pendingTaskId);
                    // Reset only after a successful call, so after a RemoteException the id stays
                    // set and is sent again on the next connection.
                    pendingTaskId = -1;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Replays builders queued while disconnected; service is checked again inside the lock
            // in case it was cleared meanwhile.
            synchronized ( tasks) {
                if (service != null) {
                    SparseArray<RequestBuilder> tasksTemp = tasks.clone();
                    tasks.clear();
                    for (int i = 0; i < tasksTemp.size(); i++) {
                        RequestBuilder task = tasksTemp.get(tasksTemp.keyAt(i));
                        if (task != null) {
                            try {
                                service.registerCallback(DownloaderAdapters.toLocalTaskWrapper(task));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DownloadLogger.debugTagged(TAG,StringDecoder.decode(""));
        // clearService also tells the listener that the service is gone.
        clearService(name);
    }
}
