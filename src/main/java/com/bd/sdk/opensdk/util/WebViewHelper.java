/*
 * Two helpers for ad web views. One reads the user agent from the web view's settings. The other
 * writes a page message to the debug log when both the URI and the bridge are present.
 */
package com.bd.sdk.opensdk.util;

import android.net.Uri;
import android.webkit.WebView;

import com.bd.sdk.opensdk.core.WebBridge;

/**
 * Helpers of the ad web views: their user agent, and the bridge's messages from the page.
 */
public class WebViewHelper {

    /** The web view's own user agent; the type of page does not change it. */
    public static String buildUserAgent(WebView webView, int type) {
        if (webView == null) {
            return null;
        }
        return webView.getSettings().getUserAgentString();
    }

    /** A message from the page in the bridge's scheme; the bridge's message names are not in the SDK, so none is acted on. */
    public static void handleUri(Uri uri, WebBridge bridge) {
        if (uri == null || bridge == null) {
            return;
        }
        // This only logs, and only while Logger is enabled; the bridge itself is never called.
        Logger.debugWithTag(WebViewHelper.class.getSimpleName(), String.valueOf(uri));
    }
}
