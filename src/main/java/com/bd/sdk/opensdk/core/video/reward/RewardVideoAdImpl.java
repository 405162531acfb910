package com.bd.sdk.opensdk.core.video.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTRewardVideoAd;
import com.bd.sdk.opensdk.core.AdSession;
import com.bd.sdk.opensdk.core.d.SessionConfig;

/** A loaded reward video ad: shows the reward video screen with its listener. */
public class RewardVideoAdImpl implements TTRewardVideoAd {
    static final String SCREEN = "com.android.opensdk.activity.RewardVideoActivity";
    private final Context context;
    private final SessionConfig config;
    private final AdSlot slot;
    private final TTAdNative.RewardVideoAdListener loadListener;
    private RewardAdInteractionListener listener;
    private String videoCachePath;

    public RewardVideoAdImpl(Context context, SessionConfig config, AdSlot slot, TTAdNative.RewardVideoAdListener loadListener) {
        this.context = context;
        this.config = config;
        this.slot = slot;
        this.loadListener = loadListener;
    }

    public void setVideoCachePath(String path) {
        this.videoCachePath = path;
    }

    public String getVideoCachePath() {
        return videoCachePath;
    }

    public SessionConfig getConfig() {
        return config;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        Context ctx = activity != null ? activity : context;
        AdSession.getInstance().set(config, listener, null);
        Intent intent = new Intent().setClassName(ctx, SCREEN);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
