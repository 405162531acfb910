package com.android.opensdk.activity;

import android.view.View;

import com.bd.sdk.opensdk.util.ResourceUtils;
import com.landarix.feiji.StringDecoder;

class MuteClickListener implements View.OnClickListener {

    final RewardVideoActivity activity;

    MuteClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int icon = activity.isPaused ? ResourceUtils.getDrawableId(activity,
                StringDecoder.decode("")) : ResourceUtils.getDrawableId(activity, StringDecoder.decode(""));
        activity.adLogo.setImageResource(icon);
        activity.isPaused = !activity.isPaused;
        activity.videoPlayer.setMute(activity.isPaused);
    }
}
