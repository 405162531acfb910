/*
 * Passes each download state on to every registered TTAppDownloadListener, in the order the
 * listeners were added.
 */
package com.bd.sdk.opensdk.downloadnew.core;

import com.bd.sdk.opensdk.TTAppDownloadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a download's states on to every TTAppDownloadListener added.
 */
public class DownloadStatusDispatcher {
    /**
     * Copy-on-write, so a listener may be added or the list cleared during a dispatch; the loop
     * keeps using the list as it was when the dispatch began.
     */
    private final List<TTAppDownloadListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(TTAppDownloadListener listener) {
        // A null listener, or one already present by equals, is ignored, so no listener is called
        // twice for one state.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clear() {
        listeners.clear();
    }

    public void onIdle() {
        // A listener that throws stops the loop, so later listeners miss that state; the same
        // holds for every method below.
        for (TTAppDownloadListener listener : listeners) {
            listener.onIdle();
        }
    }

    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        for (TTAppDownloadListener listener : listeners) {
            listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
        }
    }

    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        for (TTAppDownloadListener listener : listeners) {
            listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
        }
    }

    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        for (TTAppDownloadListener listener : listeners) {
            listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
        }
    }

    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        for (TTAppDownloadListener listener : listeners) {
            listener.onDownloadFinished(totalBytes, fileName, appName);
        }
    }

    public void onInstalled(String fileName, String appName) {
        for (TTAppDownloadListener listener : listeners) {
            listener.onInstalled(fileName, appName);
        }
    }
}
