/*
 * Robolectric tests for rules of the SDK's ad screens. Web errors must reach the
 * WebProgressTracker. The reward screen's lifecycle pauses, resumes and finally releases its
 * downloaders. The landing page saves 0 for its saved value. Reward verification results reach the
 * app's listener. Collaborators are faked with java.lang.reflect.Proxy, recording the calls made.
 */
package com.android.opensdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bd.sdk.opensdk.cache.WebProgressTracker;
import com.bd.sdk.opensdk.core.AdRequester;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.landarix.feiji.StringDecoder;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdScreensRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webViewErrorsAndHttpErrorsReachTheTracker() {
        WebView webView = new WebView(app);
        WebProgressTracker tracker = new WebProgressTracker(app, null, webView);
        WebViewClient client = new AdWebViewClient(app, null, "page", tracker);
        // A dynamic proxy stands in for the request: boolean methods return true, getUrl returns a
        // local URL, and everything else returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType() == boolean.class ? (Object) true : m.getName().equals("getUrl") ? Uri.parse("http://localhost/") : null);

        client.onReceivedError(webView, request, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "lookup"; }
        });
        // The tracker keeps the code of the latest error it received.
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, tracker.getErrorCode());

        client.onReceivedHttpError(webView, request,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Collections.<String, String>emptyMap(), null));
        // The HTTP error replaces the earlier lookup error with status 404.
        assertEquals(404, tracker.getErrorCode());
    }

    @Test
    public void rewardScreenPausesAndResumesItsPageDownloadsWithoutReleasingThem() {
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).get();
        StringBuilder calls = new StringBuilder();
        // The proxy logs each method name, so the string records the order of calls; boolean
        // methods answer false.
        activity.downloaders.put("apk", (AppDownloadManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppDownloadManager.class}, (p, m, a) -> {
                    calls.append(m.getName()).append(';');
                    return m.getReturnType() == boolean.class ? false : null;
                }));

        activity.onPause();
        activity.onResume();
        activity.onDestroy();

        // Pause and resume only deactivate and activate the downloader; release comes only with
        // onDestroy.
        assertEquals("deactivate;activate;release;", calls.toString());
    }

    @Test
    public void landingPageSavesItsStateWithoutAVideoPositionOrAdModel() {
        AdLandingActivity activity = Robolectric.buildActivity(AdLandingActivity.class).get();
        Bundle state = new Bundle();

        // With no ad model set, the saved state holds 0 under this key.
        activity.onSaveInstanceState(state);
        assertEquals(0L, state.getLong(StringDecoder.decode("")));

        activity.adModel = new SessionConfig();
        // Setting an empty SessionConfig still leaves the saved value at 0.
        activity.onSaveInstanceState(state);

        assertEquals(0L, state.getLong(StringDecoder.decode("")));
    }

    @Test
    public void rewardVerificationReachesTheAppsListener() {
        // Initializes the SDK context with the test application before the screen is built.
        AppContext.init(app);
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).get();
        AdScreensTest.RecordingRewardListener listener = new AdScreensTest.RecordingRewardListener();
        activity.rewardListener = listener;
        AdRequester.RewardVerifyResponse verified = new AdRequester.RewardVerifyResponse();
        verified.success = true;
        verified.data = new AdRequester.RewardData(10, "coins");

        // A success passes the verified flag, amount and name through. A failure reports false, 0
        // and an empty name, whatever its error code.
        new RewardVerifyListener(activity).onSuccess(verified);
        new RewardVerifyListener(activity).onFailure(500, "server");

        assertEquals("verify true 10 coins;verify false 0 ;", listener.calls.toString());
    }
}
