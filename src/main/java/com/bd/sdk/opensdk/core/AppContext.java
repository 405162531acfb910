/*
 * Static registry for the SDK: init stores the application context, and the getters lazily create
 * the shared ad-server client, event queue, config provider and report uploader on first use. The
 * SQL store and the network check of the event queue use the context held when the queue is built,
 * so init should run before getEventQueue. The settings and install state exist from class load,
 * and getSettings, getSdkSettings and getSlotSettings all return the same object.
 */
package com.bd.sdk.opensdk.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.opensdk.provider.SdkFlags;
import com.android.opensdk.provider2.ConfigProvider;
import com.bd.sdk.opensdk.cache.Event;
import com.bd.sdk.opensdk.cache.EventWorker;
import com.bd.sdk.opensdk.cache.ImmediateEventWorker;
import com.bd.sdk.opensdk.cache.SqlEventStore;
import com.bd.sdk.opensdk.cache.UploadThread;
import com.bd.sdk.opensdk.core.report.InstallState;
import com.bd.sdk.opensdk.util.NetworkUtil;

/** The SDK's process-wide holder: the app context and the shared SDK objects. */
public class AppContext {
    /**
     * Only the application context is stored when one exists, so this static field does not hold
     * an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;
    private static volatile EventProcessor<Event> eventProcessor;
    private static volatile EventWorker<Event> eventQueue;
    private static final SdkSettings settings = new SdkSettings();
    private static final InstallState installState = new InstallState();
    private static volatile ConfigProvider configProvider;
    private static volatile AdReportUploader reportUploader;

    public static void init(Context ctx) {
        if (ctx != null) {
            // Falls back to the given context when getApplicationContext returns null; a null
            // argument leaves the previous value in place.
            context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        }
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Double-checked locking on the volatile field ensures only one EventProcessor is built even
     * when threads race.
     */
    public static EventProcessor<Event> getEventProcessor() {
        if (eventProcessor == null) {
            synchronized (AppContext.class) {
                if (eventProcessor == null) {
                    eventProcessor = new EventProcessor<>();
                }
            }
        }
        return eventProcessor;
    }

    public static EventProcessor<Event> getAdRequester() {
        return getEventProcessor();
    }

    /** The event queue: events are stored, then uploaded in batches by a background thread. */
    public static EventWorker<Event> getEventQueue() {
        if (eventQueue == null) {
            synchronized (AppContext.class) {
                if (eventQueue == null) {
                    EventWorker<Event> worker;
                    // In multi-process mode an ImmediateEventWorker is used instead of the
                    // SQL-backed batching worker.
                    if (SdkFlags.isMultiProcess()) {
                        worker = new ImmediateEventWorker();
                    } else {
                        // Stores events in SQL and uploads them through the same EventProcessor
                        // that getEventProcessor returns.
                        worker = new EventWorker<>(new SqlEventStore(context), getEventProcessor(),
                                new UploadThread.UploadPolicy(10, 5000L), new UploadThread.NetworkCheck() {
                                    @Override
                                    public boolean isAvailable() {
                                        // Any network type other than 0 reports the network as
                                        // available.
                                        return NetworkUtil.getNetworkType(context) != 0;
                                    }
                                });
                    }
                    // The worker is started before it is published, so no caller sees an unstarted
                    // queue.
                    worker.start();
                    eventQueue = worker;
                }
            }
        }
        return eventQueue;
    }

    public static ConfigProvider getConfigProvider() {
        if (configProvider == null) {
            configProvider = new ConfigProvider();
        }
        return configProvider;
    }

    public static AdReportUploader getReportUploader() {
        if (reportUploader == null) {
            reportUploader = new AdReportUploader();
        }
        return reportUploader;
    }

    public static SdkSettings getSettings() {
        return settings;
    }

    public static SdkSettings getSdkSettings() {
        return settings;
    }

    public static SdkSettings getSlotSettings() {
        return settings;
    }

    public static InstallState getInstallState() {
        return installState;
    }
}
