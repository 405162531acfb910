/*
 * Batches events for upload. Each new item is written to the queue and to the in-memory pending
 * list together, and the whole pending list goes up once the batch size is reached or the
 * MSG_UPLOAD interval has passed. Message 5 must come first: until it arrives, handler is null and
 * no timer is armed, though a full batch still uploads. A failed or offline upload keeps
 * everything pending and schedules another try.
 */
package com.bd.sdk.opensdk.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bd.sdk.opensdk.core.EventProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Background thread of EventWorker: what=5 loads the stored events, what=1 stores one new event,
 * what=2 uploads; a batch goes up when it is full or when the interval has passed.
 */
public class UploadThread<T> extends HandlerThread implements Handler.Callback {
    static final int MSG_UPLOAD = 2;
    private final EventQueue<T> queue;
    private final EventProcessor<T> processor;
    private final UploadPolicy policy;
    private final NetworkCheck networkCheck;
    private final List<T> pending = new ArrayList<>();
    private Handler handler;

    public static class UploadPolicy {
        final int batchSize;
        final long intervalMs;

        public UploadPolicy(int batchSize, long intervalMs) {
            this.batchSize = batchSize;
            this.intervalMs = intervalMs;
        }
    }

    public interface NetworkCheck {
        boolean isAvailable();
    }

    public UploadThread(EventQueue<T> queue, EventProcessor<T> processor, UploadPolicy policy, NetworkCheck checker) {
        super("sdk-event-upload");
        this.queue = queue;
        this.processor = processor;
        this.policy = policy;
        this.networkCheck = checker;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                // The handler is taken from the message itself, so whoever posts message 5 decides
                // which handler later MSG_UPLOAD messages go to.
                handler = msg.getTarget();
                pending.addAll(queue.load());
                scheduleUpload();
                return true;
            case 1:
                @SuppressWarnings("unchecked") T item = (T) msg.obj;
                queue.insert(item);
                pending.add(item);
                // With batchSize 10, for example, the tenth pending item triggers an upload at
                // once; the first nine only arm the timer.
                if (pending.size() >= policy.batchSize) {
                    upload();
                } else {
                    scheduleUpload();
                }
                return true;
            case MSG_UPLOAD:
                upload();
                return true;
            default:
                return false;
        }
    }

    private void scheduleUpload() {
        // hasMessages keeps one timer at a time, so new items don't push the upload further back.
        if (handler != null && !pending.isEmpty() && !handler.hasMessages(MSG_UPLOAD)) {
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, policy.intervalMs);
        }
    }

    private void upload() {
        if (handler != null) {
            handler.removeMessages(MSG_UPLOAD);
        }
        if (pending.isEmpty()) {
            return;
        }
        // Copied, so the list handed to the processor and the queue is not the list cleared
        // afterwards.
        List<T> batch = new ArrayList<>(pending);
        // When offline, no upload is tried; on failure the batch stays pending and stays in the
        // queue.
        if (networkCheck.isAvailable() && processor.upload(batch)) {
            queue.delete(batch);
            pending.clear();
        }
        // Arms the timer again only if something is still pending after a failed or skipped
        // upload.
        scheduleUpload();
    }
}
