/*
 * Robolectric tests that start each ad screen through the SDK's public entry points and check
 * which activity is launched and what the shared holders keep. AdSession and AdInfoHolder are
 * process-wide singletons, so tearDown clears both after every test to keep one test's ad out of
 * the next. Each launched screen is then created from the captured intent and is expected to throw
 * Resources.NotFoundException.
 */
package com.android.opensdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTRewardVideoAd;
import com.bd.sdk.opensdk.core.AdInfoHolder;
import com.bd.sdk.opensdk.core.AdSession;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.TTNativeAdImpl;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.reward.RewardVideoAdImpl;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J21-J23: each screen started the way the SDK starts it. Every screen's layout name is hidden,
 * so each one runs its onCreate up to setContentView, which finds no layout.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @After
    public void tearDown() {
        AdSession.getInstance().clear();
        AdInfoHolder.getInstance().clear();
    }

    @Test
    public void rewardVideoAdShowOpensRewardScreenWhichStopsAtItsHiddenLayout() {
        // setup runs the host through its lifecycle so it can start activities.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SessionConfig ad = new SessionConfig();
        RewardVideoAdImpl rewardAd = new RewardVideoAdImpl(host, ad, new AdSlot("slot"), null);
        rewardAd.setRewardAdInteractionListener(new RecordingRewardListener());

        rewardAd.showRewardVideoAd(host);

        // Robolectric records startActivity instead of launching anything, so the intent is read
        // from the host's shadow.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), started.getComponent().getClassName());
        // showRewardVideoAd leaves the ad in AdSession for the launched screen.
        assertSame(ad, AdSession.getInstance().getAdInfo());
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(RewardVideoActivity.class, started).create());
        // the screen set up the SDK's context and stopped before taking the ad from the session
        assertNotNull(AppContext.getContext());
        assertSame(ad, AdSession.getInstance().getAdInfo());
    }

    @Test
    public void videoAdClickOpensLandingPageWhichStopsAtItsHiddenLayout() {
        SessionConfig ad = new SessionConfig();
        // With material type 5 the click opens AdLandingActivity, while a default SessionConfig
        // opens AdWebActivity in the later test.
        ad.setMaterialType(5);
        Intent started = clickNativeAd(ad);

        assertEquals(AdLandingActivity.class.getName(), started.getComponent().getClassName());
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(AdLandingActivity.class, started).create());
        assertSame(ad, AdInfoHolder.getInstance().getAdInfo());
    }

    /**
     * Builds a host whose content is a container with one child view, registers that child as the
     * clickable view, clicks it and returns the intent the click started.
     */
    private static Intent clickNativeAd(SessionConfig ad) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        View clickView = new View(host);
        container.addView(clickView);
        host.setContentView(container);
        new TTNativeAdImpl(host, ad).registerViewForInteraction(container, Collections.singletonList(clickView),
                null, null, null);
        clickView.performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void nativeAdClickOpensAdWebPageWhichStopsAtItsHiddenLayout() {
        SessionConfig ad = new SessionConfig();
        Intent started = clickNativeAd(ad);

        assertEquals(AdWebActivity.class.getName(), started.getComponent().getClassName());
        assertSame(ad, AdInfoHolder.getInstance().getAdInfo());
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(AdWebActivity.class, started).create());
        // The holder still has the ad after the failed create, so the screen stopped before
        // clearing or replacing it.
        assertSame(ad, AdInfoHolder.getInstance().getAdInfo());
    }

    /**
     * Records each callback as text, so a test can compare the whole call sequence as one string;
     * AdScreensRulesTest also uses it.
     */
    static class RecordingRewardListener implements TTRewardVideoAd.RewardAdInteractionListener {
        final StringBuilder calls = new StringBuilder();

        @Override public void onAdShow() { calls.append("show;"); }
        @Override public void onAdVideoBarClick() { calls.append("bar;"); }
        @Override public void onAdClose() { calls.append("close;"); }
        @Override public void onVideoComplete() { calls.append("complete;"); }
        @Override public void onVideoError() { calls.append("error;"); }
        @Override public void onRewardVerify(boolean verified, int amount, String name) {
            calls.append("verify ").append(verified).append(' ').append(amount).append(' ').append(name).append(';');
        }
    }
}
