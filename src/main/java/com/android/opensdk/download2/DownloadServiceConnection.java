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
import com.ss.android.socialbase.downloader.file.d;

public class DownloadServiceConnection extends BaseServiceDelegate implements ServiceConnection {
    private static final String TAG = "";

    private IDownloadService service;
    private int pendingTaskId = -1;

    private IServiceCallback listener;

    @Override
    public IBinder onBind(Intent intent) {
        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode(""));
        return new TaskManagerProxy();
    }

    @Override
    public void sendTaskId(int taskId) {
        IDownloadService current = service;
        if (current == null) {
            pendingTaskId = taskId;
            bindService(DownloadRuntime.getAppContext(), this);
            return;
        }
        try {
            current.sendTaskId(taskId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearService(ComponentName name) {
        service = null;
        IServiceCallback callback = listener;
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void bindService(Context context, ServiceConnection connection) {
        try {
            com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode(""));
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
    public void setListener(IServiceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void sendTask(d builder) {
        if (builder == null) {
            return;
        }
        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode("")+(service==null));
        if (service == null) {
            addTask(builder);
            bindService(DownloadRuntime.getAppContext(), this);
            return;
        }

        if (tasks.get(builder.k()) != null) {
            synchronized (tasks) {
                if (tasks.get(builder.k()) != null) {
                    tasks.remove(builder.k());
                }
            }
        }

        try {
            service.enqueueTask(com.ss.android.socialbase.downloader.i.c.a(builder));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        synchronized (tasks) {
            SparseArray<d> tasksTemp = tasks.clone();
            tasks.clear();

            DownloadTaskManager taskManagers = DownloadRuntime.getConnectionPool();
            if (taskManagers == null) {
                return;
            }
            for (int i = 0; i < tasksTemp.size(); i++) {
                d task = tasksTemp.get(tasksTemp.keyAt(i));
                if (task == null) {
                    continue;
                }
                try {
                    service.enqueueTask(com.ss.android.socialbase.downloader.i.c.a(builder));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void ensureConnected() {
        if (service == null) {
            bindService(DownloadRuntime.getAppContext(), this);
        }
    }


    @Override
    public void onTaskUpdate(d task) {
        if (task == null) {
            return;
        }

        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode("")+(service==null));

        DownloadTaskManager taskManagers = DownloadRuntime.getConnectionPool();
        if (taskManagers != null) {
            taskManagers.addTask(task);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode(""));
        service = DownloadServiceStub.asInterface(binder);

        IServiceCallback callback = listener;
        if (callback != null) {
            callback.onConnected(binder);
        }
        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode("")+(service!=null)+StringDecoder.decode("")+tasks.size());
        IDownloadService current = service;
        if (current != null) {
            isForeground = true;
            if (pendingTaskId != -1) {
                try {
                    current.sendTaskId(pendingTaskId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            synchronized ( tasks) {
                if (service != null) {
                    SparseArray<d> tasksTemp = tasks.clone();
                    tasks.clear();
                    for (int i = 0; i < tasksTemp.size(); i++) {
                        d task = tasksTemp.get(tasksTemp.keyAt(i));
                        if (task != null) {
                            try {
                                service.enqueueTask(com.ss.android.socialbase.downloader.i.c.a(task));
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
        com.ss.android.socialbase.downloader.e.a.b(TAG,StringDecoder.decode(""));
        clearService(name);
    }
}
