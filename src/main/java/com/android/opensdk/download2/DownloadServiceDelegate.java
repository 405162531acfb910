/*
 * Brings the download service up by starting it rather than binding to it. When the service's
 * start command arrives, the delegate marks itself foreground and calls releaseTasks.
 */
package com.android.opensdk.download2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.opensdk.download.service.BaseServiceDelegate;
import com.android.opensdk.download.service.DownloadService;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.log.DownloadLogger;

public class DownloadServiceDelegate extends BaseServiceDelegate {
    private static final String TAG = "";

    @Override
    public void bindService(Context context, ServiceConnection conn) {
        try {
            final Intent bind = new Intent(context, DownloadService.class);
            context.startService(bind);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debugTagged(TAG, StringDecoder.decode(""));
        }
        this.isForeground = true;
        releaseTasks();
    }
}
