/*
 * Plays a full-screen reward video ad, then shows an end-card web page and asks for the reward to
 * be verified. onCreate reads the intent extras, and setupViews loads the ad either from the
 * intent's JSON (multi-process) or from the shared AdSession, then restores saved state after
 * recreation. VideoPlayListener turns player events into the countdown, banner, end card and
 * requestRewardVerify calls. Caller callbacks go straight to the reward listener in single-process
 * mode, or by name through a background RewardCallbackTask in multi-process mode. Web downloads
 * are kept per URL and follow the activity's pause, resume and destroy.
 */
package com.android.opensdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.opensdk.provider.SdkFlags;
import com.androidquery.AQuery;
import com.bd.sdk.opensdk.TTRewardVideoAd;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.AdSession;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.SdkInfo;
import com.bd.sdk.opensdk.core.WebViewConfigurator;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoEventTracker;
import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.CellInfo;
import com.bd.sdk.opensdk.util.LocationHelper;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.WebViewHelper;
import com.landarix.feiji.StringDecoder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * A reward video activity that plays video and delivers the reward to caller
 * after user finished viewing it.
 */
public class RewardVideoActivity extends AdBaseActivity {

    /**
     * Static so the listener outlives recreation: onSaveInstanceState stores it here, and
     * setupViews takes it back and clears it when the new instance has no listener.
     */
    private static TTRewardVideoAd.RewardAdInteractionListener savedListener;

    private EventProcessor eventProcessor;

    private String adId;
    private int rewardType;
    private String userId;
    private String extraInfo;
    private int videoStartTime;
    /**
     * Wall-clock seconds at which the video finished, set by VideoPlayListener.onComplete and sent
     * in the reward request; it stays 0 if the video never completes.
     */
    int videoEndTime;

    /**
     * Set just before the reward request is built and never reset, so later progress updates and
     * completion return early in requestRewardVerify.
     */
    private AtomicBoolean rewardRequested = new AtomicBoolean(false);
    /**
     * Set by VideoPlayListener the first time the banner is shown, so the banner shows only once.
     */
    final AtomicBoolean bannerShown = new AtomicBoolean(false);

    /**
     * Comes from the session in single-process mode, or from savedListener on recreation; it may
     * stay null, so every direct call checks it first.
     */
    TTRewardVideoAd.RewardAdInteractionListener rewardListener;

    /**
     * Download managers keyed by download URL, filled by AdDownloadListener and walked through by
     * onPause, onResume and onDestroy.
     */
    final Map<String, AppDownloadManager> downloaders =
            Collections.synchronizedMap(new HashMap<String, AppDownloadManager>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse intent parameters first
        readIntentExtras();

        // Find views by ID
        findViews();

        // Initialize content
        setupViews(savedInstanceState);

        // These calls still run when setupViews has finished the activity for lack of ad info,
        // because finish() does not end onCreate.
        adjustLayout();

        // Bind click handlers
        setupClickListeners();
    }

