/*
 * Checks two behaviors of DislikeDialog under Robolectric: its WordAdapter keeps an ad's words
 * when refreshed with them, and its layout width follows the screen after an orientation change.
 */
package com.bd.sdk.opensdk.dislike;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.core.d.SessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DislikeWordsTest {

    // Refreshing the dialog's list with the ad's own words keeps them, in the list and in the ad.
    @Test
    public void refreshingWithTheSameWordsKeepsThem() {
        SessionConfig ad = new SessionConfig();
        ad.addFilter(new FilterWord("1", "a"));
        ad.addFilter(new FilterWord("2", "b"));
        DislikeDialog.WordAdapter adapter = new DislikeDialog.WordAdapter(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), ad.getFilters());
        // Source and replacement both come from ad.getFilters(), so counts of 2 in the adapter and
        // in the ad show that the refresh neither emptied nor doubled either list.
        adapter.replaceWords(ad.getFilters());
        assertEquals(2, adapter.getCount());
        assertEquals(2, ad.getFilters().size());
    }

    // After the device turns, the dialog spans the width of the screen as it is now.
    @Test
    public void dialogWidthFollowsTheScreenAfterRotation() {
        Context app = RuntimeEnvironment.getApplication();
        // Built once before the switch, so a width worked out in the starting orientation would
        // surface as a mismatch below.
        new DislikeDialog(app, new SessionConfig()).getLayoutParams();
        RuntimeEnvironment.setQualifiers("+land");
        // The expected width is the current screen width less 120 px: with 800 px after the
        // switch, it would be 680.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 120,
                new DislikeDialog(app, new SessionConfig()).getLayoutParams().width);
    }
}
