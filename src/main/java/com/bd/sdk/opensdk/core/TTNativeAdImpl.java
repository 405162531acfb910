/*
 * Wraps one server ad config for the host app. Its getters copy text and images out of the config.
 * registerViewForInteraction wires each view to an AdClickListener and queues a show report on the
 * container. A download manager exists only for interaction type 4; without one, a click opens the
 * ad's page instead, passing the config through AdInfoHolder. setActivityForDownloadApp may come
 * before or after the manager is made, and either way the activity gets attached.
 */
package com.bd.sdk.opensdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.TTImage;
import com.bd.sdk.opensdk.TTNativeAd;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.click.AdClickListener;
import com.bd.sdk.opensdk.core.d.ImageInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/** A loaded native ad: its texts and images, its app download, and the clicks and show of its views. */
public class TTNativeAdImpl implements TTNativeAd {
    static final String TAG = "native_ad";
    /**
     * Started by class name, so these screens must be declared under exactly these names in the
     * host's manifest.
     */
    static final String WEB_SCREEN = "com.android.opensdk.activity.AdWebActivity";
    static final String LANDING_SCREEN = "com.android.opensdk.activity.AdLandingActivity";
    private final Context context;
    private final SessionConfig config;
    private AppDownloadManager downloadManager;
    private Activity activity;

    public TTNativeAdImpl(Context context, SessionConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public String getTitle() { return config.getTitle(); }

    @Override
    public String getDescription() { return config.getDescription(); }

    @Override
    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        for (ImageInfo m : config.getImages()) {
            images.add(new TTImage(m.getWidth(), m.getUrl()));
        }
        return images;
    }

    @Override
    public TTImage getIcon() {
        ImageInfo icon = config.getIcon();
        // A config without an icon gives null rather than an empty image.
        return icon == null ? null : new TTImage(icon.getWidth(), icon.getUrl());
    }

    /** The small "ad" mark shown beside the ad: a plain grey badge. */
    @Override
    public Bitmap getAdLogo() {
        // A new 36x18 bitmap filled with opaque grey is made on each call.
        Bitmap logo = Bitmap.createBitmap(36, 18, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF9E9E9E);
        return logo;
    }

    @Override
    public int getInteractionType() { return config.getInteractionType(); }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        this.activity = activity;
        // When the manager already exists it gets the activity now; otherwise getDownloadManager
        // attaches it when it creates one.
        if (downloadManager != null) {
            downloadManager.attachActivity(activity);
        }
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        AppDownloadManager manager = getDownloadManager();
        if (manager != null) {
            manager.setDownloadListener(listener);
        }
    }

    private AppDownloadManager getDownloadManager() {
        // Only interaction type 4 gets a manager, made once and reused. For any other type this
        // returns null, which makes clicks open the ad page.
        if (downloadManager == null && config.getInteractionType() == 4) {
            downloadManager = DownloadFactory.createDirectDownloader(activity != null ? activity : context, config, TAG);
            if (activity != null && downloadManager != null) {
                downloadManager.attachActivity(activity);
            }
        }
        return downloadManager;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        List<View> creative = creativeViews == null ? new ArrayList<View>() : creativeViews;
        if (clickViews != null) {
            for (View v : clickViews) {
                // A view listed as both a click view and a creative view is bound once, as
                // creative; the dislike view and null entries are never bound.
                if (v != null && v != dislikeView && !creative.contains(v)) {
                    bindClick(v, false, listener);
                }
            }
        }
        for (View v : creative) {
            if (v != null && v != dislikeView) {
                bindClick(v, true, listener);
            }
        }
        // The show is reported and onAdShow called later from the container's message queue, not
        // within this method; it fires once per registration.
        container.post(new Runnable() {
            @Override
            public void run() {
                EventReporter.reportEvent(context, config, TAG);
                if (listener != null) {
                    listener.onAdShow(TTNativeAdImpl.this);
                }
            }
        });
    }

    private void bindClick(View view, final boolean creative, final AdInteractionListener listener) {
        // Creative views pass 2 and plain views pass 1 to AdClickListener, and they report
        // click_button instead of click.
        AdClickListener click = new AdClickListener(context, config, TAG, creative ? 2 : 1) {
            @Override
            public void onAdClick(View v, int startX, int startY, int endX, int endY) {
                EventReporter.reportClick(context, config, TAG, creative ? "click_button" : "click");
                if (listener != null) {
                    if (creative) {
                        listener.onAdCreativeClick(v, TTNativeAdImpl.this);
                    } else {
                        listener.onAdClicked(v, TTNativeAdImpl.this);
                    }
                }
                // Only ads without a download manager open a page; for type 4 the click is left to
                // the manager set on the listener below.
                if (downloadManager == null) {
                    openPage(v.getContext());
                }
            }
        };
        // getDownloadManager creates the manager on the first bind for type 4, so it exists before
        // any click.
        click.setDownloadManager(getDownloadManager());
        click.bindView(view);
        // Set as both touch and click listener, so it sees the touch coordinates as well as the
        // click.
        view.setOnTouchListener(click);
        view.setOnClickListener(click);
    }

    /**
     * Opens the ad's page: a video ad (material type 5) in the landing screen, which plays the video above the page, any other
     * in the web screen. The extra keys are hidden: each is the placeholder key, in the screen's order.
     */
    private void openPage(Context ctx) {
        // Stored before the screen starts, so the opened screen can read the config from
        // AdInfoHolder.
        AdInfoHolder.getInstance().setAdInfo(config);
        // Material type 5 selects the landing screen and any other type the web screen; each
        // intent carries its own set of values from the config.
        Intent intent = config.getMaterialType() == 5 ? new Intent().setClassName(ctx, LANDING_SCREEN)
                .putExtra(StringDecoder.decode(""), 1)
                .putExtra(StringDecoder.decode(""), config.getPageUrl())
                .putExtra(StringDecoder.decode(""), (String) null)
                .putExtra(StringDecoder.decode(""), -1)
                .putExtra(StringDecoder.decode(""), config.getPageUrl())
                .putExtra(StringDecoder.decode(""), config.getTitle())
                .putExtra(StringDecoder.decode(""), (String) null)
                .putExtra(StringDecoder.decode(""), true)
                .putExtra(StringDecoder.decode(""), (String) null) : new Intent().setClassName(ctx, WEB_SCREEN)
                .putExtra(StringDecoder.decode(""), 1)
                .putExtra(StringDecoder.decode(""), config.getKey())
                .putExtra(StringDecoder.decode(""), config.getLogExtra())
                .putExtra(StringDecoder.decode(""), config.getMaterialType())
                .putExtra(StringDecoder.decode(""), config.getPageUrl())
                .putExtra(StringDecoder.decode(""), config.getTitle())
                .putExtra(StringDecoder.decode(""), (String) null)
                .putExtra(StringDecoder.decode(""), config.getAppInfo() == null ? null : config.getAppInfo().getAppName());
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // A missing screen or any other start failure is logged, not thrown, so it does not
            // escape the click handler.
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "cannot open the ad page", e);
        }
    }
}
