/*
 * Shows an ad landing page in a WebView, with a title bar, a progress bar and, for ads of
 * interaction type 4, a download button. onCreate binds the views and configures the WebView. It
 * reads the launch intent and gets the ad either from a JSON intent extra (multi-process mode) or
 * from the AdInfoHolder singleton. It then wires a WebBridge, a WebProgressTracker and the web and
 * chrome clients before loading the URL. Lifecycle callbacks forward pause, resume, stop and
 * destroy to the bridge, the tracker, the main download controller and each controller in
 * downloadControllers. Helper listeners in this package reach into the package-private fields to
 * update the button and progress bar.
 */
package com.android.opensdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.opensdk.provider.SdkFlags;
import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.AdInfoHolder;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.WebBridge;
import com.bd.sdk.opensdk.core.WebViewCleaner;
import com.bd.sdk.opensdk.core.WebViewConfigurator;
import com.bd.sdk.opensdk.core.click.CtaClickListener;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.DownloadFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.WebViewHelper;
import com.landarix.feiji.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdWebActivity extends Activity {
    private static final String TAG = "";

    private String adId;
    private String logExtra;
    private int materialType;
    private String appName;

    // 用户代理
    private int userAgentType;

    /**
     * Stays null when the multi-process JSON extra is missing or fails to parse, or when the
     * holder has no ad; setupDownloadButton and getButtonText test for null before use.
     */
    SessionConfig adInfo;
    private WebBridge jsBridge;
    WebProgressTracker webViewTracker;
    private AppDownloadManager downloadController;
    /**
     * Each non-null value gets the same deactivate, activate and release calls as
     * downloadController in onPause, onResume and onDestroy, and the map is emptied on destroy.
     */
    final Map<String, AppDownloadManager> downloadControllers = Collections.synchronizedMap(new HashMap<>());

    private Context appContext;

    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    ProgressBar progressBar;

    SSWebView webView;
    Button actionButton;

    /**
     * Fallback button label, replaced by the ad's own text the first time getButtonText finds a
     * non-empty one.
     */
    private String defaultButtonText = StringDecoder.decode("");
    /**
     * Created with the activity and handed to the download controller when setupDownloadButton
     * first builds it, so download state changes rewrite the button label.
     */
    private TTAppDownloadListener downloadListener = new DownloadStatusListener(this);

    /**
     * Runs from onCreate and again on every configuration change. It returns early unless the ad's
     * interaction type is 4. Making the ViewStub visible inflates it on the first call, so
     * bindViews must already have found downloadStub.
     */
    private void setupDownloadButton() {
        if (adInfo == null || adInfo.getInteractionType() != 4) {
            return;
        }
        downloadStub.setVisibility(View.VISIBLE);
        actionButton = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        if (actionButton != null) {
            updateButtonText(getButtonText());
            if (this.downloadController == null) {
                // When no app name came in the intent, the controller is named from the material
                // type instead.
                String downloadName = TextUtils.isEmpty(appName) ? AppUtils.getTypeName(this.materialType) : appName;
                // The controller is built only once and reused across configuration changes, so
                // its listener and download state survive a rotation.
                this.downloadController = DownloadFactory.createDirectDownloader(this, adInfo, downloadName);
                this.downloadController.setDownloadListener(downloadListener);
            }
            // Re-attached on every call, so after onConfigurationChanged the controller is bound
            // to this activity again.
            this.downloadController.attachActivity(this);
            // A new click handler is created on each call and replaces the previous one as both
            // click and touch listener; it shares the same download controller.
            CtaClickListener clickHandler = new CtaClickListener(this, adInfo, appName, materialType);
            clickHandler.setClickFromVideo(false);
            actionButton.setOnClickListener(clickHandler);
            actionButton.setOnTouchListener(clickHandler);
            clickHandler.setDownloadManager(downloadController);
        }
    }

    /**
     * Null or empty text is ignored, so the current label stays. Posting to the button applies the
     * change on the UI thread after any pending layout, whichever thread the download callback
     * runs on.
     */
    final void updateButtonText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (actionButton != null) {
            actionButton.post(new ButtonTextUpdater(this, text));
        }
    }

    /**
     * Has a side effect: non-empty ad text overwrites defaultButtonText, so later calls keep
     * returning the ad text.
     */
    final String getButtonText() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getButtonText())) {
            defaultButtonText = adInfo.getButtonText();
        }
        return defaultButtonText;
    }

    private ViewStub portraitStub, landscapeStub, downloadStub;

    /**
     * Title bar style 0 inflates the portrait stub and style 1 the landscape stub; any other value
     * inflates neither. The back, close, title and progress lookups run after this, so views
     * inflated from the chosen stub can be found; otherwise they may be null, hence the null
     * checks before use.
     */
    private void bindViews() {
        webView = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        downloadStub = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        portraitStub = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        landscapeStub = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        switch (SdkConfig.getInstance().getTitleBarStyle()) {
            case 0:
                portraitStub.setVisibility(View.VISIBLE);
                break;
            case 1:
                landscapeStub.setVisibility(View.VISIBLE);
                break;
        }
        backButton = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        if (backButton != null) {
            backButton.setOnClickListener(new WebBackClickListener(this));
        }
        closeButton = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        if (closeButton != null) {
            closeButton.setOnClickListener(new WebCloseClickListener(this));
        }
        titleView = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        progressBar = findViewById(ResourceUtils.getViewId(this, StringDecoder.decode("")));
        // Safe Browsing can only be switched on this way from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (webView != null) {
                webView.getSettings().setSafeBrowsingEnabled(true);
            }
        }
    }

    /**
     * Reads adId, logExtra, materialType and adInfo, so onCreate calls it only after the intent
     * extras and ad object are resolved.
     */
    private void initJsBridge() {
        jsBridge = new WebBridge(this);
        jsBridge.setWebView(webView)
                .setAppKey(adId)
                .setUserToken(logExtra)
                .setMode(materialType)
                .setPageId(AppUtils.getRequestId(adInfo));
    }


    /**
     * Rebuilds the download button after a configuration change; the existing download controller
     * is reused rather than recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupDownloadButton();
    }


    /**
     * Order matters. The views are bound before the WebView is configured. The ad object must be
     * resolved before the tracker, bridge and download button are built. The bridge must exist
     * before the web and chrome clients that receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In silent mode the page may show over the lock screen and turns the screen on.
        if (SdkConfig.getInstance().isSilentMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Any failure of AppContext.init is swallowed so the page still opens.
        try {
            AppContext.init(this);
        } catch (Throwable th) {
        }
        setContentView(ResourceUtils.getLayoutId(this, StringDecoder.decode("")));
        bindViews();
        // The activity itself is the context later passed to the WebView configurator, the web
        // client and WebViewCleaner.
        appContext = this;
        // 配置Web视图设置
        WebViewConfigurator.with(appContext)
                .setCacheEnabled(false)
                .setZoomEnabled(false)
                .apply(webView);

        // 获取Intent参数
        Intent intent = getIntent();
        // User agent type defaults to 1 and material type to -1 when the extras are absent.
        userAgentType = intent.getIntExtra(StringDecoder.decode(""), 1);
        adId = intent.getStringExtra(StringDecoder.decode(""));
        logExtra = intent.getStringExtra(StringDecoder.decode(""));
        materialType = intent.getIntExtra(StringDecoder.decode(""), -1);
        String targetUrl = intent.getStringExtra(StringDecoder.decode(""));
        String title = intent.getStringExtra(StringDecoder.decode(""));
        // The value read here is discarded.
        intent.getStringExtra(StringDecoder.decode(""));
        appName = intent.getStringExtra(StringDecoder.decode(""));

        // 获取广告对象
        if (SdkFlags.isMultiProcess()) {
            // In multi-process mode the ad arrives as a JSON string; a parse error is only logged
            // and adInfo stays null.
            String jsonString = intent.getStringExtra(StringDecoder.decode(""));
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    adInfo = ResponseParser.parseItem(jsonObject);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, StringDecoder.decode(""), e);
                }
            }
        } else {
            // In the same process the ad is taken from the shared holder and the holder is cleared
            // at once, so it doesn't keep the ad after handing it over.
            adInfo = AdInfoHolder.getInstance().getAdInfo();
            AdInfoHolder.getInstance().clear();
        }

        webViewTracker = new WebProgressTracker(this, adInfo, webView).setEnabled(true);

        initJsBridge();

        // The web client gets the bridge and tracker built just above, so it must be set after
        // initJsBridge.
        webView.setWebViewClient(new AdWebViewClient(appContext, jsBridge, adId, webViewTracker));
        webView.getSettings().setUserAgentString(WebViewHelper.buildUserAgent(webView, userAgentType));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP resources are refused on HTTPS pages from API 21 on.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.loadUrl(targetUrl);
        webView.setWebChromeClient(new ProgressWebChromeClient(this, jsBridge, webViewTracker));
        webView.setDownloadListener(new AdWebDownloadListener(this));

        // 设置标题
        if (titleView != null) {
            // Without a title extra, a string resource is shown instead.
            titleView.setText(TextUtils.isEmpty(title)
                    ? ResourceUtils.getString(this, StringDecoder.decode(""))
                    : title);
        }
        // Called last, once adInfo is known, because it reads the ad's interaction type and button
        // text.
        setupDownloadButton();
    }

    /**
     * Teardown order: remove the decor view's children (errors ignored), clean and then destroy
     * the WebView and drop the reference, destroy the bridge, release every download controller
     * and empty the map, then destroy the tracker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (getWindow() != null) {
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
            }
        } catch (Throwable th) {}
        // 清理WebView
        WebViewCleaner.clean(appContext, webView);
        WebViewCleaner.destroy(webView);
        webView = null;
        // 销毁JavaScript桥接
        if (jsBridge != null) {
            jsBridge.onDestroy();
        }

        // 释放下载控制器
        if (downloadController != null) {
            downloadController.release();
        }
        if (downloadControllers != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloadControllers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            downloadControllers.clear();
        }
        if (webViewTracker != null) {
            webViewTracker.onDestroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the shared holder as in the background before the bridge and download controllers
        // are paused.
        AdInfoHolder.getInstance().setInBackground(true);

        if (jsBridge != null) {
            jsBridge.onPause();
        }

        if (downloadController != null) {
            downloadController.deactivate();
        }
        if (downloadControllers != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloadControllers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().deactivate();
                }
            }
        }
    }

    /**
     * Mirrors onPause by resuming the bridge and each download controller, then notifies the
     * tracker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (jsBridge != null) {
            jsBridge.onResume();
        }

        if (downloadController != null) {
            downloadController.activate();
        }
        if (downloadControllers != null) {
            for (Map.Entry<String, AppDownloadManager> entry : downloadControllers.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().activate();
                }
            }
        }
        if (webViewTracker != null) {
            webViewTracker.onResume();
        }

    }

    /**
     * Only the tracker is notified on stop; the bridge and download controllers are handled in
     * onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (webViewTracker != null) {
            webViewTracker.onStop();
        }
    }
}
