/*
 * Forwards interactions on the dialog ad: a click dismisses the dialog and reports CLICK, a
 * creative click only dismisses it, and an impression reports SHOW.
 */
package com.landarix.feiji;

import android.view.View;

import com.bd.sdk.opensdk.TTNativeAd;
import com.gs_byte.mod.BtAdResult;

final class NativeDialogInteractionListener implements TTNativeAd.AdInteractionListener {
    final NativeAdDialog owner;

    NativeDialogInteractionListener(NativeAdDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd nativeAd) {
        this.owner.dialog.dismiss();
        if (this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.CLICK);
        }
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd nativeAd) {
        // No result is reported here, unlike the feed listener's creative click.
        this.owner.dialog.dismiss();
    }

    @Override
    public final void onAdShow(TTNativeAd nativeAd) {
        if (this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.SHOW);
        }
    }
}
