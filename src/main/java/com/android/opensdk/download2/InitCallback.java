/*
 * Reacts to the download store finishing its load: marks the store ready, schedules a flush, and
 * only then reports the READY boot state.
 */
package com.android.opensdk.download2;

import com.android.opensdk.download.service.DownloadRuntime;
import com.ss.android.socialbase.downloader.constants.BootState;

class InitCallback implements com.ss.android.socialbase.downloader.db.StoreLoadCallback {
    final CachedDownloadDao manager;

    InitCallback(CachedDownloadDao owner) {
        manager = owner;
    }

    @Override
    public void onLoaded() {
        manager.ready = true;
        manager.scheduleFlush();
        DownloadRuntime.setBootState(BootState.READY);
    }
}
