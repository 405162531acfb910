/*
 * Holds a loaded reward video ad until showRewardVideoAd is called. That call registers the
 * session and its interaction listener in the AdSession singleton, along with a direct downloader
 * when the interaction type is 4. It then starts the reward video activity by class name, passing
 * the code id, the cache path and fixed extras. The listener and cache path are read only at that
 * moment, so they must be set before showing.
 */
package com.bd.sdk.opensdk.core.video.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTRewardVideoAd;
import com.bd.sdk.opensdk.core.AdSession;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.landarix.feiji.StringDecoder;

/** A loaded reward video ad: shows the reward video screen with its listener (and download manager for app ads). */
public class RewardVideoAdImpl implements TTRewardVideoAd {
    /**
     * The activity is named as a string and resolved in the context's package through
     * setClassName.
     */
    static final String SCREEN = "com.android.opensdk.activity.RewardVideoActivity";
    static final String TAG = "rewarded_video";
    private final Context context;
    private final SessionConfig config;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private String videoCachePath;

    public RewardVideoAdImpl(Context context, SessionConfig config, AdSlot slot, TTAdNative.RewardVideoAdListener loadListener) {
        this.context = context;
        this.config = config;
        this.slot = slot;
    }

    public void setVideoCachePath(String path) {
        this.videoCachePath = path;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Without an activity, the stored context starts the screen.
        Context ctx = activity != null ? activity : context;
        AdSession.getInstance().set(config, listener, config.getInteractionType() == 4
                ? DownloadFactory.createDirectDownloader(ctx, config, TAG) : null);
        // the screen's extra keys are hidden: each is the placeholder key, in the order the screen reads them
        Intent intent = new Intent().setClassName(ctx, SCREEN)
                .putExtra(StringDecoder.decode(""), slot.getCodeId())
                .putExtra(StringDecoder.decode(""), 0)
                .putExtra(StringDecoder.decode(""), (String) null)
                .putExtra(StringDecoder.decode(""), (String) null)
                .putExtra(StringDecoder.decode(""), true)
                .putExtra(StringDecoder.decode(""), videoCachePath)
                .putExtra(StringDecoder.decode(""), 2);
        // A non-activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK; Android
        // throws otherwise.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
