/*
 * EventWorker feeds items of type T to an UploadThread built from a queue, a processor, an upload
 * policy and a network check. start launches the thread once and sends a what=5 message, and post
 * wraps each item in a what=1 message; the thread, as the Handler callback, handles both on its
 * own looper. post does nothing until start has run.
 */
package com.bd.sdk.opensdk.cache;

import android.os.Handler;
import android.os.Message;

import com.bd.sdk.opensdk.core.EventProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventWorker<T> {

    private UploadThread<T> thread;
    private Handler handler;
    private AtomicBoolean started;

    EventWorker() {
    }

    public EventWorker(EventQueue<T> queue, EventProcessor<T> processor, UploadThread.UploadPolicy
            policy, UploadThread.NetworkCheck checker) {
        this.thread = new UploadThread<>(queue, processor, policy, checker);
        this.started = new AtomicBoolean(false);
    }

    /**
     * Two guards, the started flag and an existing looper, stop a second start; getAndSet ensures
     * only one caller starts the thread.
     */
    public synchronized void start() {
        if (this.started != null && this.started.get()) return;
        if (this.thread.getLooper() != null) return;
        if (this.started != null && !this.started.getAndSet(true)) {
            this.thread.start();
            this.handler = new Handler(thread.getLooper(), thread);
            Message m = handler.obtainMessage();
            m.what = 5;
            handler.sendMessage(m);
        }
    }

    /**
     * Items posted before start are dropped, not buffered.
     */
    public synchronized void post(T data) {
        if (!started.get()) return;
        Message m = handler.obtainMessage();
        m.what = 1;
        m.obj = data;
        handler.sendMessage(m);
    }
}
