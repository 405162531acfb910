/*
 * Reports an event when the cover view is clicked, attaching the video's total play time and
 * maximum progress percent. Any failure, including a missing player, is dropped so the click never
 * throws.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.landarix.feiji.StringDecoder;

import org.json.JSONObject;

class CoverClickListener implements View.OnClickListener {
    final AdBaseActivity activity;

    CoverClickListener(AdBaseActivity adBaseActivity) {
        this.activity = adBaseActivity;
    }

    @Override
    public void onClick(View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are read at click time, so they reflect playback up to this click.
            long playedDuration = this.activity.videoPlayer.getTotalPlayTime();
            int playedPercent = this.activity.videoPlayer.getMaxProgressPercent();
            jsonObject.put(StringDecoder.decode(""), playedDuration);
            jsonObject.put(StringDecoder.decode(""), playedPercent);
            EventReporter.reportWithJson(this.activity.context, this.activity.adInfo, StringDecoder.decode(""), StringDecoder.decode(""), jsonObject);
        } catch (Throwable e) {
        }
    }
}
