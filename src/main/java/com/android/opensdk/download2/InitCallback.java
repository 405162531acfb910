package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;

class InitCallback implements com.ss.android.socialbase.downloader.b.b {
    final DownloadTaskManager2 manager;

    InitCallback(DownloadTaskManager2 owner) {
        manager = owner;
    }

    @Override
    public void a() {
        manager.ready = true;
        manager.scheduleFlush();
        DownloadRuntime.setBootState(com.ss.android.socialbase.downloader.a.c.c);
    }
}
