/*
 * Routes web page console output to a bridge. A console message whose text parses as a URI with
 * one fixed scheme is passed to WebViewHelper.handleUri with the bridge, instead of being treated
 * as a log line. Page load progress goes to an optional tracker, and the other callbacks keep the
 * platform behaviour.
 */
package com.android.opensdk.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bd.sdk.opensdk.core.WebBridge;
import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.util.WebViewHelper;
import com.landarix.feiji.StringDecoder;

public class AdWebChromeClient extends WebChromeClient {
    private static final String TAG = WebChromeClient.class.getSimpleName();
    private final WebBridge bridge;
    private WebProgressTracker tracker;

    public AdWebChromeClient(WebBridge webBridge, WebProgressTracker webProgressTracker) {
        this.bridge = webBridge;
        this.tracker = webProgressTracker;
    }

    // Hands console messages with the bridge scheme to the bridge.
    private boolean handleUrl(String url) {
        // Any parse failure is swallowed and reported as not handled, including a null scheme that
        // makes toLowerCase throw.
        try {
            Uri uri = Uri.parse(url);
            if (StringDecoder.decode("").equals(uri.getScheme().toLowerCase())) {
                WebViewHelper.handleUri(uri, this.bridge);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        // The old callback cannot report handling, so it always falls through to the platform
        // handler, even after the bridge took the message.
        if (!TextUtils.isEmpty(message)) {
            handleUrl(message);
        }
        super.onConsoleMessage(message, lineNumber, sourceId);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as consumed. Null, empty and non-bridge messages go to
        // the platform handler.
        if (consoleMessage == null || TextUtils.isEmpty(consoleMessage.message()) || !handleUrl(consoleMessage.message())) {
            return super.onConsoleMessage(consoleMessage);
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (this.tracker != null) {
            this.tracker.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
    }
}
