/*
 * Hosts an ad landing page: a WebView loading the landing URL, plus an optional video player above
 * it and a download call-to-action for ads whose interaction type is 4. onCreate reads the intent
 * extras and any saved state to rebuild the ad model and the video progress, then builds the
 * views, the download handler, the web bridge and the WebView, the network receiver, the player
 * and the button, in that order. The lifecycle callbacks pause and resume the video, the web
 * bridge and every download manager together. onPause writes completion or playback progress to
 * RemotePrefs, and onDestroy releases what onCreate built.
 */
package com.android.opensdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.opensdk.provider.SdkFlags;
import com.android.opensdk.prefs.RemotePrefs;
import com.android.opensdk.provider.video.VideoParams;
import com.androidquery.AQuery;
import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.core.AdInfoHolder;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.WebBridge;
import com.bd.sdk.opensdk.core.WebViewCleaner;
import com.bd.sdk.opensdk.core.WebViewConfigurator;
import com.bd.sdk.opensdk.core.click.CtaClickListener;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoPlayer;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoTsView;
import com.bd.sdk.opensdk.core.video.reward.VideoController;
import com.bd.sdk.opensdk.core.video.nativevideo.VideoStateListener;
import com.bd.sdk.opensdk.core.video.player.MediaPlayerWrapper;
import com.bd.sdk.opensdk.core.widget.RoundImageView;
import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.bd.sdk.opensdk.util.WebViewHelper;
import com.landarix.feiji.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most state is package-private or reachable through the listener classes built with this, so
 * those helpers can read and change it, for example videoFrame, isFullScreen and downloadHandlers.
 */
public class AdLandingActivity extends Activity {

    /**
     * Created only in initVideoPlayer when materialType is 5, otherwise null; nulled in onDestroy
     * after its controller is released.
     */
    NativeVideoTsView videoView;
    FrameLayout videoFrame;
    Button downloadButton;
    ProgressBar progressBar;
    SSWebView webView;

    private Context activityContext;
    RelativeLayout rootLayout;

    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * 详情页展示的广告类型 default -1
     */
    private int materialType = -1;

    private AQuery aQuery;

    private AppDownloadManager downloadHandler;
    private WebBridge webBridge;
    private WebProgressTracker webViewTracker;

    /**
     * Taken from the intent JSON, the in-process holder or saved state in onCreate, and nulled in
     * onDestroy; every reader null-checks it.
     */
    SessionConfig adModel;

    private VideoParams videoParams;

    private int sourceType;
    private String pageUrl;
    private String downloadUrl;
    private int adId;

    private String sourceTag;

    int savedTopMargin = 0;
    int savedHeight = 0;

    /**
     * 是否全屏的标志
     */
    boolean isFullScreen = false;

    /**
     * Start position passed to startPlay. It is seeded from saved state, then from the VideoParams
     * extra, then from saved state again, so a saved value above zero wins.
     */
    private Long videoPosition = 0L;

    boolean isVideoCompleted = false;
    /**
     * Used for the first start in onCreate; onResume sets it false, so each later startPlay from
     * resumeVideo passes false.
     */
    private boolean isAutoPlay = true; //是否自动播放
    /**
     * Read from the intent with a default of true; when false and the video is not completed,
     * initVideoPlayer resets videoPosition to 0 before playing.
     */
    private boolean keepPosition = false;

    String landingUrl = null;

    /**
     * 按钮名字
     */
    private String buttonText = StringDecoder.decode("");

    private ViewStub buttonStub;

    /**
     * Attached to downloadHandler in bindCtaButton only when downloadHandler exists.
     */
    private TTAppDownloadListener downloadListener = new AppDownloadListener(this);

    /**
     * Set only by initDownloadHelper for interaction type 4; otherwise it stays null and the
     * button gets no listener.
     */
    private CtaClickListener adClickListener = null;

