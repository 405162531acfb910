/*
 * Handles the delayed flush message posted for CachedDownloadDao: message 1 hands a FlushRunnable
 * to the download runtime's thread pool, so the flush runs off the handler's thread.
 */
package com.android.opensdk.download2;

import android.os.Message;

import com.android.opensdk.download.service.DownloadRuntime;
import com.bd.sdk.opensdk.util.WeakHandler;

import java.util.concurrent.Executor;

/**
 * Receives CachedDownloadDao's delayed flush message (what 1) and runs the flush on the runtime's
 * thread pool.
 */
class DispatchListener implements WeakHandler.MessageListener {
    final CachedDownloadDao owner;

    DispatchListener(CachedDownloadDao owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 1) return;
        Executor pool = DownloadRuntime.getThreadPool();
        // With no pool available, the flush for this message is dropped rather than run inline.
        if (pool != null) {
            pool.execute(new FlushRunnable(this));
        }
    }
}
