/*
 * ImmediateEventWorker skips the thread and queue: the first start calls
 * ConfigProvider.notifyReset once, and each later post hands the event's JSON string straight to
 * ConfigProvider.notifyChange.
 */
package com.bd.sdk.opensdk.cache;

import com.android.opensdk.provider2.ConfigProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class ImmediateEventWorker extends EventWorker<Event> {
    private AtomicBoolean sent = new AtomicBoolean(false);

    @Override
    public void start() {
        if (!this.sent.getAndSet(true)) {
            ConfigProvider.notifyReset();
        }
    }

    @Override
    public void post(Event value) {
        // Events posted before start are dropped.
        if (this.sent.get()) {
            ConfigProvider.notifyChange(value.toJson());
        }
    }
}
