/*
 * Receives the load result for a dialog ad and builds a non-cancelable Dialog from the owner's
 * layout and theme. It sizes the dialog, fills the logo, title and description, wires the close
 * button and registers the container for clicks. The dialog is shown by NativeDialogImageCallback
 * once the main image request succeeds. Load errors are reported as ERROR. Afterwards, the owner's
 * flags may schedule a timed display of the image view or dismiss the dialog.
 */
package com.landarix.feiji;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTImage;
import com.bd.sdk.opensdk.TTNativeAd;
import com.gs_byte.mod.BtAdResult;

import java.util.ArrayList;
import java.util.List;

final class NativeVerticalListener implements TTAdNative.NativeAdListener {
    final NativeAdDialog owner;

    NativeVerticalListener(NativeAdDialog owner) {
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
        if (list.get(0) == null) {
            return;
        }
        NativeAdDialog nativeAdDialog = this.owner;
        TTNativeAd nativeAd = list.get(0);
        nativeAdDialog.dialog = new Dialog(nativeAdDialog.activity, nativeAdDialog.themeId);
        // Neither the back key nor a touch outside the dialog cancels it.
        nativeAdDialog.dialog.setCancelable(false);
        nativeAdDialog.dialog.setContentView(nativeAdDialog.layoutId);
        nativeAdDialog.adContainer = (ViewGroup) nativeAdDialog.dialog.findViewById(nativeAdDialog.containerId);
        nativeAdDialog.adQuery = new AQuery(nativeAdDialog.adContainer);
        nativeAdDialog.imageView = (ImageView) nativeAdDialog.dialog.findViewById(nativeAdDialog.imageId);
        // The container and the image share one width, and the image height keeps a 1.78 ratio;
        // for example, a width of 900 gives (int)(900 / 1.78) = 505.
        int dialogSize = NativeAdDialog.getDialogSize(nativeAdDialog.activity);
        ViewGroup.LayoutParams layoutParams = nativeAdDialog.adContainer.getLayoutParams();
        layoutParams.width = dialogSize;
        nativeAdDialog.adContainer.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = nativeAdDialog.imageView.getLayoutParams();
        layoutParams2.width = dialogSize;
        layoutParams2.height = (int) (dialogSize / 1.78d);
        nativeAdDialog.imageView.setLayoutParams(layoutParams2);
        nativeAdDialog.closeButton = (ImageView) nativeAdDialog.dialog.findViewById(nativeAdDialog.closeId);
        // AQuery is bound to the container, so the title and description ids are looked up within
        // it.
        nativeAdDialog.adQuery.id(nativeAdDialog.dialog.findViewById(nativeAdDialog.logoId)).image(nativeAd.getAdLogo());
        nativeAdDialog.adQuery.id(nativeAdDialog.descriptionId).text(nativeAd.getDescription());
        nativeAdDialog.adQuery.id(nativeAdDialog.titleId).text(nativeAd.getTitle());
        nativeAdDialog.closeButton.setOnClickListener(new NativeDialogCloseListener(nativeAdDialog));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(nativeAdDialog.adContainer);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(nativeAdDialog.adContainer);
        // No dismiss view is passed, and the container serves as both the click area and the
        // creative area.
        nativeAd.registerViewForInteraction(nativeAdDialog.adContainer, clickViews, creativeViews, null, new NativeDialogInteractionListener(nativeAdDialog));
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                // The image is requested twice: once here when it is valid, and again below with
                // the callback that shows the dialog on success.
                nativeAdDialog.adQuery.id(nativeAdDialog.imageView).image(image.getImageUrl());
            }
            // The second request passes the image's own width as the target width, along with the
            // memory and file cache flags.
            int width = image.getWidth();
            String imageUrl = image.getImageUrl();
            // The dialog is shown once the image has loaded
            new AQuery(nativeAdDialog.activity).id(nativeAdDialog.imageView).image(imageUrl, true, true, width, 0, new NativeDialogImageCallback(nativeAdDialog));
        }
        // Both flags are checked right after the image requests start, without waiting for the
        // image callback.
        if (this.owner.timedDisplay) {
            AdManager.getInstance().scheduleDisplay(this.owner.activity, this.owner.imageView, 2000);
        }
        if (this.owner.dismissAfterShow) {
            this.owner.dialog.dismiss();
        }
    }
}
