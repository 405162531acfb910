/*
 * Coordinates one download. The setters configure the controller, dispatch turns a click into a
 * start, retry or install based on the engine's status code, and onMessage receives forwarded
 * status updates. Listeners are kept by integer key in a concurrent map, and the task counts as
 * active while any remain. lastActiveTime records the latest refresh, click or release. downloadId
 * links the task to the engine's DownloadInfo; it is 0 until a request is sent or a message
 * reports an id.
 */
package com.ss.android.downloadlib.ad;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.DownloadManager;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.ss.android.adsdk.api.config.ResultCallback;
import com.ss.android.adsdk.api.event.EventData;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One download button's task: an AdDownloadController for its model, the status listeners bound to it,
 * and its click. The engine's status comes back through a DownloadMessageForwarder on the main thread.
 */
public class AdDownloadTask implements DownloadTask, WeakHandler.MessageListener {
    private final AdDownloadController controller = new AdDownloadController();
    private final Map<Integer, DownloadStatusListener> listeners = new ConcurrentHashMap<>();
    private final EventData eventData = new EventData();
    private final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private final AdDownloadController.DownloadMessageForwarder forwarder =
            new AdDownloadController.DownloadMessageForwarder(handler);
    private DownloadModel model;
    private AdEvent adEvent;
    /**
     * 0 means no engine task is known yet; getInfo then returns null without asking the
     * DownloadManager.
     */
    private int downloadId;
    private long lastActiveTime;
    private boolean enabled = true;

    private Context getContext() {
        return DownloadConfigManager.getContext();
    }

    private DownloadInfo getInfo() {
        return downloadId == 0 ? null : DownloadManager.getInstance(getContext()).getTask(downloadId);
    }

    /**
     * Listeners hear about the start first, then the start is reported and the request is sent.
     * The id returned by sendRequest replaces downloadId before recordDownload and bindPackageToAd
     * run.
     */
    private void startDownload() {
        for (DownloadStatusListener listener : listeners.values()) {
            listener.onDownloadStart(model, adEvent);
        }
        controller.reportDownloadStart();
        downloadId = controller.sendRequest(getContext(), forwarder);
        controller.recordDownload();
        controller.bindPackageToAd();
    }

    @Override
    public DownloadTask addListener(int key, DownloadStatusListener listener) {
        if (listener != null) {
            // A listener under an existing key replaces the old one. A null listener is ignored;
            // it does not remove that key.
            listeners.put(key, listener);
        }
        return this;
    }

    @Override
    public DownloadTask setModel(DownloadModel model) {
        // Moving to a model with a different key drops the old downloadId, so getInfo stops
        // returning the previous task. The first model, or a model with the same key, keeps the
        // id.
        if (this.model != null && !TextUtils.equals(this.model.getKey(), model.getKey())) {
            downloadId = 0;
        }
        this.model = model;
        controller.setAdModel(model);
        return this;
    }

    @Override
    public DownloadTask setAdConfig(AdConfig config) {
        // A null config is ignored, keeping whatever the controller already has.
        if (config != null) {
            controller.setAdConfig(config);
        }
        return this;
    }

    @Override
    public DownloadTask setAdEvent(AdEvent event) {
        if (event != null) {
            adEvent = event;
            controller.setAdEvent(event);
        }
        return this;
    }

    @Override
    public void refresh() {
        // Pushes the current engine info to every listener; the info is null when no task is
        // known.
        lastActiveTime = System.currentTimeMillis();
        controller.notifyListeners(getContext(), getInfo(), eventData, listeners);
    }

    @Override
    public boolean isActive() {
        return !listeners.isEmpty();
    }

    @Override
    public long getLastActiveTime() {
        return lastActiveTime;
    }

    @Override
    public boolean release(int key) {
        // Returns true once the last listener is gone. Removing an unknown key changes nothing but
        // still updates lastActiveTime.
        listeners.remove(key);
        lastActiveTime = System.currentTimeMillis();
        return listeners.isEmpty();
    }

    // A click: open the app or link when the ad says so, else start, resume or install the download.
    @Override
    public void dispatch(long id, int eventType) {
        lastActiveTime = System.currentTimeMillis();
        // Stops when the task is disabled, has no model, or the controller handles the click as an
        // open. The click still counts as activity either way.
        if (!enabled || model == null || controller.tryHandleOpen(getContext(), eventType, false)) {
            return;
        }
        DownloadInfo info = getInfo();
        // No engine task is treated as status 0, the same as a fresh download.
        int status = info == null ? 0 : info.getStatus();
        // Statuses 0, -1 and -4 start a new download, but only from notifyCallback's onFinished.
        // onResult does nothing, so the download does not start on that path.
        if (status == 0 || status == -1 || status == -4) {
            controller.notifyCallback(new ResultCallback() {
                @Override
                public void onFinished() {
                    startDownload();
                }

                @Override
                public void onResult(String permission) {
                }
            });
        } else if (status == -2) {
            DownloadManager.getInstance(getContext()).retry(downloadId);
        } else if (status == -3 && controller.shouldHandleDownload(info)) {
            InstallManager.install(getContext(), downloadId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onMessage(Message msg) {
        // Only messages with what equal to 3 and a DownloadInfo payload are handled; everything
        // else is dropped.
        if (msg.what != 3 || !(msg.obj instanceof DownloadInfo)) {
            return;
        }
        DownloadInfo info = (DownloadInfo) msg.obj;
        // Adopts the engine's id, so a task this object did not start in this session still
        // becomes its downloadId.
        downloadId = info.getDownloadId();
        controller.processDownloadMessage(getContext(), msg, eventData, listeners);
        controller.handleDownloadStatus(info);
        // -3 is the same status that dispatch treats as ready to install. Here the install event
        // is recorded after the status has been handled.
        if (info.getStatus() == -3) {
            controller.recordInstallEvent(eventData);
        }
    }

    public void resetState() {
        controller.resetAndNotify(getInfo());
    }
}
