/*
 * Entry point for app downloads, as a singleton. init stores the channel, the dialog provider, the
 * app and status listeners, and the runtime context. download turns a DownloadRequestBuilder into
 * an engine RequestBuilder and starts it, always attaching a DownloadTaskListener for the
 * notification. The re-submit and reminder limits are fixed constants exposed through getters.
 */
package com.android.opensdk.download;

import android.content.Context;
import android.content.Intent;

import com.android.opensdk.download.api.depend.DialogProvider;
import com.android.opensdk.download.api.depend.AppEventListener;
import com.android.opensdk.download.core.listener.EventListener;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadTaskCache;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.RequestBuilder;

import java.util.List;

/**
 * Entry of the app downloads: set up once by init, then each DownloadRequestBuilder becomes an
 * engine request with its notification listener. Also holds the limits RetryManager works with.
 */
public class InstallManager {

    /** Least time between two automatic re-submits of a failed task. */
    private static final long INTERVAL_MS = 5 * 60 * 1000L;
    /** Most automatic re-submits of one failed task. */
    private static final int MAX_SUBMITS = 3;
    /** Least time between two reminders of a downloaded but not installed apk. */
    private static final long RETRY_INTERVAL_MS = 60 * 60 * 1000L;
    /** Most reminders of one downloaded but not installed apk. */
    private static final int MAX_REMINDERS = 3;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile InstallManager instance;

    private String channel;
    private DialogProvider callback;
    private AppEventListener listener;
    private EventListener eventListener;

    public static InstallManager getInstance() {
        if (instance == null) {
            synchronized (InstallManager.class) {
                if (instance == null) {
                    instance = new InstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the app's hooks; the download runtime gets its config from DownloadManager.initialize.
     */
    public void init(Context context, String channel, DialogProvider callback, AppEventListener listener,
            EventListener eventListener) {
        // A later init replaces every stored hook.
        this.channel = channel;
        this.callback = callback;
        this.listener = listener;
        this.eventListener = eventListener;
        DownloadRuntime.setAppContext(context);
    }

    /**
     * Starts the download the builder describes and returns its task id (0 when nothing starts).
     */
    public int download(DownloadRequestBuilder request) {
        // A null request starts nothing and returns 0.
        if (request == null) {
            return 0;
        }
        Context context = request.getContext();
        // Each request sets the runtime context again, so downloads work even if init was never
        // called.
        DownloadRuntime.setAppContext(context);
        // The id is computed before the request is built, so the task listener is created knowing
        // which task it follows.
        int id = DownloadRuntime.getDownloadId(request.getDownloadUrl(), request.getDownloadDir());
        DownloadTaskListener taskListener = new DownloadTaskListener(context, id, request.getAppName(),
                request.getDownloadDir(), request.getFileName(), request.getExtra());
        // The returned id is whatever the engine's start gives back.
        return new RequestBuilder()
                .setDownloadUrl(request.getDownloadUrl())
                .setSaveDir(request.getDownloadDir())
                .setName(request.getFileName())
                .setTitle(request.getAppName())
                .setExtra(request.getExtra())
                .setMimeType(request.getMimeType())
                .setTag(request.getTag())
                .setHeaders(request.getHeaders())
                .setRetryCount(request.getRetryCount())
                .setPriority(request.getDownloadPriority())
                .setSilent(request.isSilent())
                // each option goes to the field that ForwardingListener, RetryManager and DownloadTaskListener read
                .setSegmented(!request.isHideNotification())
                .setRetryable(request.isAutoResume())
                .setNeedChunks(request.isAllowInstall())
                .setSilentMode(request.isDeleteAfterInstall())
                .setNetworkRequired(request.isWifiOnly())
                .setVerify(request.isVerifyFile())
                .setExtraFlag(request.isIgnoreCache())
                .setThreadCount(request.getThreadCount())
                .setAppVersion(request.getAppVersion())
                .setMainListener(request.getListener() != null ? request.getListener() : taskListener)
                .setBackupListener(request.getListener() != null ? taskListener : null)
                .setRetryDelayPolicy(request.getRetryDelayPolicy())
                .setChunkCountPolicy(request.getChunkCountPolicy())
                .start();
    }

    /** The tasks of both download managers whose group is the code's hidden one. */
    public List<DownloadInfo> listTasks(Context context) {
        DownloadRuntime.setAppContext(context);
        // The runtime context is set first, then the task cache is asked for one fixed group.
        return DownloadTaskCache.getInstance().getTasksByGroup(StringDecoder.decode(""));
    }

    /** Opens the package installer for the task's apk; 1 when it was started. */
    public static int install(Context context, int id) {
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity.
        return DownloadUtils.launchInstaller(context, id, Intent.FLAG_ACTIVITY_NEW_TASK, true);
    }

    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    public long getIntervalMs() {
        return INTERVAL_MS;
    }

    public int getThreadCount() {
        // Gives MAX_SUBMITS, 3.
        return MAX_SUBMITS;
    }

    public long getRetryIntervalMs() {
        // 60 × 60 × 1000 = 3,600,000 ms.
        return RETRY_INTERVAL_MS;
    }

    public int getRetryCount() {
        // Gives MAX_REMINDERS, 3.
        return MAX_REMINDERS;
    }

    public String getChannel() {
        // Null until init has run, as are the three hooks below.
        return channel;
    }

    public AppEventListener getListener() {
        return listener;
    }

    public DialogProvider getCallback() {
        return callback;
    }

    public EventListener getEventListener() {
        return eventListener;
    }
}
