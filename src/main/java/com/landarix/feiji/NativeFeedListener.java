/*
 * Receives the load result for a banner ad and renders the first ad into the banner's container.
 * It inflates the layout and replaces whatever the container held. It then fills the title and
 * description, loads the icon, configures the action button by interaction type and registers the
 * views with the SDK. Load errors are reported as ERROR. After registration, the banner's flags
 * decide whether to schedule a timed display or empty the container.
 */
package com.landarix.feiji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTImage;
import com.bd.sdk.opensdk.TTNativeAd;
import com.gs_byte.mod.BtAdResult;

import java.util.ArrayList;
import java.util.List;

final class NativeFeedListener implements TTAdNative.NativeAdListener {
    final NativeAdBanner owner;

    NativeFeedListener(NativeAdBanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(int code, String message) {
        if (this.owner.callback != null) {
            this.owner.callback.onResult(BtAdResult.ERROR);
        }
    }

    @Override
    public final void onNativeAdLoad(List<TTNativeAd> list) {
        // Only the first ad in the list is used; if it is null, the handler ends without touching
        // the container.
        if (list.get(0) == null) {
            return;
        }
        // With attachToRoot false, the container supplies only the layout params; the view is
        // added explicitly below, after the old views are removed.
        View adView = LayoutInflater.from(this.owner.activity).inflate(this.owner.layoutId, this.owner.container, false);
        if (adView == null) {
            return;
        }
        // Drops the previous ad's button before the views are replaced, so download callbacks have
        // no button to write to until the new one is assigned.
        if (this.owner.actionButton != null) {
            this.owner.actionButton = null;
        }
        this.owner.container.removeAllViews();
        this.owner.container.addView(adView);
        NativeAdBanner nativeAdBanner = this.owner;
        TTNativeAd nativeAd = list.get(0);
        nativeAdBanner.adQuery = new AQuery(adView);
        ((TextView) adView.findViewById(nativeAdBanner.titleId)).setText(nativeAd.getTitle());
        ((TextView) adView.findViewById(nativeAdBanner.descriptionId)).setText(nativeAd.getDescription());
        // This close view is also handed to registerViewForInteraction below.
        ImageView imageView = (ImageView) adView.findViewById(nativeAdBanner.closeId);
        imageView.setOnClickListener(new NativeFeedCloseListener(nativeAdBanner));
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null) {
                image.isValid();
            }
        }
        // Only the icon is loaded into the image view, through AQuery with default ImageOptions.
        TTImage icon = nativeAd.getIcon();
        if (icon != null && icon.isValid()) {
            ImageOptions imageOptions = new ImageOptions();
            nativeAdBanner.adQuery.id(adView.findViewById(nativeAdBanner.imageId)).image(icon.getImageUrl(), imageOptions);
        }
        nativeAdBanner.actionButton = (Button) adView.findViewById(nativeAdBanner.buttonId);
        // The interaction type picks the button setup: 2 and 3 share one decoded label, and 5 uses
        // another. Type 4 leaves the label to downloadListener and gives the SDK the activity for
        // downloads. Any other value hides the button.
        switch (nativeAd.getInteractionType()) {
            case 2:
            case 3:
                nativeAdBanner.actionButton.setVisibility(View.VISIBLE);
                nativeAdBanner.actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
                break;
            case 4:
                nativeAd.setActivityForDownloadApp(nativeAdBanner.activity);
                nativeAdBanner.actionButton.setVisibility(View.VISIBLE);
                nativeAd.setDownloadListener(nativeAdBanner.downloadListener);
                break;
            case 5:
                nativeAdBanner.actionButton.setVisibility(View.VISIBLE);
                nativeAdBanner.actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
                break;
            default:
                nativeAdBanner.actionButton.setVisibility(View.GONE);
                break;
        }
        // The whole ad view is both clickable and a creative area; the action button is added as a
        // second creative view.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adView);
        creativeViews.add(nativeAdBanner.actionButton);
        nativeAd.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, imageView, new NativeFeedInteractionListener(nativeAdBanner));
        // Both flags are checked after registration, so the ad is registered with the SDK even
        // when removeAfterShow then empties the container.
        if (this.owner.timedDisplay) {
            AdManager.getInstance().scheduleDisplay(this.owner.activity, adView, 2000);
        }
        if (this.owner.removeAfterShow) {
            this.owner.container.removeAllViews();
        }
    }
}
