/*
 * Adapts the shared ad click listener to an ad activity: each click is forwarded to the activity,
 * which then records whether the clicked view has one specific resource id.
 */
package com.android.opensdk.activity;

import android.content.Context;
import android.view.View;

import com.bd.sdk.opensdk.core.click.AdClickListener;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.landarix.feiji.StringDecoder;

class AdClickHandler extends AdClickListener {
    final AdBaseActivity activity;

    AdClickHandler(AdBaseActivity adBaseActivity, Context context, SessionConfig sessionConfig, String tag, int type) {
        super(context, sessionConfig, tag, type);
        this.activity = adBaseActivity;
    }

    @Override
    public void onAdClick(View view, int startX, int startY, int endX, int endY) {
        this.activity.onAdClick(view, startX, startY, endX, endY);
        // This is set after forwarding, so code inside onAdClick still reads the value left by the
        // previous click.
        this.activity.isRestored = view.getId() == ResourceUtils.getId(this.activity, StringDecoder.decode(""));
    }
}
