/*
 * Forwards the package name from each received broadcast to the listener registered with
 * InstallManager.
 */
package com.ss.android.downloadlib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.api.depend.AppEventListener;

/**
 * Hands each newly installed package to the downloader's listener (DownloadEventHandler.onAppInstalled),
 * which ties it to the ad download that brought it.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppEventListener listener = InstallManager.getInstance().getListener();
        // Broadcasts without data, or that arrive before a listener is registered, are dropped.
        if (listener != null && intent.getData() != null) {
            // For a package: URI, the scheme-specific part is the bare package name.
            listener.onAppInstalled(context, intent.getData().getSchemeSpecificPart());
        }
    }
}
