/*
 * Drives an ad landing page WebView. Load lifecycle events and errors from both the old and the
 * newer platform callbacks are forwarded to an optional progress tracker. Page start reapplies
 * WebView settings, and page finish injects a script built for the page URL given at construction.
 * shouldOverrideUrlLoading filters navigation: the bridge scheme goes to WebViewHelper.handleUri,
 * non-web URLs are sent to the system as an activity intent, and web URLs load in place.
 * FLAG_ACTIVITY_NEW_TASK lets that intent start even when the stored context is not an activity.
 */
package com.android.opensdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.WebBridge;
import com.bd.sdk.opensdk.core.WebViewSetup;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.bd.sdk.opensdk.util.WebViewHelper;
import com.bd.sdk.opensdk.util.WebViewLoader;
import com.landarix.feiji.StringDecoder;

public class AdWebViewClient extends WebViewClient {
    private static final String TAG = WebChromeClient.class.getSimpleName();
    private final WebBridge bridge;
    private final Context context;
    private final String pageUrl;
    private WebProgressTracker tracker;

    public AdWebViewClient(Context context, WebBridge webBridge, String pageUrl, WebProgressTracker webProgressTracker) {
        this.context = context;
        this.bridge = webBridge;
        this.pageUrl = pageUrl;
        this.tracker = webProgressTracker;
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // The API 23 variant reduces the error object to a code and a description, and passes no
        // failing URL, so the tracker receives null there.
        if (this.tracker != null && webResourceError != null) {
            this.tracker.onReceivedError(webView, webResourceError.getErrorCode(), String.valueOf(webResourceError.getDescription()), null);
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // HTTP status codes such as 404 share the tracker's error callback with network error
        // codes. String.valueOf turns a null reason phrase into the text null.
        if (this.tracker != null && webResourceResponse != null) {
            this.tracker.onReceivedError(webView, webResourceResponse.getStatusCode(), String.valueOf(webResourceResponse.getReasonPhrase()), null);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (Logger.isDebugEnabled()) {
            Logger.verbose(TAG, StringDecoder.decode("") + url);
        }
        if (this.tracker != null) {
            this.tracker.onPageFinished(webView, url);
        }
        if (webView != null) {
            try {
                // The script is built from the URL given at construction, not from the finished
                // URL, so redirects do not change it. An empty result injects nothing, and any
                // failure is dropped so that page finish still reaches the platform.
                String script = WebViewSetup.buildScript(AppContext.getContext(), this.pageUrl);
                if (!TextUtils.isEmpty(script)) {
                    WebViewLoader.load(webView, script);
                }
            } catch (Throwable t) {
            }
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        if (this.tracker != null) {
            this.tracker.onPageStarted(webView, url, bitmap);
        }
        // This runs on every page start, including redirects, so the settings are reapplied for
        // each new page.
        WebViewSetup.with(this.context).setKitKatOrAbove(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT).apply(webView);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (this.tracker != null) {
            this.tracker.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        if (this.tracker != null && sslError != null) {
            // SSL errors reach the tracker with their primary error code. The super call above
            // leaves the platform default for the handler in place.
            this.tracker.onReceivedError(webView, sslError.getPrimaryError(), StringDecoder.decode("") + sslError, null);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.debugWithTag(TAG, StringDecoder.decode("") + url);
        Uri uri;
        try {
            uri = Uri.parse(url);
            // A null scheme makes toLowerCase throw. The catch below logs it, and the URL then
            // falls back to the default handling.
            if (StringDecoder.decode("").equals(uri.getScheme().toLowerCase())) {
                WebViewHelper.handleUri(uri, this.bridge);
                return true;
            } else if (!NetworkUtil.isWebUrl(url)) {
                // Other schemes are handed to the system.
                Intent intent = new Intent(StringDecoder.decode(""));
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.context.startActivity(intent);
                } catch (Throwable t) {
                }
                // True is returned even when no activity could be started, so the WebView never
                // tries to load the non-web URL itself.
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, StringDecoder.decode("") + e);
        }
        // Web URLs, and any URL whose parsing failed, reach this point and load in the WebView as
        // usual.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
