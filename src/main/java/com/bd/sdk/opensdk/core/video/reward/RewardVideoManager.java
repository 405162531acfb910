/*
 * Singleton that loads reward video ads for a slot, either from an unexpired ad already stored by
 * VideoCache or from a fresh request through the EventProcessor followed by a video download. A
 * normal load calls the listener with the ad first and then signals that the video is cached once
 * the file is on disk. A preload never calls a listener; when its download succeeds it saves the
 * ad with cacheAd, so a later loadAd can serve it. When a preload's slot has cacheStrategy 1 and
 * the device is not on Wi-Fi, the download is held in pendingTasks. The broadcast receiver
 * registered in the constructor then runs it on a single-thread executor once a network is
 * reported.
 */
package com.bd.sdk.opensdk.core.video.reward;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.ErrorMessages;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.core.model.AdRequestParams;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile RewardVideoManager instance;

    /**
     * Always an application context (or AppContext's context), since it lives as long as the
     * static instance.
     */
    private Context context;
    private final EventProcessor adRequester;

    /**
     * Tracks whether the receiver is registered, so register and unregister each act at most once
     * per state change.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    private List<PendingLoad> pendingTasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * A single thread, so deferred downloads run one at a time in the order they were handed over.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A deferred preload download; on success it stores the ad for the slot, the same as the
     * preload branch of requestAd.
     */
    class PendingLoad implements Runnable {
        SessionConfig ad;
        AdSlot slot;

        PendingLoad(SessionConfig ad, AdSlot slot) {
            this.ad = ad;
            this.slot = slot;
        }

        @Override
        public void run() {
            // Failure is ignored here, and the receiver removes the task from the queue when
            // submitting it, so a failed deferred download is not retried.
            VideoCache.getInstance(context).downloadVideo(ad, new VideoCache.Callback<Object>() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {
                        VideoCache.getInstance(context).cacheAd(slot, ad);
                    }
                }
            });
        }
    }

    private RewardVideoManager(Context context) {
        this.adRequester = AppContext.getAdRequester();
        // Falls back to AppContext's context when null; otherwise it keeps the application context
        // so no Activity is held by the static field.
        this.context = context == null ? AppContext.getContext() : context.getApplicationContext();
        registerReceiver();
    }

    /**
     * Double-checked locking on a volatile field; the context argument only matters on the first
     * call, and later calls return the same instance whatever they pass.
     */
    public static RewardVideoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager(context);
                }
            }
        }
        return instance;
    }


    // Runs the pending downloads once a network connection is available again.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // Comparing from the decoded constant means a null action gives false instead of
            // throwing.
            if (StringDecoder.decode("").equals(action)) {
                // A network type of 0 leaves every task queued until a later broadcast reports a
                // connection.
                if (NetworkUtil.getNetworkType(context) != 0) {
                    for (Iterator<PendingLoad> it = pendingTasks.iterator(); it.hasNext(); ) {
                        PendingLoad task = it.next();
                        executor.execute(task);
                        // Each task is removed right after submission, so one broadcast hands it
                        // to the executor only once.
                        it.remove();
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        if (registered.get()) return;
        registered.set(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        // A failure to register is swallowed, and the flag stays true, so later calls will not try
        // again.
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception ignored) {
        }
    }

    private void unregisterReceiver() {
        if (!registered.get()) return;
        registered.set(false);
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unregisterReceiver();
    }


    /**
     * A preload always goes to the network and skips the cache lookup. A normal load first asks
     * getCachedAd, which gives null for expired, already-flagged or file-less entries.
     */
    private void loadRewardVideo(final AdSlot slot, final boolean isPreload, final TTAdNative.RewardVideoAdListener listener) {
        if (isPreload) {
            requestAd(slot, true, listener);
            return;
        }
        final SessionConfig cached = VideoCache.getInstance(this.context).getCachedAd(slot.getCodeId());

        if (cached != null) {
            RewardVideoAdImpl adWrapper = new RewardVideoAdImpl(this.context, cached, slot, listener);
            String path = VideoCache.getInstance(this.context).getCachedPath(cached);
            adWrapper.setVideoCachePath(path);
            EventReporter.reportEmpty(cached);
            if (listener != null) {
                // Both callbacks fire back to back here because the video file is already on disk.
                listener.onRewardVideoAdLoad(adWrapper);

                listener.onRewardVideoCached();
            }
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        requestAd(slot, false, listener);
    }


    /**
     * Passes a null listener, so requestAd reports no load, error or cached event for preloads.
     */
    public void preloadAd(AdSlot slot) {
        Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + slot);
        loadRewardVideo(slot, true, null);
    }


    public void loadAd(AdSlot slot, TTAdNative.RewardVideoAdListener listener) {
        Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + slot);
        // Stores the slot before loading, so getCachedSlot can return it for this code id
        // afterwards.
        VideoCache.getInstance(this.context).saveSlot(slot);
        loadRewardVideo(slot, false, listener);
    }


    /**
     * Clears the per-code ad entry (flag, timestamp and JSON); the slot JSON written by saveSlot
     * is kept in a separate store and stays.
     */
    public void removeCachedAd(String codeId) {
        VideoCache.getInstance(this.context).removeSlot(codeId);
    }


    public AdSlot getCachedSlot(String codeId) {
        return VideoCache.getInstance(this.context).getSlot(codeId);
    }

    // Keeps only the most recent pending download.
    private void enqueuePending(PendingLoad task) {
        if (task == null) return;
        if (pendingTasks.size() > 0) {
            pendingTasks.remove(0);
        }
        pendingTasks.add(task);
    }


    private void requestAd(final AdSlot slot, final boolean isPreload, final TTAdNative.RewardVideoAdListener listener) {
        AdRequestParams adData = new AdRequestParams();
        // The load type is 2 for preloads and 1 for normal loads.
        adData.loadType = isPreload ? 2 : 1;

        this.adRequester.requestAds(slot, adData, 7, new EventProcessor.RequestCallback() {
            @Override
            public void onError(int code, String message) {
                // Errors reach the listener only on normal loads; preload failures are dropped
                // silently.
                if (!isPreload && listener != null) {
                    listener.onError(code, message);
                }
            }

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A null or empty ad list is reported as error -3 to a normal-load listener.
                if (apiResponse.getAds() == null || apiResponse.getAds().isEmpty()) {
                    if (!isPreload && listener != null) {
                        listener.onError(-3, ErrorMessages.getErrorMessage(-3));
                    }
                    return;
                }
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + isPreload);
                // Only the first returned ad is used.
                final SessionConfig item = apiResponse.getAds().get(0);
                final RewardVideoAdImpl adWrapper = new RewardVideoAdImpl(context, item, slot, listener);

                if (!isPreload && listener != null) {
                    // The listener gets the ad before the video is downloaded; onRewardVideoCached
                    // follows from the download callback.
                    listener.onRewardVideoAdLoad(adWrapper);
                }
                if (item.isReady()) {
                    // Example: a preload with cacheStrategy 1 on mobile data is queued with no
                    // download now, while the same preload on Wi-Fi downloads at once. Normal
                    // loads never take this branch.
                    if (isPreload && AppContext.getSettings().getSlotSettings(slot.getCodeId()).cacheStrategy == 1
                            && !NetworkUtil.isWifi(context)) {
                        enqueuePending(new PendingLoad(item, slot));
                        return;
                    }
                    VideoCache.getInstance(context).downloadVideo(item, new VideoCache.Callback<Object>() {
                        @Override
                        public void onResult(boolean success, Object object) {
                            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + success + StringDecoder.decode("") + isPreload);
                            if (success) {
                                String path = VideoCache.getInstance(context).getCachedPath(item);
                                // The cache path is set on the wrapper only when the download
                                // succeeded, so a failed download leaves it unset.
                                adWrapper.setVideoCachePath(path);
                            }
                            // A normal load reports reportEmpty whether or not the download
                            // worked, but signals cached only on success. A preload only saves the
                            // ad, and only on success.
                            if (!isPreload) {
                                EventReporter.reportEmpty(item);
                                if (success && listener != null) {
                                    listener.onRewardVideoCached();
                                }
                            } else {
                                if (success) {
                                    VideoCache.getInstance(context).cacheAd(slot, item);
                                }
                            }
                        }
                    });
                } else {
                    // An ad that is not ready ends a normal load with error -4.
                    if (!isPreload && listener != null) {
                        listener.onError(-4, ErrorMessages.getErrorMessage(-4));
                    }
                }
            }
        });
    }
}
