/*
 * Base for full-screen ad activities that show a native video player, a web view layered over it
 * and a bottom banner with icon, title, rating and an action button. onCreate makes the window
 * full screen and inflates the layout. The lifecycle callbacks then pause and resume the video,
 * web bridge, download manager and web tracker together. findViews must run before adjustLayout,
 * refreshStatus and setupClickListeners, because those use the view fields; refreshStatus,
 * initAdView and setupClickListeners also read adInfo. A main-looper handler fades the web view in
 * after revealWebView, and download events are forwarded on background threads.
 */
package com.android.opensdk.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opensdk.provider.SdkFlags;
import com.android.opensdk.util.binder.BinderPool;
import com.android.opensdk.util.binder.ListenerManagerBinder;
import com.androidquery.AQuery;
import com.bd.sdk.opensdk.IListenerManager;
import com.bd.sdk.opensdk.ITTAppDownloadListener;
import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.WebBridge;
import com.bd.sdk.opensdk.core.WebViewCleaner;
import com.bd.sdk.opensdk.core.click.AdClickListener;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoPlayer;
import com.bd.sdk.opensdk.core.video.player.MediaPlayerWrapper;
import com.bd.sdk.opensdk.core.video.reward.VideoController;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.landarix.feiji.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdBaseActivity extends Activity implements WeakHandler.MessageListener {

    /**
     * Starts at 3 and is replaced in refreshStatus by the ad's priority; a value of -1 together
     * with showBottomBar makes the banner visible.
     */
    int bannerShowSecond = 3;
    float rating;

    int secondsLeft;
    TextView titleText;
    TextView subtitleText;
    TextView adTagText;
    RatingBar ratingBar;
    ImageView muteButton;

    int sourceType;
    int slotId;
    int userAgentType;
    String endCardUrl;
    SessionConfig adInfo;
    String pageUrl;
    String logExtra;

    int reviewCount = 6870;
    /**
     * The value 15 selects portrait in onResume and the compact banner in adjustLayout; any other
     * value gives landscape.
     */
    int orientation = 5;
    int displayType = 4;

    /**
     * When false, findViews hides the banner and moves the mute button to the bottom end corner
     * with a 24dp margin.
     */
    boolean showBottomBar = true;

    boolean isMuted = false;

    FrameLayout videoContainer;
    NativeVideoPlayer videoPlayer;
    SSWebView webView;
    RelativeLayout bannerLayout;
    ImageView iconImage;
    ImageView webCloseButton;
    TextView closeText;
    TextView timerText;
    TextView downloadButton;

    Context context;
    WebBridge webBridge;
    WebProgressTracker webViewTracker;
    private AdClickListener clickListener;

    /**
     * Static, so every instance of the activity in the process shares the same callback list.
     */
    protected static RemoteCallbackList<ITTAppDownloadListener> downloadListeners;

    protected IListenerManager listenerManager;
    /**
     * Compared in onPause and onResume to choose between a plain pause and the save-and-release
     * path of pauseVideo.
     */
    private final String deviceModel = Build.MODEL;
    /**
     * Set when pauseVideo released the player, so that resumeVideo restarts playback even though
     * the player wrapper may no longer be present.
     */
    private boolean pausedForVideo = false;

    /**
     * Play position taken on pause or restored from saved state; resumeVideoAt seeks to it.
     */
    long savedPosition;
    String videoCachePath;
    int savedCount;
    /**
     * Bound to the main looper and dispatches its messages to onMessage.
     */
    final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    AppDownloadManager downloadManager;
    AQuery query;
    TTAppDownloadListener downloadListener = new DownloadListenerImpl(this);
    boolean isRestored;
    /**
     * Once true, onResume stops resuming the video and revealWebView does nothing more than hide
     * the close text.
     */
    final AtomicBoolean webShown = new AtomicBoolean(false);
    /**
     * A one-shot flag: the next resumeVideo call clears it and returns without resuming.
     */
    final AtomicBoolean resumeSkipped = new AtomicBoolean(false);
    /**
     * Gates the delayed video resume in onMessage for the full-screen video subclass.
     */
    final AtomicBoolean playable = new AtomicBoolean(false);

    void notifyDownloadCallback(final String callbackName, final long totalBytes, final long currentBytes,
                                  final String fileName, final String appName) {
        // Starts a new thread for every call, so the caller never waits on the callback, and two
        // consecutive callbacks may run in either order.
        new Thread(new DownloadCallbackRunnable(this, callbackName, totalBytes, currentBytes, fileName, appName)).start();
    }

    // ==================== Video Control ====================

    private boolean isVideoPlaying() {
        return videoPlayer != null
                && videoPlayer.getPlayer() != null
                && videoPlayer.getPlayer().isPlaying();
    }

    /**
     * Resume video playback.
     */
    private void resumeVideo() {
        // getAndSet consumes the flag, so only one resume is skipped for each time it is set.
        if (resumeSkipped.getAndSet(false)) {
            return;
        }
        if (videoPlayer == null) {
            return;
        }

        // With a live player that is playing or paused, re-signal prepared and seek to
        // savedPosition; otherwise restart only if pauseVideo released the player, then clear that
        // mark. With neither case, nothing happens.
        if (videoPlayer.getPlayer() != null) {
            final MediaPlayerWrapper mediaPlayer = videoPlayer.getPlayer();
            if (mediaPlayer.isPlaying() || mediaPlayer.isPaused()) {
                ((VideoController) videoPlayer).notifyPrepared();
                resumeVideoAt(savedPosition, true);
            }
        } else if (pausedForVideo) {
            ((VideoController) videoPlayer).notifyPrepared();
            resumeVideoAt(savedPosition, true);
            pausedForVideo = false;
        }
    }

    /**
     * Pause video and save position.
     */
    private void pauseVideo() {
        if (videoPlayer == null || videoPlayer.getPlayer() == null) {
            return;
        }
        // The position is always saved, but the player is released only when it has ended or is
        // not ready; a ready, unfinished player is left untouched.
        savedPosition = videoPlayer.getCurrentPlayTime();
        if (videoPlayer.getPlayer().isEnded() || !videoPlayer.getPlayer().isReady()) {
            videoPlayer.pause();
            videoPlayer.release();
            pausedForVideo = true;
        }
    }

    /**
     * Resume video at given position. Implemented by subclass.
     */
    protected abstract boolean resumeVideoAt(long position, boolean resumed);

    /**
     * Caches the first result, so the binder is queried only once and later calls return the same
     * manager whatever binderCode they pass.
     */
    protected IListenerManager getListenerManager(int binderCode) {
        if (listenerManager == null) {
            IBinder binder = BinderPool.getInstance(AppContext.getContext()).queryBinder(binderCode);
            listenerManager = ListenerManagerBinder.Stub.asInterface(binder);
        }
        return listenerManager;
    }

    void adjustLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratingBar
                .getLayoutParams();
        // The default is an 8dp top margin; orientation 15 cuts it to 4dp, shows the subtitle,
        // hides the ad tag and caps the title width at 120dp.
        float topMargin = 8.0f;
        if (orientation == 15) {
            subtitleText.setVisibility(View.VISIBLE);
            adTagText.setVisibility(View.GONE);
            titleText.setMaxWidth((int) ViewUtils.dipToPx(this, 120));
            topMargin = 4.0f;
        }
        params.topMargin = (int) ViewUtils.dipToPx(this, topMargin);
        ratingBar.setLayoutParams(params);
        // The full-screen video subclass always gets a visible banner here, whatever refreshStatus
        // decided.
        if (this instanceof FullScreenVideoActivity) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 500 is handled; revealWebView sends it after 20ms so the transparent web
        // view and its close button become opaque.
        switch (msg.what) {
            case 500:
                if (webView != null) {
                    webView.setAlpha(1.0f);
                    webCloseButton.setAlpha(1.0f);
                }
                if (this instanceof FullScreenVideoActivity) {
                    // Resumes only when the player is active and playable has been set.
                    if (videoPlayer != null && isVideoActive() && playable.get()) {
                        videoPlayer.resume();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The restore flag is read before super.onCreate, so it is known throughout the rest of
        // creation.
        if (savedInstanceState != null) {
            isRestored = savedInstanceState.getBoolean(StringDecoder.decode(""));

        }

        super.onCreate(savedInstanceState);
        // In silent mode the window can show over the lock screen and turns the screen on.
        if (SdkConfig.getInstance().isSilentMode()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // requestWindowFeature must precede setContentView and throws when content already exists,
        // so failures here are ignored and the activity still starts.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Throwable ignored) {
        }
        try {
            AppContext.init(this);
        } catch (Throwable ignored) {
        }
        // Only a positive stored position replaces savedPosition; zero or a missing value keeps
        // the field's default.
        if (savedInstanceState != null) {
            if (savedInstanceState.getLong(StringDecoder.decode("")) > 0) {
                savedPosition = savedInstanceState.getLong(StringDecoder.decode(""), 0);
            }
        }
        // The layout id is looked up by name at run time through ResourceUtils.
        setContentView(ResourceUtils.getLayoutId(this, StringDecoder.decode("")));
        this.context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is cleaned and destroyed before its reference is dropped; the video player
        // is released and cleared the same way.
        WebViewCleaner.clean(context, webView);
        WebViewCleaner.destroy(webView);

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        webView = null;
        if (webBridge != null) {
            webBridge.onDestroy();
        }
        if (downloadManager != null) {
            downloadManager.release();
        }
        if (webViewTracker != null) {
            webViewTracker.onDestroy();
        }

        // In multi-process mode a final callback with zero sizes and empty names is sent; any
        // failure is logged rather than thrown.
        if (SdkFlags.isMultiProcess()) {
            try {
                notifyDownloadCallback(StringDecoder.decode(""), 0L, 0L, "", "");
            } catch (Throwable e) {
                Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below Android O, except on one device model, an active player is only paused and kept;
        // on all other devices pauseVideo may save the position and release it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !StringDecoder.decode("").equals(deviceModel)) {
            try {
                if (isVideoActive()) {
                    videoPlayer.pause();
                }
            } catch (Throwable e) {
                Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
            }
        } else {
            pauseVideo();
        }
        if (webBridge != null) {
            webBridge.onPause();
        }
        if (downloadManager != null) {
            downloadManager.deactivate();
        }
    }

    @Override
    protected void onResume() {
        // Orientation is requested before super.onResume, so each resume re-applies portrait for
        // 15 and landscape otherwise.
        setRequestedOrientation(this.orientation == 15 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        // After the web view is revealed, the video is never resumed here.
        if (!webShown.get()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !StringDecoder.decode("").equals(deviceModel)) {
                if (isVideoPlaying()) {
                    videoPlayer.resume();
                }
            } else {
                resumeVideo();
            }
        }
        if (webBridge != null) {
            webBridge.onResume();
        }
        if (downloadManager != null) {
            downloadManager.activate();
        }
        if (webViewTracker != null) {
            webViewTracker.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced so the writes below cannot fail on it.
        if (outState == null) {
            outState = new Bundle();
        }
        // All writes share one try block, so an exception part way through silently skips the
        // remaining keys, yet super is still called.
        try {
            outState.putString(StringDecoder.decode(""), adInfo != null ? adInfo.toJson().toString() : null);
            // Prefers the live play position and falls back to savedPosition once the player is
            // gone.
            outState.putLong(StringDecoder.decode(""), videoPlayer == null ? savedPosition : videoPlayer.getCurrentPlayTime());
            outState.putString(StringDecoder.decode(""), videoCachePath);
            outState.putInt(StringDecoder.decode(""), savedCount);
            outState.putBoolean(StringDecoder.decode(""), isMuted);
            outState.putBoolean(StringDecoder.decode(""), isRestored);
        } catch (Throwable ignored) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webViewTracker != null) {
            webViewTracker.onStop();
        }
    }


    protected abstract void onAdClick(View view, int startX, int startY, int endX, int endY);

    /**
     * adInfo and bannerLayout must already be set.
     */
    void refreshStatus() {
        bannerShowSecond = adInfo.getPriority();
        // The value -200 means no per-ad value, so the SDK settings for this slot id, passed as a
        // string, decide instead.
        if (bannerShowSecond == -200) {
            bannerShowSecond = AppContext.getSdkSettings().getSlotStatus(slotId + "");
        }
        if (bannerShowSecond == -1 && showBottomBar) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids are resolved by name, so this must run after setContentView has inflated the layout; a
     * missing view leaves its field null.
     */
    void findViews() {
        videoContainer = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        webView = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        webCloseButton = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        closeText = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        muteButton = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        timerText = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        downloadButton = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        bannerLayout = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        iconImage = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        titleText = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        subtitleText = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        ratingBar = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        adTagText = this.findViewById(ResourceUtils.getId(this, StringDecoder.decode("")));
        if (!showBottomBar) {
            bannerLayout.setVisibility(View.INVISIBLE);
            int margin = (int) ViewUtils.dipToPx(context, 24f);
            FrameLayout.LayoutParams muteButtonParams = (FrameLayout.LayoutParams) muteButton.getLayoutParams();
            muteButtonParams.gravity = Gravity.BOTTOM | Gravity.END;
            muteButtonParams.bottomMargin = margin;
            muteButton.setLayoutParams(muteButtonParams);
        }
        // Safe browsing is turned on only from Android O, where that WebSettings method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webView != null) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }
    }

    /**
     * Both holders share the same keyframes, so the two properties move in step over 1000ms: from
     * 0 they reach 1.0 at 650ms, dip to 0.9 at 765ms, return to 1.0 at 880ms, ease to 0.95 at
     * 950ms and settle at 1.0.
     */
    protected void playBounceAnimation() {
        if (bannerLayout == null) {
            return;
        }
        Keyframe kf0 = Keyframe.ofFloat(0f, 0f);
        Keyframe kf1 = Keyframe.ofFloat(.65f, 1f);
        Keyframe kf2 = Keyframe.ofFloat(0.765f, .9f);
        Keyframe kf3 = Keyframe.ofFloat(0.88f, 1f);
        Keyframe kf4 = Keyframe.ofFloat(0.95f, 0.95f);
        Keyframe kf5 = Keyframe.ofFloat(1, 1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(StringDecoder.decode(""), kf0, kf1, kf2, kf3, kf4, kf5);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(StringDecoder.decode(""), kf0, kf1, kf2, kf3, kf4, kf5);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bannerLayout, pvhX, pvhY);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    /**
     * Needs webView from findViews and adInfo for the request id; the bridge is rebuilt on every
     * call.
     */
    void initAdView() {
        webBridge = new WebBridge(context);
        webBridge.setWebView(webView).setAppKey(this.pageUrl).setUserToken(this.logExtra)
                .setMode(this.sourceType).setPageId(AppUtils.getRequestId(adInfo));
    }

    void revealWebView() {
        // The close text is hidden on every call, but the reveal below happens only once.
        closeText.setVisibility(View.GONE);
        if (webShown.getAndSet(true)) {
            return;
        }
        // The views become visible while still fully transparent; message 500 sets them opaque
        // 20ms later.
        webView.setAlpha(0f);
        webCloseButton.setAlpha(0f);
        webView.setVisibility(View.VISIBLE);
        webCloseButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(500, 20);
    }

    boolean isVideoActive() {
        return videoPlayer != null
                && videoPlayer.getPlayer() != null
                && videoPlayer.getPlayer().isActive();
    }

    /**
     * Without adInfo it returns at once and no listener is attached; otherwise one handler serves
     * clicks and touches on both the download button and the banner.
     */
    @SuppressLint("ClickableViewAccessibility")
    void setupClickListeners() {
        if (adInfo == null) {
            return;
        }
        final String text;
        // The reward subclass gets different text from every other subclass for the click handler.
        if (this instanceof RewardVideoActivity) {
            text = StringDecoder.decode("");
        } else {
            text = StringDecoder.decode("");
        }
        this.clickListener = new AdClickHandler(this, this, adInfo, text, sourceType);
        clickListener.bindView(bannerLayout);
        // Download events are routed through downloadListener only in multi-process mode.
        if (SdkFlags.isMultiProcess()) {
            if (downloadManager != null) {
                downloadManager.setDownloadListener(downloadListener);
            }
        }
        // The download state listener is registered under key 1.
        if (downloadManager != null) {
            clickListener.setDownloadManager(downloadManager);
            downloadManager.addListener(1, new DownloadStateListener(this));
        }
        downloadButton.setOnClickListener(clickListener);
        downloadButton.setOnTouchListener(clickListener);
        bannerLayout.setOnClickListener(clickListener);
        bannerLayout.setOnTouchListener(clickListener);
        // reward video: the video container gets its own click listener
        if (videoContainer != null && this instanceof RewardVideoActivity) {
            videoContainer.setOnClickListener(new CoverClickListener(this));
        }
    }

    /**
     * The ad's own button text wins; when it is empty, interaction type 4 keeps the first default
     * and any other type gets the second. A null adInfo returns the first default.
     */
    protected String getButtonText() {
        String desc = StringDecoder.decode("");
        if (adInfo == null) {
            return desc;
        }
        if (TextUtils.isEmpty(adInfo.getButtonText())) {
            if (adInfo.getInteractionType() != 4) {
                desc = StringDecoder.decode("");
            }
        } else {
            desc = adInfo.getButtonText();
        }
        return desc;
    }

    /**
     * Each subclass decides how to react when the web page starts a download.
     */
    public abstract void onWebDownloadStart();

    /**
     * super is not called, so the back key never closes the activity.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored
    }
}
