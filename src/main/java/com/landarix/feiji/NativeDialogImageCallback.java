/*
 * Completes the bitmap load for the dialog's main image and shows the owner's dialog only when the
 * request returned HTTP status 200; any other status leaves it unshown.
 */
package com.landarix.feiji;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

final class NativeDialogImageCallback extends BitmapAjaxCallback {
    final NativeAdDialog owner;

    NativeDialogImageCallback(NativeAdDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus ajaxStatus) {
        // Calling super first lets AQuery put the bitmap into the ImageView before the dialog
        // appears.
        super.callback(url, imageView, bitmap, ajaxStatus);
        if (ajaxStatus.getCode() == 200) {
            // A dialog may only be shown from the main thread, so any other thread ends here with
            // an exception.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
            this.owner.dialog.show();
        }
    }
}