    /**
     * Logs the controller's ended flag, position, total play time and duration, then stores two
     * TRUE flags and those same four values in RemotePrefs; onPause calls it only when the video
     * has not completed.
     */
    private void reportVideoState(NativeVideoPlayer videoController) {
        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + videoController.isEnded()
                + StringDecoder.decode("") + videoController.getCurrentPosition() + StringDecoder.decode("") + videoController.getTotalPlayTime() + StringDecoder.decode("") + videoController.getDuration());
        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.TRUE);
        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.TRUE);

        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.valueOf(videoController.isEnded()));
        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Long.valueOf(videoController.getCurrentPosition()));
        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Long.valueOf(videoController.getTotalPlayTime()));
        RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Long.valueOf(videoController.getDuration()));
    }

    /**
     * Empty text is ignored, and so is a call made before the button has been inflated. Posting to
     * the button runs the update on its UI queue rather than inline.
     */
    void setButtonText(String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            return;
        }
        if (downloadButton != null) {
            downloadButton.post(new ButtonTextTask(this, buttonText));
        }

    }


    /**
     * Called from onCreate and again on every configuration change. Setting the stub visible
     * inflates it on the first call, then the button is looked up and the text and listeners are
     * reattached each time.
     */
    private void bindCtaButton() {
        if (adModel != null && adModel.getInteractionType() == 4) {
            buttonStub.setVisibility(View.VISIBLE);

            downloadButton = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
            if (downloadButton != null) {
                setButtonText(getButtonText());

                //设置下载监听

                if (downloadHandler != null) {
                    // A missing sourceTag falls back to a name derived from adId, and that value
                    // is stored for later use.
                    if (TextUtils.isEmpty(sourceTag)) {
                        sourceTag = AppUtils.getTypeName(adId);
                    }

                    // Only the main handler gets the listener here; the entries in
                    // downloadHandlers are not touched.
                    downloadHandler.setDownloadListener(downloadListener);
                }
                //cta点击
                downloadButton.setOnClickListener(adClickListener);
                // The same listener instance takes both touch and click events, as actionText does
                // in initDownloadHelper.
                downloadButton.setOnTouchListener(adClickListener);
            }
        }

    }

    /**
     * Prefers the model's non-empty button text and caches it in the field. A later call made
     * after adModel is null still returns the last text it found.
     */
    final String getButtonText() {
        if (adModel != null && !TextUtils.isEmpty(adModel.getButtonText())) {
            buttonText = adModel.getButtonText();
        }
        return buttonText;
    }

    private RelativeLayout appInfoLayout;
    private TextView avatarText;
    private RoundImageView avatarImage;
    private TextView appNameView;
    private TextView actionText;

    int savedLeftMargin = 0;
    int savedWidth = 0;
    int touchCount = 0;

    /**
     * Every id is resolved by name at runtime, so any view may be null; later code null-checks
     * most of them. bindAdInfo needs aQuery, which onCreate creates before calling this.
     */
    private void bindViews() {
        progressBar = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        buttonStub = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));

        webView = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));

        //back or close
        backButton = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        if (backButton != null) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
        closeButton = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        if (closeButton != null) {
            closeButton.setOnClickListener(new LandingCloseClickListener(this));
        }

        //title
        titleView = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));


        videoFrame = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        rootLayout = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));

        // AppInfo
        appInfoLayout = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        avatarText = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        appNameView = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        actionText = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        avatarImage = findViewById(ResourceUtils.getIdId(this, StringDecoder.decode("")));
        bindAdInfo();


        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (webView != null) {
                webView.getSettings().setSafeBrowsingEnabled(true);
            }
        }
    }

    /**
     * Runs only for material type 5. A completed video is put in the frame in its completed state
     * without playing. Otherwise the controller's progress is copied from videoParams, playback
     * starts, and the frame is shown only if startPlay returns true. Exceptions are caught and
     * printed, so the page still works without video.
     */
    private void initVideoPlayer() {

        if (materialType == 5) {

            try {
                videoView = new NativeVideoTsView(activityContext, adModel, true);

                videoView.setIsInDetail(true);//标识当前video播放view只能用于详情页播放
                if (videoView.getNativeVideoController() != null) {
                    videoView.getNativeVideoController().setShowProgress(false);
                }
                // Completed playback skips startPlay entirely, so the stored position is not used.
                if (isVideoCompleted) {
                    videoFrame.setVisibility(View.VISIBLE);
                    videoFrame.removeAllViews();
                    videoFrame.addView(videoView);
                    videoView.setPlayCompleted(true);
                } else {
                    if (!keepPosition) {
                        videoPosition = Long.valueOf(0);
                    }

                    if (videoParams != null && videoView.getNativeVideoController() != null) {
                        videoView.getNativeVideoController().setCurrentPosition(videoParams.currentPosition);
                        videoView.getNativeVideoController().setTotalPlayDuration(videoParams.totalPlayDuration);
                    }
                    if (videoView.startPlay(videoPosition, isAutoPlay, isVideoCompleted)) {
                        videoFrame.setVisibility(View.VISIBLE);
                        videoFrame.removeAllViews();
                        videoFrame.addView(videoView);
                    }

                    if (videoView.getNativeVideoController() != null) {
                        videoView.getNativeVideoController().setShowProgress(false);
                        videoView.getNativeVideoController().setStateListener(videoStateListener);
                        videoView.setIsQuiet(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The toast is shown whenever the reported network type is 0, whether or not the video
            // setup above succeeded.
            if (NetworkUtil.getNetworkType(this) == 0) {
                Toast.makeText(this, ResourceUtils.getStringId(this, StringDecoder.decode("")), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Returns 0 when there is no player or controller; otherwise the controller's total play time.
     */
    final long getVideoPlayTime() {

        return (videoView != null && videoView.getNativeVideoController() != null) ? videoView.getNativeVideoController().getTotalPlayTime() : 0;
    }

    /**
     * Same fallback of 0; otherwise the highest progress percent the controller recorded.
     */
    final int getVideoPlayPercent() {

        return (videoView != null && videoView.getNativeVideoController() != null) ? videoView.getNativeVideoController().getMaxProgressPercent() : 0;
    }


    /**
     * 视频详情页广告信息
     */
    private void bindAdInfo() {
        // Only for interaction type 4. The display name falls back from subtitle to remark to
        // code; for example, an empty subtitle and remark "Foo" give name "Foo" and, when there is
        // no icon URL, the avatar letter "F". With no icon and an empty name, the avatar views are
        // left as they are.
        if (adModel != null && adModel.getInteractionType() == 4) {
            //显示
            ViewUtils.setVisibilitySafe(appInfoLayout, View.VISIBLE);
            String name = "";
            if (!TextUtils.isEmpty(adModel.getSubtitle())) {
                name = adModel.getSubtitle();
            } else if (!TextUtils.isEmpty(adModel.getRemark())) {
                name = adModel.getRemark();
            } else if (!TextUtils.isEmpty(adModel.getCode())) {
                name = adModel.getCode();
            }
            if (adModel.getIcon() != null && adModel.getIcon().getImageUrl() != null) {
                ViewUtils.setVisibilitySafe(avatarImage, View.VISIBLE);
                ViewUtils.setVisibilitySafe(avatarText, View.INVISIBLE);
                // The icon image is loaded through aQuery, so aQuery must already exist when this
                // runs.
                aQuery.id(avatarImage).image(adModel.getIcon().getImageUrl());
            } else {
                //设置app name的首字母
                if (!TextUtils.isEmpty(name)) {
                    ViewUtils.setVisibilitySafe(avatarImage, View.INVISIBLE);
                    ViewUtils.setVisibilitySafe(avatarText, View.VISIBLE);
                    // Safe to take one character because the name was just checked as non-empty.
                    String avatarString = name.substring(0, 1);
                    avatarText.setText(avatarString);
                }
            }

            //appname
            if (!TextUtils.isEmpty(name)) {
                appNameView.setText(name);
            }

            ViewUtils.setVisibilitySafe(appNameView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(actionText, View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDownloadHelper() {


        // Must run after bindViews, because it attaches the click listener to actionText. The
        // listener receives downloadHandler, so a click on either actionText or the CTA button
        // drives the same download.
        if (null != adModel && adModel.getInteractionType() == 4) {

            // cta 下载场景，新建交互处理
            downloadHandler = DownloadFactory.createDirectDownloader(this, adModel, sourceTag);
            //设置信息收集器
            downloadHandler.attachActivity(this);

            adClickListener = new CtaClickListener(this, adModel, sourceTag, adId);
            adClickListener.setClickFromVideo(false);

            actionText.setOnClickListener(adClickListener);
            actionText.setOnTouchListener(adClickListener);

            adClickListener.setDownloadManager(downloadHandler);

        }


    }

    /**
     * The bridge keeps the WebView, both URLs, the ad id and a request id from the model; adModel
     * may be null here.
     */
    private void initWebViewHelper() {
        webBridge = new WebBridge(this);
        webBridge.setWebView(webView)
                .setPageUrl(pageUrl)
                .setDownloadUrl(downloadUrl)
                .setAdId(adId)
                .setRequestId(AppUtils.getRequestId(adModel));
    }

    /**
     * 视频暂停状态回调监听
     */
    private final VideoStateListener videoStateListener = new LandingFullScreenListener(this);

    /**
     * Set by pauseVideo only when it paused a video that was really playing. resumeVideo uses it
     * to restart when no player object exists.
     */
    private boolean pendingPlay = false;

    /**
     * A paused player is restarted. A missing player is restarted only if pendingPlay is set, and
     * a released player is always restarted; both of these clear pendingPlay. A player in any
     * other state is left alone.
     */
    private void resumeVideo() {
        if (videoView != null && videoView.getNativeVideoController() != null) {
            MediaPlayerWrapper mediaPlayer = videoView.getNativeVideoController().getPlayer();
            if (mediaPlayer != null && mediaPlayer.isPaused()) {
                videoView.startPlay(videoPosition, isAutoPlay, isVideoCompleted);
            } else if ((mediaPlayer == null && pendingPlay) || (mediaPlayer != null && mediaPlayer.isReleased())) {
                //因为视频控制器在视频播放完成的时候会执行release公作，所以需要判断videocontroller是否被释放
                //pendingPlay一开始为false
                pendingPlay = false;
                videoView.startPlay(videoPosition, isAutoPlay, isVideoCompleted);
            }
        }
    }

    /**
     * A playing video is paused and marked pending; a video that is neither playing nor completed
     * is paused without that mark. In both cases the total play time is recorded as the pause
     * time. A completed video is left alone.
     */
    private void pauseVideo() {
        if (videoView != null) {
            MediaPlayerWrapper mediaPlayer = videoView.getNativeVideoController().getPlayer();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pendingPlay = true;
                VideoController videoController = (VideoController) videoView.getNativeVideoController();
                videoView.getNativeVideoController().pause();
                videoController.setPausedTime(videoView.getNativeVideoController().getTotalPlayTime());
            } else if (mediaPlayer != null && !mediaPlayer.isCompleted()) {
                VideoController videoController = (VideoController) videoView.getNativeVideoController();
                videoView.getNativeVideoController().pause();
                videoController.setPausedTime(videoView.getNativeVideoController().getTotalPlayTime());
            }
        }

    }

    /**
     * 网络状态注册
     */
    protected void registerNetworkReceiver() {
        // Registration errors are swallowed, so the page works without network updates.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        try {
            activityContext.registerReceiver(networkReceiver, intentFilter);
        } catch (Exception exception) {
        }
    }

    /**
     * Errors are swallowed, which also covers a receiver that never registered because
     * registerNetworkReceiver failed.
     */
    protected void unregisterNetworkReceiver() {
        try {
            activityContext.unregisterReceiver(networkReceiver);
        } catch (Exception exception) {
        }
    }

    private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    /**
     * A snapshot taken once in onCreate from the application context.
     */
    int networkType;

    @Override
    public void onBackPressed() {
        // While the video is fullscreen, back leaves fullscreen through the controller instead of
        // finishing the activity.
        if (isFullScreen && videoView != null && videoView.getNativeVideoController() != null) {
            VideoController nativeVideoController = (VideoController) videoView.getNativeVideoController();
            nativeVideoController.onBackClick(null, null);
            isFullScreen = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebinding the CTA button finds the button again and reattaches its text and listeners.
        super.onConfigurationChanged(newConfig);

        //如果时广告，需要重新bindctabutton
        bindCtaButton();

    }

    /**
     * Standard Android on create method that gets called when the activity
     * initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In silent mode the page may show over the lock screen and turn the screen on.
        if (SdkConfig.getInstance().isSilentMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Throwable t) {
        }

        // A failure to initialize AppContext is ignored so the page can still open.
        try {
            AppContext.init(this);
        } catch (Throwable t) {

        }
        networkType = NetworkUtil.getNetworkType(this.getApplicationContext());

        // The layout must be set before bindViews runs its findViewById lookups.
        setContentView(ResourceUtils.getLayoutId(this, StringDecoder.decode("")));
        activityContext = this;


        Intent intent = getIntent();
        // Defaults when extras are absent: sourceType 1, adId -1, keepPosition true.
        sourceType = intent.getIntExtra(StringDecoder.decode(""), 1);
        pageUrl = intent.getStringExtra(StringDecoder.decode(""));
        downloadUrl = intent.getStringExtra(StringDecoder.decode(""));
        adId = intent.getIntExtra(StringDecoder.decode(""), -1);

        landingUrl = intent.getStringExtra(StringDecoder.decode(""));
        String title = intent.getStringExtra(StringDecoder.decode(""));
        sourceTag = intent.getStringExtra(StringDecoder.decode(""));
        keepPosition = intent.getBooleanExtra(StringDecoder.decode(""), true);

        if (savedInstanceState != null && savedInstanceState.getLong(StringDecoder.decode("")) > 0) {
            //视频播放进度
            videoPosition = savedInstanceState.getLong(StringDecoder.decode(""), 0);
        }

        String videoString = intent.getStringExtra(StringDecoder.decode(""));
        // In multi-process mode the model arrives as JSON in the intent. Otherwise it is read from
        // the in-process holder, which is cleared right away, so it is consumed once. A parse
        // failure leaves adModel null.
        if (SdkFlags.isMultiProcess()) {
            String model = intent.getStringExtra(StringDecoder.decode(""));
            if (model != null) {
                try {
                    adModel = ResponseParser.parseItem(new JSONObject(model));
                } catch (Exception e) {
                }
            }
            //materialType 用来作为视频是否在detail中的展示
            if (adModel != null) {
                materialType = adModel.getMaterialType();
            }

        } else {
            adModel = AdInfoHolder.getInstance().getAdInfo();
            if (adModel != null) {
                materialType = adModel.getMaterialType();
            }
            AdInfoHolder.getInstance().clear();
        }
        // Example: an extra with currentPosition 3000 sets videoPosition to 3000, but a saved
        // position of 5000 read below replaces it.
        if (videoString != null) {
            try {
                videoParams = VideoParams.fromJson(new JSONObject(videoString));
            } catch (Exception e) {
            }
            if (videoParams != null) {
                videoPosition = videoParams.currentPosition;
                isVideoCompleted = videoParams.isCompleted;
            }
        }

        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(StringDecoder.decode(""));
            // Saved state supplies the model only when neither the intent nor the holder provided
            // one.
            if (adModel == null) {
                try {
                    adModel = ResponseParser.parseItem(new JSONObject(json));
                } catch (Throwable t) {
                }
            }

            long videoTime = savedInstanceState.getLong(StringDecoder.decode(""));
            boolean completed = savedInstanceState.getBoolean(StringDecoder.decode(""));
            if (videoTime > 0) {
                videoPosition = Long.valueOf(videoTime);
            }
            if (completed) {
                isVideoCompleted = completed;
            }
        }
        // Created before bindViews because bindAdInfo loads the icon through it.
        aQuery = new AQuery(activityContext);
        bindViews();

        //点击初始化的下载交互处理器
        initDownloadHelper();

        initWebViewHelper();

        boolean aboveJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        // JavaScript is enabled only on Jelly Bean and later.
        WebViewConfigurator.with(activityContext).setJavaScriptEnabled(aboveJellyBean).setDebuggable(false).apply(webView);

        webViewTracker = new WebProgressTracker(this, adModel, webView).setEnabled(true);

        // The client is set before loadUrl so the tracker and bridge see the first navigation.
        webView.setWebViewClient(new AdWebViewClient(activityContext, webBridge, pageUrl, webViewTracker));

        String userAgent = WebViewHelper.buildUserAgent(webView, sourceType);
        webView.getSettings().setUserAgentString(userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed HTTP content is blocked on Lollipop and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(landingUrl);
        //web chromeClient
        webView.setWebChromeClient(new ProgressChromeClient(this, webBridge, webViewTracker));
        webView.setDownloadListener(new WebDownloadListener(this));

        if (titleView != null) {
            // Without a title extra, a string resource is shown instead.
            titleView.setText(TextUtils.isEmpty(title) ? ResourceUtils.getString(this, StringDecoder.decode("")) : title);
        }

        //network
        registerNetworkReceiver();

        initVideoPlayer();

        // Bound last because it needs adClickListener and downloadHandler from initDownloadHelper.
        bindCtaButton();

    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver, detach the view tree, clean and destroy the
        // WebView, release every download manager, destroy the bridge, release the player, drop
        // the model, then destroy the tracker.
        super.onDestroy();
        unregisterNetworkReceiver();
        try {
            if (getWindow() != null) {
                ViewGroup view = ((ViewGroup) getWindow().getDecorView());
                if (view != null) {
                    view.removeAllViews();
                }
            }
        } catch (Throwable t) {
        }
        WebViewCleaner.clean(activityContext, webView);
        WebViewCleaner.destroy(webView);
        webView = null;

        if (null != downloadHandler) {
            downloadHandler.release();
        }
        // Each non-null entry is released and the map is then cleared, so stale handlers cannot be
        // activated again.
        if (downloadHandlers != null) {
            //管理多个downloadhandler
            for (Map.Entry<String, AppDownloadManager> entry : downloadHandlers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            downloadHandlers.clear();
        }

        if (null != webBridge) {
            webBridge.onDestroy();
        }

        if (videoView != null && videoView.getNativeVideoController() != null) {
            videoView.getNativeVideoController().release();
        }

        videoView = null;

        adModel = null;
        if (null != webViewTracker) {
            webViewTracker.onDestroy();
        }
    }

    /**
     * A synchronized map of additional download managers, keyed by string. Every non-null entry
     * gets the same activate, deactivate and release calls as the main handler.
     */
    final Map<String, AppDownloadManager> downloadHandlers = Collections.synchronizedMap(new HashMap<String, AppDownloadManager>());

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webBridge) {
            webBridge.onPause();
        }
        //视频暂停
        pauseVideo();

        //下载进度暂停
        if (null != downloadHandler) {
            // Download progress updates stop while the page is paused; onResume activates them
            // again.
            downloadHandler.deactivate();
        }
        if (downloadHandlers != null) {
            //管理多个downloadhandler
            for (Map.Entry<String, AppDownloadManager> entry : downloadHandlers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().deactivate();
                }
            }
        }

        // A video counts as completed if the flag was already set or the controller reports it
        // ended. The flag is made sticky and three TRUE values go to RemotePrefs.
        if (isVideoCompleted || (videoView != null && videoView.getNativeVideoController() != null && videoView.getNativeVideoController().isEnded())) {
            isVideoCompleted = true;
            RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.TRUE);
            RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.TRUE);
            RemotePrefs.put(StringDecoder.decode(""), StringDecoder.decode(""), Boolean.TRUE);
        }


        // Runs only when the branch above did not, so each pause writes either the completion
        // flags or the playback progress, never both.
        if (!isVideoCompleted && videoView != null && videoView.getNativeVideoController() != null) {
            reportVideoState(videoView.getNativeVideoController());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before resumeVideo, so even the first resume restarts with auto-play false.
        isAutoPlay = false;
        if (null != webBridge) {
            webBridge.onResume();
        }

        resumeVideo();

        if (null != downloadHandler) {
            downloadHandler.activate();
        }
        if (downloadHandlers != null) {
            //管理多个downloadhandler
            for (Map.Entry<String, AppDownloadManager> entry : downloadHandlers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().activate();
                }
            }
        }

        if (null != webViewTracker) {
            webViewTracker.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced so the puts below cannot fail. The model is stored as JSON, so
        // onCreate can rebuild it when the holder is empty.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putString(StringDecoder.decode(""), adModel != null ? adModel.toJson().toString() : null);
        outState.putLong(StringDecoder.decode(""), videoPosition);
        outState.putBoolean(StringDecoder.decode(""), isVideoCompleted);
        // The live controller position replaces the stored videoPosition when a controller exists;
        // for example, a stored 3000 and a live 7000 save 7000.
        long time = videoPosition;
        if (videoView != null && videoView.getNativeVideoController() != null) {
            time = videoView.getNativeVideoController().getCurrentPosition();
        }
        outState.putLong(StringDecoder.decode(""), time);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The tracker gets stop, resume and destroy callbacks but no pause callback.
        if (null != webViewTracker) {
            webViewTracker.onStop();
        }
    }

}
