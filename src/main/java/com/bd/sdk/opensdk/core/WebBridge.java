/*
 * Holds what a page is shown for in four fields set by chained setters, plus paused and destroyed
 * flags set by the lifecycle calls. The landing-page setters write the same four fields as the
 * others, so the last call of either pair wins. The web view is held only weakly, and onDestroy
 * drops even that.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The page bridge of an ad web view: what the page is shown for, and the screen's lifecycle.
 */
public class WebBridge {
    private final Context context;
    /**
     * Weak so the bridge does not keep the view alive; null before setWebView and after onDestroy,
     * so readers must check both the field and get().
     */
    private WeakReference<WebView> webView;
    private String appKey;
    private String userToken;
    private int mode;
    private String pageId;
    private boolean paused;
    private boolean destroyed;

    public WebBridge(Context context) {
        this.context = context;
    }

    public WebBridge setWebView(WebView webView) {
        this.webView = new WeakReference<>(webView);
        return this;
    }

    public WebBridge setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public WebBridge setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public WebBridge setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public WebBridge setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    /** The landing page's names for the same four values. */
    public WebBridge setPageUrl(String pageUrl) {
        return setAppKey(pageUrl);
    }

    public WebBridge setDownloadUrl(String downloadUrl) {
        return setUserToken(downloadUrl);
    }

    public WebBridge setAdId(int adId) {
        return setMode(adId);
    }

    public WebBridge setRequestId(String requestId) {
        return setPageId(requestId);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        destroyed = true;
        webView = null;
    }
}
