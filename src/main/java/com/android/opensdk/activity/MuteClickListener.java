/*
 * Toggles sound for the reward video. It picks the button icon from the state before the toggle,
 * flips the activity's shared mute flag, and applies the new flag to the player.
 */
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
        // The icon is chosen from the value before it is flipped two lines below.
        int icon = activity.isMuted ? ResourceUtils.getDrawableId(activity,
                StringDecoder.decode("")) : ResourceUtils.getDrawableId(activity, StringDecoder.decode(""));
        activity.muteButton.setImageResource(icon);
        activity.isMuted = !activity.isMuted;
        activity.videoPlayer.setMute(activity.isMuted);
    }
}
