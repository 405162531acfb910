/*
 * Filters download events by type, tag and label, and turns a few of them into ad reports through
 * EventReporter. Only type 1 events with a config and a non-empty tag and label are considered.
 * The method returns false after it sends a report and true when it sends none. One tag and label
 * pair adds the player's play time and percent, and another pair reports without extras; both
 * choose their label from the activity's isRestored flag. Two other tags go through a label switch
 * to basic or play reports.
 */
package com.android.opensdk.activity;

import android.text.TextUtils;

import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.landarix.feiji.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadStateListener implements AppDownloadManager.DownloadEventCallback {
    final AdBaseActivity activity;

    DownloadStateListener(AdBaseActivity adBaseActivity) {
        this.activity = adBaseActivity;
    }

    @Override
    public boolean onEvent(int eventType, SessionConfig sessionConfig, String tag, String label, Object extra) {
        if (eventType != 1) {
            return true;
        }
        if (sessionConfig == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(label)) {
            return true;
        }
        if (tag.equals(StringDecoder.decode("")) && label.equals(StringDecoder.decode(""))) {
            int playedPercent;
            long playedDuration;
            // Without a player both values default to 0, and the report is still sent.
            if (this.activity.videoPlayer != null) {
                playedDuration = this.activity.videoPlayer.getTotalPlayTime();
                playedPercent = this.activity.videoPlayer.getMaxProgressPercent();
            } else {
                playedDuration = 0;
                playedPercent = 0;
            }
            // isRestored is set by the last ad click, and it chooses between two labels for the
            // same event.
            String eventLabel = StringDecoder.decode(this.activity.isRestored ? "" : "");
            JSONObject extraJson = null;
            try {
                extraJson = new JSONObject();
                extraJson.put(StringDecoder.decode(""), playedDuration);
                extraJson.put(StringDecoder.decode(""), playedPercent);
            } catch (JSONException e) {
            }
            EventReporter.reportWithJson(this.activity.context, this.activity.adInfo, StringDecoder.decode(""), eventLabel, extraJson);
            return false;
        }
        if (tag.equals(StringDecoder.decode("")) && label.equals(StringDecoder.decode(""))) {
            String eventLabel = StringDecoder.decode(this.activity.isRestored ? "" : "");
            EventReporter.reportWithJson(this.activity.context, this.activity.adInfo, StringDecoder.decode(""), eventLabel, null);
            return false;
        } else if (!tag.equals(StringDecoder.decode("")) && !tag.equals(StringDecoder.decode(""))) {
            return true;
        } else {
            int action = -1;
            // The label's hash code narrows the match and equals confirms it. A different label
            // with a colliding hash therefore falls to the default and returns true.
            switch (label.hashCode()) {
                case -1297985154:
                    if (label.equals(StringDecoder.decode(""))) {
                        action = 1;
                        break;
                    }
                    break;
                case -777040223:
                    if (label.equals(StringDecoder.decode(""))) {
                        action = 2;
                        break;
                    }
                    break;
                case 1682049151:
                    if (label.equals(StringDecoder.decode(""))) {
                        action = 0;
                        break;
                    }
                    break;
            }
            switch (action) {
                case 0:
                    EventReporter.reportBasic(this.activity, this.activity.adInfo, tag, StringDecoder.decode(""));
                    return false;
                case 1:
                    EventReporter.reportBasic(this.activity, this.activity.adInfo, tag, StringDecoder.decode(""));
                    return false;
                case 2:
                    EventReporter.reportPlay(this.activity.context, this.activity.adInfo, tag, StringDecoder.decode(""));
                    return false;
                default:
                    return true;
            }
        }
    }
}
