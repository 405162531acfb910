/*
 * Tracks the last load error and the time on the page. errorCode is reset when a page starts and
 * set by each received error, so getErrorCode gives the last error of the current load, or 0 if
 * none. Stay time runs from onResume to onStop on the elapsed-realtime clock, which ignores
 * wall-clock changes.
 */
package com.bd.sdk.opensdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.webkit.WebView;

import com.bd.sdk.opensdk.core.d.SessionConfig;

/**
 * Follows an ad page: the last error of its loading, and how long the user stays on it.
 * When enabled, the stay time is reported each time the page's screen stops.
 */
public class WebProgressTracker {
    private final Context context;
    private final SessionConfig adInfo;
    private boolean enabled;
    private int errorCode;
    /**
     * -1 means no visit is being timed.
     */
    private long resumedAt = -1;

    public WebProgressTracker(Context context, SessionConfig adInfo, WebView webView) {
        this.context = context;
        this.adInfo = adInfo;
    }

    public WebProgressTracker setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void onProgressChanged(WebView webView, int newProgress) {
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        errorCode = 0;
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
        errorCode = code;
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onStop() {
        // Without a matching onResume, or after a stop has already been reported, nothing is
        // measured.
        if (resumedAt < 0) {
            return;
        }
        long stay = SystemClock.elapsedRealtime() - resumedAt;
        // Reset before reporting, so a following onDestroy doesn't report the same visit twice.
        resumedAt = -1;
        // When disabled, the visit is still consumed, just not reported.
        if (enabled) {
            EventReporter.reportDuration(context, stay, adInfo);
        }
    }

    public void onDestroy() {
        onStop();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
