/*
 * A shared instance owns one executor. Its thread is created on the first submit and lives from
 * then on.
 */
package com.ss.android.crash.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 崩溃日志的后台执行线程(单线程，按提交顺序执行)
 */
public class CrashLogExecutor {

    private static final CrashLogExecutor instance = new CrashLogExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "crash-log");
            // A daemon thread, so queued log work does not keep the process alive when it would
            // otherwise exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static CrashLogExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
