/*
 * Reacts to download and app lifecycle callbacks by looking up the task in the downloader's
 * DownloadManager, reading ad fields from the task's JSON extra through parseModel, and passing
 * the result to ad trackers, caches, the install prompt manager and the listeners registered on
 * the library's DownloadManager. onAppAction branches on useType: type 1 records the download and
 * queues install follow-up, type 4 settles pending install tracking, and types 2, 3, 5, 6 and 7
 * each send one ad event. onAppInstalled scans tasks on a background AsyncTask for a saved file
 * that matches the installed package and, on a match, re-enters onAppAction with type 4.
 */
package com.ss.android.downloadlib.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.opensdk.download.api.depend.AppEventListener;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.service.DownloadManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.download.api.event.listener.DownloadStatusListener;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.AdCacheManager;
import com.ss.android.downloadlib.ad.AdEventTracker;
import com.ss.android.downloadlib.ad.DownloadCompleteHandler;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.DownloadEventUtils;
import com.ss.android.downloadlib.ad.model.AdDownloadInfo;
import com.ss.android.downloadlib.prompt.InstallPromptManager;
import com.ss.android.downloadlib.event.track.EventReporter;
import com.ss.android.downloadlib.util.AdModelStore;
import com.ss.android.downloadlib.util.Logger;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.downloadlib.util.async.AsyncRunner;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class DownloadEventHandler implements AppEventListener {
    /**
     * The application context from the constructor, so an Activity passed in is not retained;
     * every callback that queries tasks returns early when this is null.
     */
    private Context appContext;
    public DownloadEventHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Sends one ad event carrying packageName for a task that did not match the installed package.
     * The ad flag is passed as true whatever the parsed ad id is, and the last argument is 2,
     * where sendAdEventWithLog passes 1.
     */
    private void sendAdEvent(int downloadId, String packageName) {
        if (appContext == null) {
            return;
        }
        try {
            DownloadInfo downloadInfo = DownloadManager.getInstance(appContext).getTask(downloadId);
            if (downloadInfo == null) return;
            // Tasks with status 0 are skipped here, the same as in onAppAction.
            if (downloadInfo.getStatus() == 0) return;
            AdDownloadInfo model = parseModel(downloadInfo);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), packageName);
            DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                    StringDecoder.decode(""), true, model.getAdId(), model.getLogExtra(), model.getExtValue(), jsonObject, 2);


        } catch (Exception e) {
            // Any failure, such as a JSON put error, is printed and swallowed, so the install scan
            // keeps going.
            e.printStackTrace();
        }
    }

    private void dispatchDownloadEvent(DownloadInfo downloadInfo, String packageName) {
        // Listeners are called in order; an exception from one stops the loop and reaches the
        // caller, where onAppAction's catch swallows it.
        for (DownloadStatusListener listener : com.ss.android.downloadlib.DownloadManager.getInstance().getListeners()) {
            listener.onDownloadEvent(downloadInfo,packageName);
        }
    }

    /**
     * Does nothing for an empty action or a null model. The flag passed on is true only when adId
     * > 0 and logExtra is non-empty; adId 0 with logExtra "x" gives false.
     */
    private void sendAdEventWithLog(String action, AdDownloadInfo model, JSONObject extras) {
        if (TextUtils.isEmpty(action) || model == null) {
            return;
        }
        DownloadEventUtils.sendEventCompact(StringDecoder.decode(""),
                action, model.getAdId() > 0 && !TextUtils.isEmpty(model.getLogExtra()), model.getAdId(), model.getLogExtra(), model.getExtValue(), extras, 1);
    }

    /**
     * Falls back to adId 0, logExtra "", isAd false and extValue 0. An empty extra skips parsing,
     * and malformed JSON throws in the JSONObject constructor, so all four defaults are kept in
     * both cases.
     */
    public static AdDownloadInfo parseModel(DownloadInfo downloadInfo) {
        String json = downloadInfo.getExtra();
        long adId = 0;
        String logExtra = "";
        boolean isAd = false;
        long extValue = 0;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                adId = PackageUtils.optLong(jsonObject, StringDecoder.decode(""));
                logExtra = jsonObject.optString(StringDecoder.decode(""));
                isAd = jsonObject.optBoolean(StringDecoder.decode(""));
                extValue = PackageUtils.optLong(jsonObject, StringDecoder.decode(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AdDownloadInfo.Builder()
                .setAdId(adId)
                .setLogExtra(logExtra)
                .setIsAd(isAd)
                .setExtValue(extValue)
                .build();
    }

    private void completePendingEvent(Context context, String pkgName) {
        // Hands the package name to AdEventTracker to close any event waiting on that install.
        AdEventTracker.getInstance().completePendingEvent(pkgName);
    }

    private void dispatchDownloadResult(DownloadInfo downloadInfo, String pkgName) {
        // onAppInstalled also calls this with a null DownloadInfo when no task matched, so
        // listeners must accept null.
        for (DownloadStatusListener listener : com.ss.android.downloadlib.DownloadManager.getInstance().getListeners()) {
            listener.onDownloadResult(downloadInfo, pkgName);
        }
    }

    @Override
    public void onAppAction(int downloadId, int useType, String packageName, int subType, long version) {
        if (appContext == null) {
            return;
        }
        try {
            DownloadInfo downloadInfo = DownloadManager.getInstance(appContext).getTask(downloadId);
            if (downloadInfo == null) return;
            if (downloadInfo.getStatus() == 0) return;
            AdDownloadInfo model = parseModel(downloadInfo);
            // Extras come only from a stored AdModel for this ad id; when none is stored, null
            // extras are passed to sendAdEventWithLog.
            AdModel adModel = AdModelStore.getAdModel(model.getAdId());
            JSONObject extras = null;
            if (adModel != null) {
                extras = adModel.getExtra();
            }
            // A useType without a case here is ignored after the task lookup.
            switch (useType) {
                case 1:
                    // Caching, retry scheduling and install follow-up need a positive ad id, but
                    // listeners at the end of this case are notified in every case.
                    if (model.getAdId() > 0) {
                        AdCacheManager.saveDownloadInfo(downloadInfo, model.getAdId());
                        AdCacheManager.getInstance().scheduleRetry(model.getAdId(), packageName);
                        // Queuing the event and reporting it to the server need a non-empty
                        // logExtra; the install prompt also needs isAd to be true.
                        if (!TextUtils.isEmpty(model.getLogExtra())) {
                            if (model.isAd()) {
                                InstallPromptManager.getInstance().addPending(downloadInfo.getDownloadId(), model.getAdId(), model.getExtValue(), packageName, downloadInfo.getTitle(), model.getLogExtra(), downloadInfo.getTempName());
                            }
                            com.ss.android.downloadlib.ad.DownloadEventHandler.getInstance().enqueueEvent(downloadInfo.getDownloadId(), model.getAdId(), model.getExtValue(), packageName, downloadInfo.getTitle(), model.getLogExtra(), downloadInfo.getTempName());
                            EventReporter.sendEvent(downloadInfo, model.getAdId(), model.getLogExtra(), packageName);

                        }
                    }
                    dispatchDownloadEvent(downloadInfo, packageName);
                    break;
                case 2:
                    sendAdEventWithLog(StringDecoder.decode(""), model, extras);
                    break;
                case 3:
                    sendAdEventWithLog(StringDecoder.decode(""), model, extras);
                    break;
                case 4:
                    // Order: match the pending request for this package and ad id, retry install
                    // tracking, then clear the install prompts pending for the package.
                    AdEventTracker.getInstance().matchPendingRequest(packageName, model.getAdId());
                    AdEventTracker.getInstance().retryInstall(appContext, packageName);
                    InstallPromptManager.getInstance().clearPending(packageName);
                    break;
                case 5:
                    sendAdEventWithLog(StringDecoder.decode(""), model, extras);
                    break;
                case 6:
                    sendAdEventWithLog(StringDecoder.decode(""), model, extras);
                    break;
                case 7:
                    sendAdEventWithLog(StringDecoder.decode(""), model, extras);
                    break;
            }
        } catch (Exception e) {
            // A failure in any step skips the steps after it and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadNotify(int downloadId, int curByte, String errorMsg, String resumeInfo, String resumeDownloadInfo) {
        if (appContext == null) {
            return;
        }
        DownloadInfo downloadInfo = DownloadManager.getInstance(appContext).getTask(downloadId);
        if (downloadInfo == null)
            return;
        // Only status -3 does work here: an ad event with value 1 is sent when the task has a
        // positive ad id, and the completion handler runs whatever the ad id is.
        if (downloadInfo.getStatus() == -3) {
            long adId = DownloadEventUtils.getAdId(downloadInfo);
            if (adId > 0) {
                AdCacheManager.getInstance().sendAdEventWithValue(adId, 1);
            }
            DownloadCompleteHandler.getInstance().onDownloadComplete(appContext, downloadInfo);

        }

    }

    @Override
    public void onAppInstalled(Context context,  String pkgName) {
        if (Logger.isDebugEnabled()) {
            Logger.d(StringDecoder.decode(""), StringDecoder.decode("") + pkgName);
        }
        // Task lookup and file checks run in doInBackground, off the calling thread;
        // onPostExecute, which follows it, runs on the main thread.
        AsyncRunner.execute(new AsyncTask<Void, Void, DownloadInfo>() {
            @Override
            protected DownloadInfo doInBackground(Void... params) {
                // A null context or empty package name returns null, so onPostExecute reports a
                // null result to listeners.
                if (context == null || TextUtils.isEmpty(pkgName)) {
                    return null;
                }
                List<DownloadInfo> downloadInfoList = DownloadManager.getInstance(
                        appContext).findTasks(StringDecoder.decode(""));
                if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        if (downloadInfo == null) {
                            continue;
                        }
                        if (Logger.isDebugEnabled()) {
                            Logger.d(StringDecoder.decode(""), StringDecoder.decode("") + downloadInfo.getDownloadId());
                        }
                        // A task matches only when it has a file name and PackageUtils confirms
                        // the file at saveDir/name against pkgName; for example, saveDir "/d" and
                        // name "a.apk" check "/d/a.apk".
                        if (!TextUtils.isEmpty(downloadInfo.getName())
                                && PackageUtils.isPackageInstalled(context,      downloadInfo.getSaveDir() + File.separator + downloadInfo.getName(),  pkgName)
                        ) {
                            // Reuses onAppAction with useType 4 so the installed case follows the
                            // same handling, passing -3 as subType and the task duration in the
                            // version slot.
                            DownloadEventHandler.this.onAppAction(downloadInfo.getDownloadId(), 4, pkgName, -3, downloadInfo.getDuration());
                            NotificationController.getInstance().pauseTask(downloadInfo.getDownloadId());
                            dispatchDownloadResult(downloadInfo, pkgName);

                            // The first match ends the scan, so tasks after it get no sendAdEvent.
                            return downloadInfo;
                        } else {
                            // Each task checked before a match sends one ad event for this
                            // package.
                            sendAdEvent(downloadInfo.getDownloadId(), pkgName);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(DownloadInfo downloadInfo) {
                super.onPostExecute(downloadInfo);
                if (downloadInfo == null) {
                    dispatchDownloadResult(null, pkgName);
                    return;
                }
                // A match unbinds the package in the ad-side event handler instead of reporting a
                // null result.
                com.ss.android.downloadlib.ad.DownloadEventHandler.getInstance().unbindId(pkgName);
            }
        }, new Void[0]);
        // Runs right away on the calling thread, without waiting for the background scan.
        completePendingEvent(context, pkgName);
    }

    @Override
    public void onTaskRemoved(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // Listeners are told before the extra is parsed, so they see every removed task even when
        // the JSON is malformed.
        for (DownloadStatusListener listener : com.ss.android.downloadlib.DownloadManager.getInstance().getListeners()) {
            listener.onTaskRemoved(downloadInfo);
        }
        try {
            String json = downloadInfo.getExtra();
            long adId = 0;
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                adId = PackageUtils.optLong(jsonObject, StringDecoder.decode(""));
            }
            // Sent with ad id 0 when the task has no extra, passing -4, no extras and the task
            // duration.
            AdCacheManager.getInstance().sendAdEventWithExtras(adId, -4, null, downloadInfo.getDuration());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCompletionEnabled() {
        return DownloadCompleteHandler.getInstance().isEnabled();
    }

    @Override
    public boolean onInstallResult(int downloadId, boolean installResult) {
        // Returns false when no install listener is configured.
        if (DownloadConfigManager.getInstallListener() != null) {
            return DownloadConfigManager.getInstallListener().handleInstall(installResult);
        }
        return false;
    }

}
