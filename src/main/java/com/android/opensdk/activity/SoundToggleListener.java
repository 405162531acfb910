/*
 * Flips the player's mute state on each click and swaps the mute button's icon to match.
 */
package com.android.opensdk.activity;

import android.view.View;

import com.bd.sdk.opensdk.util.ResourceUtils;
import com.landarix.feiji.StringDecoder;

/**
 * 控制全屏视频声音开关的监听器
 */
class SoundToggleListener implements View.OnClickListener {

    final FullScreenVideoActivity activity;

    SoundToggleListener(FullScreenVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 根据当前静音状态更新图标
        String res = activity.isMuted ? StringDecoder.decode("") : StringDecoder.decode("");
        // The drawable name is picked from isMuted before it is flipped, so the icon reflects the
        // previous state while the player is given the new one.
        int imageResId = ResourceUtils.getDrawableId(activity, res);
        activity.muteButton.setImageResource(imageResId);
        
        // 取反当前静音状态
        activity.isMuted = !activity.isMuted;
        
        // 将静音状态设置给播放器
        activity.videoPlayer.setMute(activity.isMuted);
    }
}
