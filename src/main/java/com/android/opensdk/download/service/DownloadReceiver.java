/*
 * Takes the Context from each broadcast and hands it to DownloadRuntime.setAppContext, so the
 * runtime holds the context from the latest delivery.
 */
package com.android.opensdk.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by DownloadRuntime for one action, whose name the code hides. It keeps the runtime's
 * context current; nothing in the code says more about what a broadcast of that action does.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadRuntime.setAppContext(context);
    }
}