    /**
     * Setup views states, content of views, data
     */
    private void setupViews(Bundle savedInstanceState) {
        query = new AQuery(context);
        eventProcessor = AppContext.getEventProcessor();
        // In multi-process mode the ad arrives as JSON in the intent. A parse failure is logged
        // and leaves adInfo unset, and a direct downloader is built only when the material type is
        // 4.
        if (SdkFlags.isMultiProcess()) {
            Intent intent = getIntent();
            if (intent != null) {
                String json = intent.getStringExtra(StringDecoder.decode(""));
                if (json != null) {
                    try {
                        adInfo = ResponseParser.parseItem(new JSONObject(json));
                    } catch (Exception e) {
                        Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), e);
                    }
                }
            }
            if (adInfo != null && adInfo.getMaterialType() == 4) {
                downloadManager = DownloadFactory.createDirectDownloader(context,
                        adInfo, StringDecoder.decode(""));
            }
        } else {
            // In single-process mode the ad, listener and downloader come from the shared session,
            // which is cleared right away, so they are read only once.
            adInfo = AdSession.getInstance().getAdInfo();
            rewardListener = AdSession.getInstance().getListener();
            downloadManager = AdSession.getInstance().getDownloadManager();
            AdSession.getInstance().clear();
        }
        // After recreation the listener falls back to the static copy. The cache path, count
        // (default 2) and mute flag are read first, and then the saved JSON replaces adInfo. Any
        // failure while reading is ignored, and values already assigned stay as they are.
        if (savedInstanceState != null) {
            if (rewardListener == null) {
                rewardListener = savedListener;
                savedListener = null;
            }
            try {
                String json = savedInstanceState.getString(StringDecoder.decode(""));
                videoCachePath = savedInstanceState.getString(StringDecoder.decode(""));
                savedCount = savedInstanceState.getInt(StringDecoder.decode(""), 2);
                isMuted = savedInstanceState.getBoolean(StringDecoder.decode(""));
                adInfo = ResponseParser.parseItem(new JSONObject(json));
            } catch (Throwable ignore) {

            }
            // A restored activity that has no downloader gets a direct one built from the restored
            // ad.
            if (downloadManager == null) {
                downloadManager = DownloadFactory.createDirectDownloader(context,
                        adInfo, StringDecoder.decode(""));
            }
        }

        // Without ad info there is nothing to show, so the activity finishes and the rest of the
        // setup is skipped.
        if (adInfo == null) {
            Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            finish();
            return;
        }
        // slotId picks the slot config whose percent sets the reward threshold in
        // VideoPlayListener.onProgressUpdate.
        slotId = AppUtils.getEventCode(adInfo.getLogExtra());
        refreshStatus();

        orientation = adInfo.getOrientation();
        if (adInfo.getAppInfo() != null) {
            rating = adInfo.getAppInfo().getRating();
            reviewCount = adInfo.getAppInfo().getReviewCount();
        }
        pageUrl = adInfo.getPageUrl();
        logExtra = adInfo.getLogExtra();
        // The countdown starts at the video duration cast to int, or at 0 when there is no video;
        // onProgressUpdate then counts it down.
        secondsLeft = adInfo.getVideo() != null ? (int) adInfo.getVideo().getDuration() : 0;
        sourceType = 7;

        initAdView();

        endCardUrl = adInfo.getVideo() != null ? adInfo.getVideo().getLandingUrl() : null;
        // When orientation is 15 and there is an end-card URL, one of two suffixes is appended,
        // chosen by whether the URL already contains a given substring.
        if (orientation == 15 && !TextUtils.isEmpty(endCardUrl)) {
            if (endCardUrl.contains(StringDecoder.decode(""))) {
                endCardUrl = endCardUrl + StringDecoder.decode("");
            } else {
                endCardUrl = endCardUrl + StringDecoder.decode("");
            }
        }
        // Falls back to a bundled drawable when the ad has no icon URL; otherwise the image is
        // loaded from the URL.
        if (adInfo.getIcon() == null || TextUtils.isEmpty(adInfo.getIcon().getUrl())) {
            iconImage.setImageResource(ResourceUtils.getDrawableId(this, StringDecoder.decode("")));
        } else {
            query.id(iconImage).image(adInfo.getIcon().getUrl());
        }
        // Ad title
        if (orientation == 15 && adInfo.getAppInfo() != null
                && !TextUtils.isEmpty(adInfo.getAppInfo().getAppName())) {
            // With orientation 15 the app name is shown when it exists; in every other case the ad
            // title is used.
            titleText.setText(adInfo.getAppInfo().getAppName());
        } else {
            titleText.setText(adInfo.getTitle());
        }
        downloadButton.setText(getButtonText());
        // The cast assumes the rating bar's progress drawable is a LayerDrawable.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        if (stars.getDrawable(2) != null) {
            stars.getDrawable(2).setColorFilter(ResourceUtils.getColor(this, StringDecoder.decode("")), PorterDuff.Mode.SRC_ATOP); // for filled stars
        }
        ratingBar.setRating(rating);
        String template = ResourceUtils.getString(this, StringDecoder.decode(""));
        // Counts above 10000 are shown in units of ten thousand with a suffix, using integer
        // division: 23456 becomes 2 plus the suffix, while 10000 itself is printed in full.
        String reviewText = String.format(template, reviewCount > 10000 ? (reviewCount / 10000) + StringDecoder.decode("") : String.valueOf(reviewCount));
        adTagText.setText(reviewText);
        // Both text views get the same review string.
        subtitleText.setText(reviewText);
        userAgentType = 1995;
        // JavaScript and DOM storage are turned off for the end-card web view.
        WebViewConfigurator.with(context)
                .setJavaScriptEnabled(false)
                .setDomStorageEnabled(false)
                .apply(webView);
        webViewTracker = new WebProgressTracker(this, adInfo, webView);
        webView.setWebViewClient(new AdWebViewClient(context, webBridge, pageUrl, webViewTracker));
        webView.getSettings()
                .setUserAgentString(WebViewHelper.buildUserAgent(webView, userAgentType));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The end card loads now, while the video is playing, and the playback listener reveals it
        // later.
        webView.loadUrl(endCardUrl);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setDisplayZoomControls(false);
        // set chrome client
        webView.setWebChromeClient(new AdWebChromeClient(webBridge, webViewTracker));

        webView.setDownloadListener(new AdDownloadListener(this));

        // set click listeners
        webCloseButton.setOnClickListener(new CloseClickListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));

        // Starts playback from savedPosition with resumed set to false, so that a first play
        // reports the show event and notifies the caller.
        resumeVideoAt(savedPosition, false);
        resumeSkipped.set(true);
    }

    /**
     * Sends a named callback that carries no reward data.
     */
    void notifyReward(String callbackName) {
        executeCallbackAsync(callbackName, false, 0, "");
    }

    /**
     * Each call starts its own thread, so callbacks sent close together can reach the listener
     * manager in any order.
     */
    final void executeCallbackAsync(final String callbackName, final boolean verified,
                                    final int amount, final String name) {
        new Thread(new RewardCallbackTask(this, callbackName, verified, amount, name)).start();
    }

    /**
     * With no intent every field keeps its default; otherwise showBottomBar defaults to true and
     * savedCount to 2.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        adId = intent.getStringExtra(StringDecoder.decode(""));
        rewardType = intent.getIntExtra(StringDecoder.decode(""), 0);
        userId = intent.getStringExtra(StringDecoder.decode(""));
        extraInfo = intent.getStringExtra(StringDecoder.decode(""));
        showBottomBar = intent.getBooleanExtra(StringDecoder.decode(""), true);
        videoCachePath = intent.getStringExtra(StringDecoder.decode(""));
        savedCount = intent.getIntExtra(StringDecoder.decode(""), 2);
    }

    /**
     * The flag is set before the request is built, so any later call returns early whatever this
     * one produces.
     */
    final void requestRewardVerify() {
        if (rewardRequested.get()) return;
        rewardRequested.set(true);
        JSONObject rewardRequest = buildRewardRequest();
        eventProcessor.submitReward(rewardRequest, new RewardVerifyListener(this));
    }

    /**
     * Builds the reward request JSON from the intent extras, location, network type, SDK version,
     * parsed log extra, video duration, start and end times and current position, plus a random id
     * made from a UUID with every occurrence of a given string removed. Latitude and longitude
     * fall back to 0 when there is no location. Any exception while filling it, such as an
     * unparsable log extra or a missing video, makes the method return null.
     */
    private JSONObject buildRewardRequest() {
        JSONObject result = new JSONObject();
        // Location information
        CellInfo cellInfo = LocationHelper.getLocation(context);
        float latitude = cellInfo == null ? 0 : LocationHelper.getLocation(context).latitude,
                longitude = LocationHelper.getLocation(context) == null ? 0 : LocationHelper.getLocation(context).longitude;
        // Video watching time
        int currentPos = (int) videoPlayer.getCurrentPosition();

        try {
            result.put(StringDecoder.decode(""), adId);
            result.put(StringDecoder.decode(""), rewardType);
            result.put(StringDecoder.decode(""), NetworkUtil.getNetworkType(context));
            result.put(StringDecoder.decode(""), latitude);
            result.put(StringDecoder.decode(""), longitude);
            result.put(StringDecoder.decode(""), StringDecoder.decode(""));
            result.put(StringDecoder.decode(""), SdkInfo.VERSION);
            result.put(StringDecoder.decode(""), new JSONObject(logExtra));
            result.put(StringDecoder.decode(""), userId);
            result.put(StringDecoder.decode(""), adInfo.getVideo().getDuration());
            result.put(StringDecoder.decode(""), videoStartTime);
            result.put(StringDecoder.decode(""), videoEndTime);
            result.put(StringDecoder.decode(""), currentPos);
            result.put(StringDecoder.decode(""), extraInfo);
            result.put(StringDecoder.decode(""), UUID.randomUUID().toString().replace(StringDecoder.decode(""), ""));
            return result;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Reports a finish event; CloseClickListener calls it before finishing.
     */
    final void reportClose() {
        EventReporter.reportFinish(context, adInfo, StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * A click on the ad bar reaches the caller as a bar click, by name or directly depending on
     * the process mode.
     */
    @Override
    protected void onAdClick(View container, int startX, int startY, int endX, int endY) {
        if (SdkFlags.isMultiProcess()) {
            notifyReward(StringDecoder.decode(""));
        } else {
            if (rewardListener != null) {
                rewardListener.onAdVideoBarClick();
            }
        }
    }

    /**
     * Creates the player only once but attaches a new playback listener on every call, then plays
     * from pos. A cached file replaces the remote URL only when it exists and is not empty. The
     * show event, the show callback and the start time are recorded only when the player reports a
     * first play and resumed is false, and the player's result is returned.
     */
    @Override
    protected boolean resumeVideoAt(long pos, boolean resumed) {
        // Setup player
        if (videoPlayer == null) {
            videoPlayer = new RewardVideoEventTracker(context, videoContainer, adInfo);
        }
        videoPlayer.setPlaybackListener(new VideoPlayListener(this));
        String videoPath = adInfo.getVideo() != null ? adInfo.getVideo().getVideoUrl() : null;
        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + videoCachePath);
        if (videoCachePath != null) {
            File file = new File(videoCachePath);
            if (file.exists() && file.length() > 0) {
                videoPath = videoCachePath;
            }
        }
        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + videoPath);
        boolean firstTimePlay = videoPlayer.playVideo(videoPath, adInfo.getPageUrl(), videoContainer.getWidth(), videoContainer.getHeight(), null, adInfo.getLogExtra(), pos, isMuted);
        if (firstTimePlay) {
            if (!resumed) {
                EventReporter.reportEvent(context, adInfo, StringDecoder.decode(""));
                if (SdkFlags.isMultiProcess()) {
                    notifyReward(StringDecoder.decode(""));
                } else {
                    if (rewardListener != null) {
                        rewardListener.onAdShow();
                    }
                }
                // Wall-clock seconds since the epoch, on the same scale as videoEndTime.
                videoStartTime = (int) (System.currentTimeMillis() / 1000);
            }
        }
        return firstTimePlay;
    }

    /**
     * A web download reaches the caller as a bar click.
     */
    @Override
    public void onWebDownloadStart() {
        if (SdkFlags.isMultiProcess()) {
            notifyReward(StringDecoder.decode(""));
        } else {
            if (rewardListener != null) {
                rewardListener.onAdVideoBarClick();
            }
        }
    }

    /**
     * A null outState is replaced with a new bundle that is also passed to super. The listener
     * goes into the static field rather than the bundle, and errors while writing the bundle are
     * ignored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        savedListener = rewardListener;
        try {
            outState.putString(StringDecoder.decode(""),
                    adInfo != null ? adInfo.getJson().toString() : null);
            // savedPosition is stored when no player was ever created.
            outState.putLong(StringDecoder.decode(""),
                    videoPlayer == null ? savedPosition : videoPlayer.getCurrentPlayTime());
            outState.putString(StringDecoder.decode(""), videoCachePath);
            outState.putInt(StringDecoder.decode(""), savedCount);
            outState.putBoolean(StringDecoder.decode(""), isMuted);
        } catch (Throwable ignore) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * In multi-process mode one last named callback is sent, and every download manager in the map
     * is then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SdkFlags.isMultiProcess()) {
            notifyReward(StringDecoder.decode(""));
        }
        if (downloaders != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloaders.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
        }
    }

    /**
     * Download managers are deactivated while the activity is paused and reactivated in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (downloaders != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloaders.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().deactivate();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloaders != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloaders.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().activate();
                }
            }
        }
    }
}
