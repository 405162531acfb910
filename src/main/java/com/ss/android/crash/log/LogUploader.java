/*
 * A lazily created singleton that holds the application context. upload queues one task on the
 * crash-log executor, which posts the text of every regular file in the log directory with no
 * header and deletes a file only after a 2xx answer.
 */
package com.ss.android.crash.log;

import android.content.Context;

import java.io.File;

/**
 * 立即上传日志目录中留存的崩溃日志，上传成功的删除
 */
public class LogUploader {

    private static volatile LogUploader instance;
    private final Context context;

    private LogUploader(Context context) {
        // Uses the application context, so the process-long singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field; the context passed on later calls is ignored.
     */
    public static LogUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader(context);
                }
            }
        }
        return instance;
    }

    public void upload() {
        CrashLogExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File[] files = CrashLogs.getLogDir(context).listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    try {
                        // A failed read or send leaves the file in place for a later upload and
                        // moves on to the next file.
                        if (file.isFile() && CrashLogs.sendLog(FileIo.readFile(file.getAbsolutePath()), null)) {
                            file.delete();
                        }
                    } catch (Throwable ignore) {
                    }
                }
            }
        });
    }
}
