/*
 * Runs an AsyncTask on the shared thread pool, so tasks started this way can run in parallel
 * rather than one after another.
 */
package com.ss.android.downloadlib.util.async;

import android.os.AsyncTask;

public class AsyncRunner {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
