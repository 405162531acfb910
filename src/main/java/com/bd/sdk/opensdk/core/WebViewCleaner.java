/*
 * Two null-tolerant steps for tearing down a web view: clean detaches it from its clients and its
 * parent, then destroy releases the view itself; every failure inside either one is swallowed.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Frees an ad screen's web view when the screen is destroyed.
 */
public class WebViewCleaner {

    /** Stops the page and drops the clients and the view's parent, which hold the screen. */
    public static void clean(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(new WebViewClient());
            webView.setDownloadListener(null);
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // Child views are removed before destroy() releases the view; after this the WebView
            // must not be used again.
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ignored) {
        }
    }
}
