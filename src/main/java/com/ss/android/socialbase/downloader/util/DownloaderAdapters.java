package com.ss.android.socialbase.downloader.util;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.opensdk.download.service.ChunkCountPolicy;
import com.android.opensdk.download.service.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadService;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.CallbackConfig;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.ipc.IAliveChecker;
import com.ss.android.socialbase.downloader.ipc.IDownloadEventCallback;
import com.ss.android.socialbase.downloader.ipc.IDownloadListener;
import com.ss.android.socialbase.downloader.ipc.ITaskStatusService;
import com.ss.android.socialbase.downloader.ipc.RemoteLongQuery;

public class DownloaderAdapters {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ChunkCountPolicy toLocalChunkCountPolicy(final ITaskStatusService service) {
        if (service == null) return null;
        return new ChunkCountPolicy() {
            @Override
            public int getChunkCount(long totalBytes) {
                try {
                    return service.getChunkCount(totalBytes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    public static RetryDelayPolicy toLocalRetryDelayPolicy(final RemoteLongQuery query) {
        if (query == null) return null;
        return new RetryDelayPolicy() {
            @Override
            public long getRetryDelay(int retryCount, int retryTimes) {
                try {
                    return query.getRetryDelay(retryCount, retryTimes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    public static ITaskStatusService toRemoteChunkCountPolicy(final ChunkCountPolicy policy) {
        if (policy == null) return null;
        return new ITaskStatusService.Stub() {
            @Override
            public int getChunkCount(long totalBytes) {
                return policy.getChunkCount(totalBytes);
            }
        };
    }

    public static IDownloadEventCallback toRemoteEventCallback(final DownloadOptions options) {
        if (options == null) return null;
        return new IDownloadEventCallback.Stub() {
            @Override
            public void onDownloadEvent(DownloadInfo info, DownloadException error, int what) {
                options.handleDownloadEvent(info, error, what);
            }
        };
    }

    public static IAliveChecker toRemoteFlagProvider(final CallbackConfig config) {
        if (config == null) return null;
        return new IAliveChecker.Stub() {
            @Override
            public boolean isAlive() {
                return config.checkAlive();
            }
        };
    }

    // When async is set, every callback is posted to the main thread.
    public static IDownloadListener toDispatchingListener(final DownloadStatusCallback listener, final boolean async) {
        if (listener == null) return null;
        return new IDownloadListener.Stub() {
            @Override
            public void onStart(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(info);
                        }
                    });
                } else {
                    listener.onStart(info);
                }
            }

            @Override
            public void onStartWithInfo(final DownloadInfo info, final DownloadException e) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStartFailed(info, e);
                        }
                    });
                } else {
                    listener.onStartFailed(info, e);
                }
            }

            @Override
            public void onPause(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPause(info);
                        }
                    });
                } else {
                    listener.onPause(info);
                }
            }

            @Override
            public void onPauseWithInfo(final DownloadInfo info, final DownloadException e) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPauseFailed(info, e);
                        }
                    });
                } else {
                    listener.onPauseFailed(info, e);
                }
            }

            @Override
            public void onCancel(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel(info);
                        }
                    });
                } else {
                    listener.onCancel(info);
                }
            }

            @Override
            public void onCancelWithInfo(final DownloadInfo info, final DownloadException e) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelFailed(info, e);
                        }
                    });
                } else {
                    listener.onCancelFailed(info, e);
                }
            }

            @Override
            public void onSuccess(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(info);
                        }
                    });
                } else {
                    listener.onSuccess(info);
                }
            }

            @Override
            public void onFailed(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRetry(info);
                        }
                    });
                } else {
                    listener.onRetry(info);
                }
            }

            @Override
            public void onRetry(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepare(info);
                        }
                    });
                } else {
                    listener.onPrepare(info);
                }
            }

            @Override
            public void onProgress(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(info);
                        }
                    });
                } else {
                    listener.onProgress(info);
                }
            }

            @Override
            public void onComplete(final DownloadInfo info) {
                if (async) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(info);
                        }
                    });
                } else {
                    listener.onFinish(info);
                }
            }
        };
    }

    public static DownloadOptions toLocalEventCallback(final IDownloadEventCallback callback) {
        if (callback == null) return null;
        return new DownloadOptions() {
            @Override
            public void handleDownloadEvent(DownloadInfo info, DownloadException error, int what) {
                if (info == null) return;
                try {
                    callback.onDownloadEvent(info, error, what);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static CallbackConfig toLocalFlagProvider(final IAliveChecker checker) {
        if (checker == null) return null;
        return new CallbackConfig() {
            @Override
            public boolean checkAlive() {
                try {
                    return checker.isAlive();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    public static DownloadStatusCallback toLocalListener(final IDownloadListener listener) {
        if (listener == null) return null;
        return new DownloadStatusCallback() {

            @Override
            public void onStart(DownloadInfo info) {
                try {
                    listener.onStart(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartFailed(DownloadInfo info, DownloadException error) {
                try {
                    listener.onStartWithInfo(info, error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause(DownloadInfo info) {
                try {
                    listener.onPause(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPauseFailed(DownloadInfo info, DownloadException error) {
                try {
                    listener.onPauseWithInfo(info, error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
                try {
                    listener.onCancel(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelFailed(DownloadInfo info, DownloadException error) {
                try {
                    listener.onCancelWithInfo(info, error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                try {
                    listener.onSuccess(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo info) {
                try {
                    listener.onFailed(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPrepare(DownloadInfo info) {
                try {
                    listener.onRetry(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo info) {
                try {
                    listener.onProgress(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(DownloadInfo info) {
                try {
                    listener.onComplete(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static RemoteLongQuery toRemoteRetryDelayPolicy(final RetryDelayPolicy policy) {
        if (policy == null) return null;
        return new RemoteLongQuery.RemoteLongQueryStub() {
            @Override
            public long getRetryDelay(int retryCount, int retryTimes) {
                return policy.getRetryDelay(retryCount, retryTimes);
            }
        };
    }

    public static DownloadService toLocalTaskWrapper(final RequestBuilder request) {
        if (request == null) return null;
        return new DownloadService.DownloadServiceStub() {

            @Override
            public DownloadInfo getTaskInfo() {
                return request.getTask();
            }

            @Override
            public ITaskStatusService getChunkCountPolicy() {
                return toRemoteChunkCountPolicy(request.getChunkCountPolicy());
            }

            @Override
            public IDownloadListener getMainListener() {
                return toDispatchingListener(request.getMainListener(), true);
            }

            @Override
            public IDownloadListener getSecondaryListener() {
                return toDispatchingListener(request.getSecondaryListener(), false);
            }

            @Override
            public IDownloadListener getBackupListener() {
                return toDispatchingListener(request.getBackupListener(), true);
            }

            @Override
            public IAliveChecker getMonitor() {
                return toRemoteFlagProvider(request.getCallbackConfig());
            }

            @Override
            public IDownloadEventCallback getEventCallback() {
                return toRemoteEventCallback(request.getOptions());
            }

            @Override
            public RemoteLongQuery getRetryDelayPolicy() {
                return toRemoteRetryDelayPolicy(request.getRetryDelayPolicy());
            }
        };
    }

    public static RequestBuilder toRemoteTaskWrapper(final DownloadService service) {
        if (service == null) return null;
        try {
            RequestBuilder request = new RequestBuilder(service.getTaskInfo());
            request.setChunkCountPolicy(toLocalChunkCountPolicy(service.getChunkCountPolicy()))
                    .setMainListener(toLocalListener(service.getMainListener()))
                    .setSecondaryListener(toLocalListener(service.getSecondaryListener()))
                    .setBackupListener(toLocalListener(service.getBackupListener()))
                    .setCallbackConfig(toLocalFlagProvider(service.getMonitor()))
                    .setOptions(toLocalEventCallback(service.getEventCallback()))
                    .setRetryDelayPolicy(toLocalRetryDelayPolicy(service.getRetryDelayPolicy()));
            return request;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
