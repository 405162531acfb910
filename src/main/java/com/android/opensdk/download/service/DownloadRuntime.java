/*
 * Holds the downloader's process-wide shared services as static fields: the task dao, two service
 * delegates, the id generator, the task manager, the chunk-count and retry policies, the HTTP
 * fetchers, the executors and the application context. applyConfig copies each non-null value from
 * a DownloadConfig, then fills every service still empty with a default and registers a broadcast
 * receiver. Most getters also build the same default lazily under the class lock, so callers work
 * even if applyConfig never ran. fetchResponse and fetchChunkResponse ask a primary fetcher first
 * and may fall back to a backup one. Boot listeners are told of one state and then dropped.
 */
package com.android.opensdk.download.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;

import com.android.opensdk.download2.DownloadServiceConnection;
import com.android.opensdk.download2.DownloadServiceDelegate;
import com.android.opensdk.download.core.impl.DefaultRetryDelayPolicy;
import com.android.opensdk.download2.DownloadTaskManager;
import com.android.opensdk.download2.CachedDownloadDao;
import com.android.opensdk.download2.FileSizeTierCalculator;
import com.android.opensdk.download2.GetFetcher;
import com.android.opensdk.download2.HeadFetcher;
import com.android.opensdk.download2.KeyHasher;
import com.android.opensdk.download2.NetworkChunkCountAdjuster;
import com.android.opensdk.download2.TaskQueue;
import com.landarix.feiji.StringDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadRuntime {

    /**
     * The fields are volatile so that the double-checked creation in the getters hands other
     * threads a fully built object, not a half-initialised one.
     */
    private static volatile DownloadDao downloadDao;
    private static volatile ServiceDelegate serviceDelegate;
    private static volatile ServiceDelegate alternateServiceDelegate;
    private static volatile TaskIdGenerator idGenerator;
    private static volatile DownloadTaskManager taskManager;
    private static volatile ChunkCountPolicy chunkCountPolicy;
    private static volatile TaskStatusListener statusListener;
    private static volatile ChunkCountAdjuster chunkCountAdjuster;
    private static volatile RetryDelayPolicy retryDelayPolicy;
    private static volatile DownloadReceiver networkReceiver;
    private static volatile AlarmManager alarmManager;
    private static volatile Context appContext;
    private static volatile ExecutorService downloadExecutor;
    private static volatile ExecutorService threadPool;

    /**
     * Upper bound for maxThreads: one more than the core count, so 8 cores give 9.
     */
    private static final int defaultThreadCount = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Used as both the core and the maximum size of the default thread pool: 8 cores give 17
     * threads.
     */
    private static final int poolThreadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;

    /**
     * ≤ 0 或 > defaultThreadCount，则 maxThreads = defaultThreadCount
     */
    private static int maxThreads;
    /**
     * applyConfig replaces this default only with sizes above 1024 bytes.
     */
    private static int bufferSize = 8192;

    /**
     * Set only after registration succeeds, so a failed attempt is tried again on the next
     * applyConfig.
     */
    private static boolean receiverRegistered;
    /**
     * notifyListeners empties this list after each notification, so a listener hears of at most
     * one boot state.
     */
    private static volatile List<com.ss.android.socialbase.downloader.ipc.BootListener> listeners = new ArrayList<com.ss.android.socialbase.downloader.ipc.BootListener>();
    /**
     * Recomputed only in setPrimaryDownloader, from whether a primary downloader is stored at that
     * moment. The lazy default in getPrimaryDownloader does not change it.
     */
    private static boolean hasPrimaryDownloader;
    private static volatile com.ss.android.socialbase.downloader.network.ChunkFetcher primaryDownloader;
    private static volatile com.ss.android.socialbase.downloader.network.HeadFetcherFactory primaryDownloadFactory;
    private static volatile com.ss.android.socialbase.downloader.network.ChunkFetcher backupDownloader;
    private static volatile com.ss.android.socialbase.downloader.network.HeadFetcherFactory backupDownloadFactory;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private DownloadRuntime() {
    }

    /**
     * Returns 0 for a null info; otherwise returns getDownloadId for the info's two strings.
     */
    public static int getDownloadId(com.ss.android.socialbase.downloader.file.DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return 0;
        }
        return getDownloadId(downloadInfo.getDownloadUrl(), downloadInfo.getSaveDir());
    }

    /**
     * Returns 0 when no id generator is available; otherwise returns the generator's id for the url
     * and save dir.
     */
    public static int getDownloadId(String url, String saveDir) {
        TaskIdGenerator generator = getIdGenerator();
        if (generator == null) {
            return 0;
        }

        return generator.generateId(url, saveDir);
    }

    /**
     * Asks the primary head factory for the response, then the backup one if nothing came back.
     * With no error from either and no result from either, it returns null. Example: the primary
     * throws and the backup returns a config, so the config is returned and the primary's error is
     * dropped.
     */
    public static com.ss.android.socialbase.downloader.network.DownloadConfig fetchResponse(String url,
            List<com.ss.android.socialbase.downloader.file.HttpHeader> headers) throws IOException {
        IOException pendingError = null;
        com.ss.android.socialbase.downloader.network.HeadFetcherFactory factory = getPrimaryDownloadFactory();
        com.ss.android.socialbase.downloader.network.DownloadConfig downloadConfig = null;

        if (factory != null) {
            try {
                // An IOException here is held rather than thrown, so that the backup factory still
                // gets a chance.
                downloadConfig = factory.fetchHead(url, headers);
            } catch (IOException e) {
                pendingError = e;
            }
        }

        // the primary factory's error is only thrown when the backup factory gave nothing either
        if (downloadConfig == null) {
            factory = getBackupDownloadFactory();
            if (factory != null) {
                // This call is not wrapped, so an IOException from the backup factory escapes at
                // once and replaces the primary's held error.
                downloadConfig = factory.fetchHead(url, headers);
            }
        }

        if (downloadConfig == null && pendingError != null) {
            throw pendingError;
        }

        return downloadConfig;
    }


    /**
     * Gets a chunk connection from the primary downloader. When useBackup is true and no
     * connection came back, it retries with the backup downloader. When there is no primary
     * downloader and no fallback is allowed, it fails with DownloadException code 1022.
     */
    public static com.ss.android.socialbase.downloader.network.HttpConnection fetchChunkResponse(boolean useBackup, int i, String url,
            List<com.ss.android.socialbase.downloader.file.HttpHeader> headers)
            throws IOException, com.ss.android.socialbase.downloader.exception.DownloadException {
        com.ss.android.socialbase.downloader.network.ChunkFetcher downloader = getPrimaryDownloader();
        if (downloader == null && !useBackup) {
            throw new com.ss.android.socialbase.downloader.exception.DownloadException(1022,
                    new IOException(StringDecoder.decode("A0UCClgdVToVUwZEUhAUEVswQVkJXxBIFBBRPVRFFE9VDEAGRA1QQhFDFgEUHFsqFVUfQwYQ")));
        }

        IOException pendingError = null;
        com.ss.android.socialbase.downloader.network.HttpConnection response = null;
        try {
            // An IOException here is held, so that a fallback can still produce a connection
            // before the error is thrown.
            response = downloader.fetch(i, url, headers);
        } catch (IOException e) {
            pendingError = e;
        }

        // a custom primary downloader may be backed up by the default one
        if (useBackup && response == null) {
            // The fallback is skipped when the primary is already a GetFetcher, the same type the
            // backup downloader defaults to.
            if (!(downloader instanceof GetFetcher)) {
                downloader = getBackupDownloader();
                if (downloader != null) {
                    // This call is not wrapped, so the backup's IOException propagates directly.
                    response = downloader.fetch(i, url, headers);
                }
            }
        }

        if (response == null && pendingError != null) {
            throw pendingError;
        }

        return response;
    }

    /**
     * When no downloader was set, a GetFetcher is created under the class lock, so the result is
     * not null.
     */
    public static com.ss.android.socialbase.downloader.network.ChunkFetcher getPrimaryDownloader() {
        if (primaryDownloader == null) {
            synchronized (DownloadRuntime.class) {
                if (primaryDownloader == null) {
                    primaryDownloader = new GetFetcher();
                }
            }
        }
        return primaryDownloader;
    }

    /**
     * Non-positive values are ignored. The upper bound is applied later by applyConfig and
     * getMaxThreads, so 64 on an 8-core device becomes 9.
     */
    public static void setMaxThreads(int maxThreads) {
        if (maxThreads > 0) {
            DownloadRuntime.maxThreads = maxThreads;
        }
    }

    /**
     * Only the application context is kept, so the static field does not hold on to a
     * shorter-lived context such as an activity.
     */
    public static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * A null config skips the copying, but defaults are still filled in and the receiver is still
     * registered. The setters ignore null values, so a partial config keeps earlier settings.
     */
    public static void applyConfig(DownloadConfig config) {
        if (config != null) {
            setAppContext(config.getContext());
            setDownloadDao(config.getDownloadDao());
            setChunkCountPolicy(config.getChunkCountPolicy());
            setChunkCountAdjuster(config.getChunkCountAdjuster());
            setMaxThreads(config.getMaxThreads());
            // Must follow setDownloadDao. The flush is scheduled only if the dao is already
            // a CachedDownloadDao at this point, and the default one is created only further
            // down.
            setStatusListener(config.getStatusListener());
            setIdGenerator(config.getIdGenerator());
            setPrimaryDownloadFactory(config.getPrimaryDownloadFactory());
            setDownloadExecutor(config.getDownloadExecutor());
            setThreadPool(config.getThreadPool());
            // For example, a buffer size of 512 leaves the current value, 8192 by default, in
            // place.
            if (config.getBufferSize() > 1024) {
                bufferSize = config.getBufferSize();
            }
            // Runs even when the config gives no downloader, so hasPrimaryDownloader is refreshed
            // on every applyConfig.
            setPrimaryDownloader(config.getPrimaryDownloader());
        }
        // These defaults are the same classes the lazy getters create, so either path yields the
        // same services.
        if (downloadDao == null) {
            downloadDao = new CachedDownloadDao();
        }
        if (serviceDelegate == null) {
            serviceDelegate = new DownloadServiceDelegate();
        }
        if (alternateServiceDelegate == null) {
            alternateServiceDelegate = new DownloadServiceConnection();
        }
        if (idGenerator == null) {
            idGenerator = new KeyHasher();
        }
        if (taskManager == null) {
            taskManager = new TaskQueue();
        }
        if (chunkCountPolicy == null) {
            chunkCountPolicy = new FileSizeTierCalculator();
        }
        if (chunkCountAdjuster == null) {
            chunkCountAdjuster = new NetworkChunkCountAdjuster();
        }
        if (retryDelayPolicy == null) {
            retryDelayPolicy = new DefaultRetryDelayPolicy();
        }

        // Clamps to 1..defaultThreadCount. With 4 cores the bound is 5: 8 becomes 5, 0 becomes 5,
        // and 3 stays 3.
        if (maxThreads <= 0 || maxThreads > defaultThreadCount) {
            maxThreads = defaultThreadCount;
        }
        // Comes last, after the context has been set, because registration needs appContext.
        registerReceiver();
    }

    public static void setChunkCountAdjuster(ChunkCountAdjuster chunkCountAdjuster) {
        if (chunkCountAdjuster != null) {
            DownloadRuntime.chunkCountAdjuster = chunkCountAdjuster;
        }
    }

    public static void setChunkCountPolicy(ChunkCountPolicy chunkCountPolicy) {
        if (chunkCountPolicy != null) {
            DownloadRuntime.chunkCountPolicy = chunkCountPolicy;
        }
    }

    public static void setDownloadDao(DownloadDao downloadDao) {
        if (downloadDao != null) {
            DownloadRuntime.downloadDao = downloadDao;
        }
    }

    public static void setIdGenerator(TaskIdGenerator idGenerator) {
        if (idGenerator != null) {
            DownloadRuntime.idGenerator = idGenerator;
        }
    }

    /**
     * Null is ignored. A new listener makes the default download dao schedule a flush; other
     * daos are left alone.
     */
    public static void setStatusListener(TaskStatusListener statusListener) {
        if (statusListener != null) {
            DownloadRuntime.statusListener = statusListener;
            if (downloadDao instanceof CachedDownloadDao) {
                ((CachedDownloadDao) downloadDao).scheduleFlush();
            }
        }
    }

    /**
     * Only INIT and READY reach the listeners, and null entries are skipped. Any other state
     * notifies no one but still empties the list.
     */
    public static void notifyListeners(com.ss.android.socialbase.downloader.constants.BootState downloadStatus) {
        if (listeners == null) {
            return;
        }
        for (com.ss.android.socialbase.downloader.ipc.BootListener listener : listeners) {
            if (listener != null) {
                if (downloadStatus == com.ss.android.socialbase.downloader.constants.BootState.INIT) {
                    listener.onInit();
                } else if (downloadStatus == com.ss.android.socialbase.downloader.constants.BootState.READY) {
                    listener.onReady();
                }
            }
        }
        // Clearing happens whatever the state, so listeners added later wait for the next call.
        listeners.clear();
    }

    /**
     * The task store reports its load state here; listeners hear of it as notifyListeners says.
     */
    public static void setBootState(com.ss.android.socialbase.downloader.constants.BootState state) {
        notifyListeners(state);
    }

    public static void setPrimaryDownloadFactory(com.ss.android.socialbase.downloader.network.HeadFetcherFactory primaryDownloadFactory) {
        if (primaryDownloadFactory != null) {
            DownloadRuntime.primaryDownloadFactory = primaryDownloadFactory;
        }
    }

    public static void setPrimaryDownloader(com.ss.android.socialbase.downloader.network.ChunkFetcher primaryDownloader) {
        if (primaryDownloader != null) {
            DownloadRuntime.primaryDownloader = primaryDownloader;
        }
        // Reads the stored field rather than the argument, so a null argument can still leave the
        // flag true if a downloader was already stored.
        hasPrimaryDownloader = DownloadRuntime.primaryDownloader != null;
    }

    public static void setDownloadExecutor(ExecutorService downloadExecutor) {
        if (downloadExecutor != null) {
            DownloadRuntime.downloadExecutor = downloadExecutor;
        }
    }

    /**
     * When no factory was set, a HeadFetcher is created under the class lock. fetchResponse always
     * finds a primary factory this way.
     */
    public static com.ss.android.socialbase.downloader.network.HeadFetcherFactory getPrimaryDownloadFactory() {
        if (primaryDownloadFactory == null) {
            synchronized (DownloadRuntime.class) {
                if (primaryDownloadFactory == null) {
                    primaryDownloadFactory = new HeadFetcher();
                }
            }
        }
        return primaryDownloadFactory;
    }

    public static void setThreadPool(ExecutorService threadPool) {
        if (threadPool != null) {
            DownloadRuntime.threadPool = threadPool;
        }
    }

    /**
     * The backup downloader is never set in the code shown. It is always the lazily created
     * GetFetcher.
     */
    public static com.ss.android.socialbase.downloader.network.ChunkFetcher getBackupDownloader() {
        if (backupDownloader == null) {
            synchronized (DownloadRuntime.class) {
                if (backupDownloader == null) {
                    backupDownloader = new GetFetcher();
                }
            }
        }
        return backupDownloader;
    }

    public static com.ss.android.socialbase.downloader.network.HeadFetcherFactory getBackupDownloadFactory() {
        if (backupDownloadFactory == null) {
            synchronized (DownloadRuntime.class) {
                if (backupDownloadFactory == null) {
                    backupDownloadFactory = new HeadFetcher();
                }
            }
        }
        return backupDownloadFactory;
    }

    /**
     * Returns null while appContext is null. Because the field stays null, the lookup is tried
     * again on the next call.
     */
    public static AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            synchronized (DownloadRuntime.class) {
                if (alarmManager == null && appContext != null) {
                    alarmManager = (AlarmManager) appContext.getSystemService(StringDecoder.decode("BkYUFlk="));
                }
            }
        }
        return alarmManager;
    }

    /**
     * There is no default here, so this returns null until an executor is set.
     */
    public static ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    /**
     * The default is a fixed pool of poolThreadCount threads with an unbounded queue, so extra
     * tasks wait instead of being rejected. Since the core size equals the maximum, the 60-second
     * keep-alive does not shrink the pool unless core timeouts are allowed.
     */
    public static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (DownloadRuntime.class) {
                if (threadPool == null) {
                    threadPool = new ThreadPoolExecutor(poolThreadCount, poolThreadCount,
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(), new com.ss.android.socialbase.downloader.task.NamedThreadFactory(StringDecoder.decode("I0UCClgdVTphWBVPFABkHVsyGFkIBxMNTBdQ"), true));
                }
            }
        }
        return threadPool;
    }

    public static TaskStatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * Creating the dao here does not schedule the flush that setStatusListener triggers, because
     * that happens only when a listener is set.
     */
    public static DownloadDao getDownloadDao() {
        if (downloadDao == null) {
            synchronized (DownloadRuntime.class) {
                if (downloadDao == null) {
                    downloadDao = new CachedDownloadDao();
                }
            }
        }
        return downloadDao;
    }

    public static ServiceDelegate getServiceDelegate() {
        if (serviceDelegate == null) {
            synchronized (DownloadRuntime.class) {
                if (serviceDelegate == null) {
                    serviceDelegate = new DownloadServiceDelegate();
                }
            }
        }
        return serviceDelegate;
    }

    public static ServiceDelegate getAlternateServiceDelegate() {
        if (alternateServiceDelegate == null) {
            synchronized (DownloadRuntime.class) {
                if (alternateServiceDelegate == null) {
                    alternateServiceDelegate = new DownloadServiceConnection();
                }
            }
        }
        return alternateServiceDelegate;
    }

    public static TaskIdGenerator getIdGenerator() {
        if (idGenerator == null) {
            synchronized (DownloadRuntime.class) {
                if (idGenerator == null) {
                    idGenerator = new KeyHasher();
                }
            }
        }
        return idGenerator;
    }

    public static DownloadTaskManager getTaskManager() {
        if (taskManager == null) {
            synchronized (DownloadRuntime.class) {
                if (taskManager == null) {
                    taskManager = new TaskQueue();
                }
            }
        }
        return taskManager;
    }

    /**
     * Applies the same clamp as applyConfig and writes it back, so values set after configuration
     * are bounded too.
     */
    public static int getMaxThreads() {
        if (maxThreads <= 0 || maxThreads > defaultThreadCount) {
            maxThreads = defaultThreadCount;
        }
        return maxThreads;
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    public static ChunkCountPolicy getChunkCountPolicy() {
        if (chunkCountPolicy == null) {
            synchronized (DownloadRuntime.class) {
                if (chunkCountPolicy == null) {
                    chunkCountPolicy = new FileSizeTierCalculator();
                }
            }
        }
        return chunkCountPolicy;
    }

    public static ChunkCountAdjuster getChunkCountAdjuster() {
        if (chunkCountAdjuster == null) {
            synchronized (DownloadRuntime.class) {
                if (chunkCountAdjuster == null) {
                    chunkCountAdjuster = new NetworkChunkCountAdjuster();
                }
            }
        }
        return chunkCountAdjuster;
    }

    public static RetryDelayPolicy getRetryDelayPolicy() {
        if (retryDelayPolicy == null) {
            synchronized (DownloadRuntime.class) {
                if (retryDelayPolicy == null) {
                    retryDelayPolicy = new DefaultRetryDelayPolicy();
                }
            }
        }
        return retryDelayPolicy;
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reports the flag kept by setPrimaryDownloader, not whether getPrimaryDownloader would return
     * a downloader.
     */
    public static boolean isPrimaryDownloaderSet() {
        return hasPrimaryDownloader;
    }

    /**
     * The receiver object is created once. Registration is repeated until it succeeds, and any
     * Throwable is printed and swallowed, so applyConfig still returns, for example when no
     * context was set.
     */
    private static void registerReceiver() {
        if (networkReceiver == null) {
            synchronized (DownloadRuntime.class) {
                if (networkReceiver == null) {
                    networkReceiver = new DownloadReceiver();
                }
            }
        }
        // Guards against registering the same receiver a second time.
        if (receiverRegistered) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(StringDecoder.decode("BkQRFlsbUHBbVRMEFgtaHBoden4pbzYwfSR9CmxvJGI0KnM3"));
            appContext.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
