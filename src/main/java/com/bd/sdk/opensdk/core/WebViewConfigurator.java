/*
 * Collects web view settings on a builder, then writes them all to one WebView in apply. The
 * defaults turn JavaScript, cache, zoom and DOM storage on and debugging off. with ignores its
 * context and always returns a new builder, so settings never carry over between configurators.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies an ad screen's settings to its web view.
 */
public class WebViewConfigurator {
    private boolean javaScriptEnabled = true;
    private boolean debuggable = false;
    private boolean cacheEnabled = true;
    private boolean zoomEnabled = true;
    private boolean domStorageEnabled = true;

    private WebViewConfigurator() {
    }

    public static WebViewConfigurator with(Context context) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
        return this;
    }

    public WebViewConfigurator setDebuggable(boolean enabled) {
        debuggable = enabled;
        return this;
    }

    public WebViewConfigurator setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        return this;
    }

    public WebViewConfigurator setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public WebViewConfigurator setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        // Static: turns contents debugging on or off for every WebView in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(debuggable);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(domStorageEnabled);
        // With the cache off, LOAD_NO_CACHE makes every resource come from the network.
        settings.setCacheMode(cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
    }
}
