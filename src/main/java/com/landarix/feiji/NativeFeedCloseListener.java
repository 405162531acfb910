/*
 * On click, empties the owning banner's container, removing the ad along with every other child
 * view in it.
 */
package com.landarix.feiji;

import android.view.View;

final class NativeFeedCloseListener implements View.OnClickListener {
    final NativeAdBanner owner;

    NativeFeedCloseListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.container.removeAllViews();
    }
}
