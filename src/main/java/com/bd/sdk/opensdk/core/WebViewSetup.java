/*
 * Builds a per-view setup whose only setting is automatic image loading, which apply turns on
 * exactly when setKitKatOrAbove(true) was called; the default false leaves images off. buildScript
 * always returns null, so callers must handle a missing script.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * What an ad web view's client sets up per page: image loading when a page starts,
 * and the script to run when it has finished.
 */
public class WebViewSetup {
    private boolean kitKatOrAbove;

    private WebViewSetup() {
    }

    public static WebViewSetup with(Context context) {
        return new WebViewSetup();
    }

    /** The script for the page; the SDK ships none, so nothing is run. */
    public static String buildScript(Context context, String pageUrl) {
        return null;
    }

    public WebViewSetup setKitKatOrAbove(boolean kitKatOrAbove) {
        this.kitKatOrAbove = kitKatOrAbove;
        return this;
    }

    public void apply(WebView webView) {
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(kitKatOrAbove);
        }
    }
}
