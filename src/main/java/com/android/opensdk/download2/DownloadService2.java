package com.android.opensdk.download2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.opensdk.download.service.BaseServiceDelegate;
import com.android.opensdk.download.service.DownloadService;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.log.DownloadLogger;

public class DownloadService2 extends BaseServiceDelegate {
    private static final String TAG2 = "";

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
            DownloadLogger.debugTagged(TAG2, StringDecoder.decode(""));
        }
        this.isForeground = true;
        releaseTasks();
    }
}
