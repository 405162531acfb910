/*
 * Entry point for loading ads with one stored context. Native ads go through the shared
 * EventProcessor with type 1 and come back on the main thread as TTNativeAdImpl objects. Splash
 * and reward video loads are handed to their loaders' singletons for this context.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTNativeAd;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.model.RequestParams;
import com.bd.sdk.opensdk.core.splash.SplashAdLoader;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoManager;

import java.util.ArrayList;
import java.util.List;

/** Loads native ads from the ad server, splash ads through SplashAdLoader and reward videos through RewardVideoManager. */
public class TTAdNativeImpl implements TTAdNative {
    static final int TYPE_NATIVE = 1;
    private final Context context;

    public TTAdNativeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadNativeAd(AdSlot adSlot, final NativeAdListener listener) {
        // These callbacks run on the main thread, since EventProcessor posts them there; server
        // errors reach the listener unchanged.
        AppContext.getEventProcessor().loadAd(adSlot, new RequestParams(), TYPE_NATIVE, new EventProcessor.Callback() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                List<TTNativeAd> ads = new ArrayList<>();
                for (SessionConfig config : response.getConfigs()) {
                    ads.add(new TTNativeAdImpl(context, config));
                }
                // A successful answer without any config counts as error -3, so the listener never
                // gets an empty list.
                if (ads.isEmpty()) {
                    listener.onError(-3, ErrorMessages.getErrorMessage(-3));
                } else {
                    listener.onNativeAdLoad(ads);
                }
            }
        });
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        // The timeout is passed on to SplashAdLoader unchanged.
        SplashAdLoader.getInstance(context).load(adSlot, listener, timeout);
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        RewardVideoManager.getInstance(context).loadAd(adSlot, listener);
    }
}
