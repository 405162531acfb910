package com.android.opensdk.download2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.opensdk.download.service.BaseServiceDelegate;
import com.android.opensdk.download.engine.service.DownloadService;
import com.landarix.feiji.StringDecoder;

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
        if (com.ss.android.socialbase.downloader.e.a.a()) {
            com.ss.android.socialbase.downloader.e.a.b(TAG2, StringDecoder.decode(""));
        }
        this.isForeground = true;
        releaseTasks();
    }
}
