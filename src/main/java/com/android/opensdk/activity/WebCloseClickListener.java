/*
 * Closes the web ad screen by finishing AdWebActivity when its close control is tapped.
 */
package com.android.opensdk.activity;

import android.view.View;

class WebCloseClickListener implements View.OnClickListener {
    final AdWebActivity activity;

    WebCloseClickListener(AdWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
