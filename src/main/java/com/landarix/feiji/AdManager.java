/*
 * Holds one shared instance that starts native ad loads. loadDialog builds a NativeAdDialog and
 * loadBanner builds a NativeAdBanner, then asks that object's adNative for an ad of the unit id,
 * with a listener wrapping the same object. The two Handler subclasses hold these arguments until
 * a message arrives and turn its arg1 and arg2 into the two boolean flags, so a load starts on the
 * handler's looper only when a message is delivered. scheduleDisplay delays making a view visible.
 */
package com.landarix.feiji;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.AdSlot;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    void loadDialog(Activity activity, boolean timedDisplay, boolean dismissAfterShow, AdResultListener listener, String unitId) {
        NativeAdDialog dialog = new NativeAdDialog(activity, timedDisplay, dismissAfterShow, listener);
        dialog.adNative.loadNativeAd(new AdSlot(unitId), new NativeVerticalListener(dialog));
    }

    void loadBanner(Activity activity, boolean timedDisplay, boolean removeAfterShow, ViewGroup container, AdResultListener listener, String unitId) {
        NativeAdBanner banner = new NativeAdBanner(activity, timedDisplay, removeAfterShow, container, listener);
        banner.adNative.loadNativeAd(new AdSlot(unitId), new NativeFeedListener(banner));
    }

    // Keeps the view hidden for the given time, then shows it while the activity lives
    public void scheduleDisplay(final Activity activity, final View view, long delayMillis) {
        // INVISIBLE rather than GONE, so the view keeps its place in the layout while it waits.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing when the delay ends, the view stays invisible.
                if (!activity.isFinishing()) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, delayMillis);
    }

    // The launcher's target answers with a message: arg1 and arg2 carry the two display flags
    public static final class SplashConfigHandler extends Handler {
        private final AdManager adManager;
        private final AdResultListener listener;
        private final String unitId;
        private final Activity activity;

        public SplashConfigHandler(AdManager adManager, Looper looper, AdResultListener listener, String unitId, Activity activity) {
            super(looper);
            this.adManager = adManager;
            this.listener = listener;
            this.unitId = unitId;
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any nonzero argument counts as true. Example: arg1 = 1 and arg2 = 0 load a dialog
            // with timed display on and dismiss-after-show off.
            adManager.loadDialog(activity, msg.arg1 != 0, msg.arg2 != 0, listener, unitId);
        }
    }

    public static final class BannerConfigHandler extends Handler {
        private final AdManager adManager;
        private final AdResultListener listener;
        private final String unitId;
        private final Activity activity;
        private final ViewGroup container;

        public BannerConfigHandler(AdManager adManager, Looper looper, AdResultListener listener, String unitId, Activity activity, ViewGroup container) {
            super(looper);
            this.adManager = adManager;
            this.listener = listener;
            this.unitId = unitId;
            this.activity = activity;
            this.container = container;
        }

        @Override
        public void handleMessage(Message msg) {
            // Decodes the flags the same way as the splash handler and passes the banner's
            // container through.
            adManager.loadBanner(activity, msg.arg1 != 0, msg.arg2 != 0, container, listener, unitId);
        }
    }
}
