/*
 * Holds the state for a native ad shown in a dialog. The constructor creates the SDK loader and
 * resolves the layout, a theme and the view ids by name, and NativeVerticalListener builds the
 * Dialog and its views from a loaded ad. The dialog, container, image and close button are stored
 * here so the close, image and interaction callbacks all reach the same dialog instance.
 * getDialogSize supplies the width used for both the container and the image.
 */
package com.landarix.feiji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bd.sdk.opensdk.TTAdNative;

public final class NativeAdDialog {
    Activity activity;
    AQuery adQuery;
    int descriptionId;
    Dialog dialog;
    int titleId;
    int containerId;
    int closeId;
    AdResultListener callback;
    boolean dismissAfterShow;
    int layoutId;
    ViewGroup adContainer;
    ImageView imageView;
    boolean timedDisplay;
    TTAdNative adNative;
    ImageView closeButton;
    int themeId;
    int logoId;
    private int extraId;
    int imageId;

    public NativeAdDialog(Activity activity, boolean timedDisplay, boolean dismissAfterShow, AdResultListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.timedDisplay = timedDisplay;
        this.dismissAfterShow = dismissAfterShow;
        this.adNative = AdManagerHolder.getAdManager().createAdNative(activity);
        this.layoutId = ResourceUtil.getLayoutId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        // The theme is looked up through getIdentifier with its own decoded type name rather than
        // through ResourceUtil; the result is 0 when nothing matches.
        this.themeId = activity.getResources().getIdentifier(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), activity.getPackageName());
        this.containerId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.imageId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.closeId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.logoId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.extraId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.titleId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.descriptionId = ResourceUtil.getViewId(activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
    }

    // Five sixths of the shorter screen side
    static int getDialogSize(Context context) {
        // Divides before multiplying, so a shorter side of 1080 gives 180 * 5 = 900, and 1081 also
        // gives 900.
        int displaySize;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            displaySize = (displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels) / 6;
        } catch (Throwable e) {
            // Width used when the display metrics cannot be read.
            return 800;
        }
        return displaySize * 5;
    }
}
