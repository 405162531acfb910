/*
 * Sends playback events for a reward video to EventReporter by overriding the lifecycle hooks of
 * VideoController. The start, resume and prepared hooks each report a position or duration with a
 * progress percentage. The two rendering hooks report through reportDownload with no value.
 */
package com.bd.sdk.opensdk.core.video.reward;

import android.content.Context;
import android.view.ViewGroup;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.landarix.feiji.StringDecoder;

public class RewardVideoEventTracker extends VideoController {

    public RewardVideoEventTracker(Context context, ViewGroup container, SessionConfig data) {
        super(context, container, data);
    }

    @Override
    protected void onStartPlayback() {
        // Reports the whole duration with a fixed percentage of 100, not the measured maximum that
        // the resume and prepared hooks pass.
        EventReporter.reportLongValue(contextRef.get(), adInfo, StringDecoder.decode(""), StringDecoder.decode(""), duration, 100);
    }

    @Override
    protected void onResumePlayback() {
        EventReporter.reportLongValue(contextRef.get(), adInfo, StringDecoder.decode(""), StringDecoder.decode(""), getCurrentPosition(), getMaxProgressPercent());
    }

    @Override
    protected void onPrepared() {

        // Uses the stored savedPosition field, not the live getCurrentPosition() that the resume
        // hook reads.
        EventReporter.reportLongValue(contextRef.get(), adInfo, StringDecoder.decode(""), StringDecoder.decode(""), savedPosition, getMaxProgressPercent());
    }

    @Override
    protected void onVideoRendering() {
        EventReporter.reportDownload(contextRef.get(), adInfo, StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    protected void onVideoRenderingLegacy() {
        EventReporter.reportDownload(contextRef.get(), adInfo, StringDecoder.decode(""), StringDecoder.decode(""));
    }

}
