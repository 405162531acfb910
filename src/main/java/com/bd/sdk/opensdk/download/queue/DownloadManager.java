package com.bd.sdk.opensdk.download.queue;

import com.bd.sdk.opensdk.download.BaseResponder;
import com.bd.sdk.opensdk.download.FileCache;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.HexHash;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private static volatile DownloadManager instance;
    private final TaskQueue taskQueue;
    private final ExecutorService executor;
    private final List<String> inFlight = new CopyOnWriteArrayList<>();
    private FileCache fileCache;

    private DownloadManager(FileCache fileCache) {
        this.fileCache = fileCache;
        taskQueue = new TaskQueue<Runnable>();
        executor = createExecutor(taskQueue);
        taskQueue.setExecutor((ThreadPoolExecutor) executor);
    }

    public static DownloadManager getInstance(FileCache fileCache) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(fileCache);
                }
            }
        }
        return instance;
    }

    private static ExecutorService createExecutor(final TaskQueue<Runnable> queue) {
        int corePoolSize = AppUtils.getCpuCoreCount();
        if (corePoolSize <= 0) {
            corePoolSize = 1;
        }
        if (corePoolSize > 4) {
            corePoolSize = 4;
        }
        return new ThreadPoolExecutor(0, corePoolSize, 60, TimeUnit.SECONDS, queue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r) {
                            public void run() {
                                try {
                                    android.os.Process.setThreadPriority(10);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                super.run();
                            }
                        };
                        t.setName(StringDecoder.decode("") + t.getId());
                        t.setDaemon(true);
                        Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + t.getName());
                        return t;
                    }
                }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
                try {
                    queue.offerFirst(task);
                    Logger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void download(String url) {
        enqueueDownload(url, 204800);
    }

    public void enqueueDownload(String uniqueKey, int maxBytes) {
        if (uniqueKey == null || fileCache == null || executor == null) {
            return;
        }

        if (maxBytes < 163840) {
            maxBytes = 204800;
        }
        File f = fileCache.getFile(uniqueKey);
        if (f != null && f.exists() && f.length() > maxBytes) {
            Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + f.length() + StringDecoder.decode("") + maxBytes);
            return;
        }
        if (inFlight.contains(HexHash.md5Hex(uniqueKey))) {
            Logger.info(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        fileCache.fetch(uniqueKey, new BaseResponder.DownloadCallback() {
            @Override
            public void onComplete(String uniqueKey, long fileSize) {
                Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + uniqueKey + StringDecoder.decode("") + fileSize);
                boolean removed = inFlight.remove(HexHash.md5Hex(uniqueKey));
                fileCache.evict(uniqueKey);
                if (removed) {
                    Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + inFlight.size());
                }
            }
        });
        inFlight.add(HexHash.md5Hex(uniqueKey));
        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
        executor.execute(new DownloadTask(fileCache, uniqueKey, maxBytes));

    }

    static final class TaskQueue<T> extends LinkedBlockingDeque<T> {
        private ThreadPoolExecutor executor;

        private TaskQueue() {
        }

        public final void setExecutor(ThreadPoolExecutor tp) {
            synchronized (this) {
                if (executor != null) {
                    throw new IllegalStateException(StringDecoder.decode(""));
                }

                if (tp == null) {
                    throw new NullPointerException(StringDecoder.decode(""));
                }
                executor = tp;
            }
        }

        @Override
        public final boolean offer(T t) {
            synchronized (this) {
                int poolSize = executor.getPoolSize();
                int threadsCount = executor.getActiveCount();
                int maximumPoolSize = executor.getMaximumPoolSize();
                // Refusing the task while all threads are busy and the pool may still grow
                // makes the executor start a new thread instead of queuing.
                if (threadsCount >= poolSize && poolSize < maximumPoolSize) {
                    Logger.info(StringDecoder.decode(""), StringDecoder.decode(""));
                    return false;
                }
            }
            return offerFirst(t);
        }
    }

    static class DownloadTask implements Runnable {
        String uniqueKey;
        int maxBytes;
        FileCache fileCache;

        DownloadTask(FileCache fileCache, String uniqueKey, int unitByte) {
            this.uniqueKey = uniqueKey;
            this.maxBytes = unitByte;
            this.fileCache = fileCache;
        }

        @Override
        public void run() {
            try {
                fileCache.fetch(uniqueKey, maxBytes);
                Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            } catch (Throwable e) {
                Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
            }
        }
    }
}
