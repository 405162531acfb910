/*
 * Ignores a null view or script, and drops the script's return value because no result callback is
 * passed.
 */
package com.bd.sdk.opensdk.util;

import android.webkit.WebView;

/**
 * Runs a script in a web view's page.
 */
public class WebViewLoader {

    public static void load(WebView webView, String script) {
        if (webView == null || script == null) {
            return;
        }
        webView.evaluateJavascript(script, null);
    }
}
