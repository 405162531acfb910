/*
 * Receives status changes from the downloader and forwards them. For status -1 with a non-null
 * error, it reports the failure to AdCacheManager when the download's extra JSON holds a positive
 * ad id. It asks ThrottleManager to clean up on retryable errors, logs the error and notifies
 * every listener of the failure. For status -3 on a download that is not resumable, it saves the
 * download snapshot and sends the ad event, then notifies listeners of completion. Other statuses
 * are ignored.
 */
package com.ss.android.downloadlib;

import android.text.TextUtils;

import com.android.opensdk.download.core.listener.EventListener;
import com.landarix.feiji.StringDecoder;
import com.ss.android.download.api.event.listener.DownloadStatusListener;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.cleanup.ThrottleManager;
import com.ss.android.downloadlib.util.Logger;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import org.json.JSONObject;

/**
 * Handles download status changes and dispatches events to listeners
 * and ad cache manager.
 */
public class DownloadStatusHandler implements EventListener {

    /**
     * Called only for errors PackageUtils treats as retryable.
     */
    private void handleTaskEvent(DownloadInfo info) {
        ThrottleManager.getInstance().cleanupIfDue(info);
    }

    private void notifyListenersError(DownloadInfo info, DownloadException error, String status) {
        for (DownloadStatusListener listener : DownloadManager.getInstance().getListeners()) {
            listener.onDownloadFailed(info, error, status);
        }
    }

    private void notifyListenersStatus(DownloadInfo info, String status) {
        for (DownloadStatusListener listener : DownloadManager.getInstance().getListeners()) {
            listener.onDownloadCompleted(info, status);
        }
    }

    @Override
    public void onDownloadStatusChanged(DownloadInfo info, DownloadException error, int status) {
        if (info == null) return;

        try {
            if (status == -1 && error != null) {
                String extra = info.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject extraJson = new JSONObject(extra);
                    long adId = PackageUtils.optLong(extraJson, StringDecoder.decode(""));
                    if (adId > 0L) {
                        // Maximum length of the error message sent with the event, 170 by default
                        // when the setting is absent.
                        int maxLen = DownloadConfigManager.getSettings().
                                optInt(StringDecoder.decode(""), 170);
                        String errorMsg = PackageUtils.truncate(error.getMessage(), maxLen);
                        AdCacheManager.getInstance().sendAdEventWithExtras(
                                adId, error.getCode(), errorMsg, info.getDuration());

                        if (PackageUtils.isRetryableException(error)) {
                            handleTaskEvent(info);
                        }
                    }
                }
                // The log and listener calls run for every failure, even when there is no ad id or
                // extra.
                Logger.logDebug(StringDecoder.decode("") + error.getCode() + StringDecoder.decode("")
                        + error.getDescription());
                notifyListenersError(info, error, "");
            } else if (status == -3) {
                // A resumable download returns here, before any ad event or listener call.
                if (info.isResumable()) return;

                String extra = info.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject extraJson = new JSONObject(extra);
                    long adId = PackageUtils.optLong(extraJson, StringDecoder.decode(""));
                    if (adId > 0L) {
                        // Saving first means the read in sendAdEventById sees the merged fields,
                        // since apply() updates the in-memory preferences at once.
                        AdCacheManager.getInstance().saveDownloadInfo(info, adId);
                        AdCacheManager.getInstance().sendAdEventById(adId);
                    }
                }
                notifyListenersStatus(info, "");
            }
        } catch (Exception e) {
            // Any exception, including malformed extra JSON, is swallowed, and the listeners are
            // then not notified.
            e.printStackTrace();
        }
    }
}
