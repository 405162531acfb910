package com.landarix.feiji;

import android.view.View;

final class NativeFeedClickListener implements View.OnClickListener {
    final NativeAdBanner owner;

    NativeFeedClickListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.container.removeAllViews();
    }
}
