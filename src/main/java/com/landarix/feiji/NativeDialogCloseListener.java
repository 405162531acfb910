/*
 * Dismisses the owner's dialog when the close button is clicked, which requires that the dialog
 * was already built by the load handler.
 */
package com.landarix.feiji;

import android.view.View;

final class NativeDialogCloseListener implements View.OnClickListener {
    final NativeAdDialog owner;

    NativeDialogCloseListener(NativeAdDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dialog.dismiss();
    }
}
