/*
 * Reports feed ad events to the banner's callback: both kinds of click become CLICK and an
 * impression becomes SHOW, so one tap may reach the caller by either click path.
 */
package com.landarix.feiji;

import android.view.View;

import com.bd.sdk.opensdk.TTNativeAd;
import com.gs_byte.mod.BtAdResult;

final class NativeFeedInteractionListener implements TTNativeAd.AdInteractionListener {
    final NativeAdBanner owner;

    NativeFeedInteractionListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd nativeAd) {
        if (this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.CLICK);
        }
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd nativeAd) {
        // Only the creative path also requires a non-null ad before reporting.
        if (nativeAd != null && this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.CLICK);
        }
    }

    @Override
    public final void onAdShow(TTNativeAd nativeAd) {
        if (this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.SHOW);
        }
    }
}
