/*
 * Retries failed or unfinished downloads that can be retried, tracking for each task when and how
 * often a retry was made, in a private SharedPreferences file. handleDownloadInfos receives task
 * lists and runs retryFailedTasks off the main thread. For each retryable task, the stored
 * RetryRecord is loaded or created. Depending on the raw status, the download is resubmitted or
 * its notification is refreshed. Each action is written back at once, so the limits hold across
 * restarts.
 */
package com.android.opensdk.retry;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.DownloadNotifier;
import com.android.opensdk.download.DownloadRequestBuilder;
import com.android.opensdk.download.DownloadUtils;
import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.TaskStatusListener;
import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RetryManager implements TaskStatusListener {
    /**
     * Rebuilds a download request from the stored info, with resume forced on, and passes it to
     * InstallManager; isSilent is true on every call shown here.
     */
    private void submitRetryTask(final com.ss.android.socialbase.downloader.file.DownloadInfo downloadInfo, boolean isSilent) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder(DownloadRuntime.getAppContext(), downloadInfo.getDownloadUrl()).setPackageName(downloadInfo.getName()).setDownloadDir(downloadInfo.getSaveDir()).setFileName(downloadInfo.getName()).setAutoResume(downloadInfo.isRetryable()).setHideNotification(downloadInfo.isCompleted()).setTag(downloadInfo.getTag()).setHeaders(downloadInfo.getHeaders()).setResumeEnabled(true).setDownloadPriority(downloadInfo.getPriority()).setRetryCount(downloadInfo.getRetryTimes()).setSilent(isSilent).setAutoStart(downloadInfo.isResumeEnabled()).setAllowInstall(downloadInfo.isReserved()).setAppVersion(downloadInfo.getAppVersion()).setDeleteAfterInstall(downloadInfo.isCached()).setAutoOpen(downloadInfo.isBackgroundProcess()).setThreadCount(downloadInfo.getThreadCount()).setWifiOnly(downloadInfo.isNetworkRequired()).setVerifyFile(downloadInfo.isVerify()).setIgnoreCache(downloadInfo.isFromCache());
        InstallManager.getInstance().download(builder);
    }

    /**
     * Stamps the current time on the first retry path and counts one more attempt, then saves the
     * record under its task id with a synchronous commit(). The next check then sees the new time
     * and count.
     */
    private void recordFirstRetry(final SharedPreferences sharedPreferences, final RetryRecord record) {
        if (record == null) return;
        try {
            record.firstTime = System.currentTimeMillis();
            record.firstCount++;
            String json = record.toJson();
            sharedPreferences.edit().putString(Integer.toString(record.taskId), json).commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordSecondRetry(final SharedPreferences sharedPreferences, final RetryRecord record) {
        if (record == null) return;
        try {
            record.secondTime = System.currentTimeMillis();
            record.secondCount++;
            String json = record.toJson();
            sharedPreferences.edit().putString(Integer.toString(record.taskId), json).commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void retryFailedTasks(final List<com.ss.android.socialbase.downloader.file.DownloadInfo> downInfoList) {
        if (downInfoList == null || downInfoList.isEmpty()) {
            return;
        }

        Context appContext = DownloadRuntime.getAppContext();
        if (appContext == null) {
            return;
        }
        // Records are keyed by the download id as a decimal string. That matches the
        // Integer.toString key used when saving, since both print the same number.
        final SharedPreferences sp = appContext.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        for (com.ss.android.socialbase.downloader.file.DownloadInfo downloadInfo : downInfoList) {
            if (downloadInfo == null) {
                continue;
            }
            if (downloadInfo.isRetryable()) {
                final String jsonString = sp.getString(Long.toString(downloadInfo.getDownloadId()), "");
                // A missing, empty or unparseable entry gives a new record with all times and
                // counts at zero, so a corrupt entry restarts the limits.
                RetryRecord retryRecord = !TextUtils.isEmpty(jsonString) ?
                    parseRecord(jsonString) : null;
                if (retryRecord == null) {
                    retryRecord = new RetryRecord(downloadInfo.getDownloadId());
                }

                int status = downloadInfo.getRawStatus();

                // Status -5: resubmit the download, limited by interval and attempt count.
                if (status == -5 &&
                    !downloadInfo.isTaskComplete()) {
                    long now = System.currentTimeMillis();
                    // With firstTime still zero, the difference is the whole current time, so a
                    // new record passes at once. Example: an interval of 60000 and a cap of 3 give
                    // at most three resubmits, spaced more than a minute apart.
                    boolean isRetryTime = now - retryRecord.firstTime > InstallManager.getInstance().getIntervalMs();
                    if (isRetryTime && retryRecord.firstCount < InstallManager.getInstance().getThreadCount()) {
                        submitRetryTask(downloadInfo, true);
                        recordFirstRetry(sp, retryRecord);
                    }
                }
                // Status -3: refresh the notification, limited by interval and attempt count.
                else if (status == -3 &&
                    downloadInfo.isTaskComplete()) {
                    // No reminder is shown when the APK in the save directory is already
                    // installed.
                    if (!DownloadUtils.isApkAlreadyInstalled(appContext, downloadInfo.getSaveDir(), downloadInfo.getName())) {
                        long now = System.currentTimeMillis();
                        boolean isRetryTime = now - retryRecord.secondTime > InstallManager.getInstance().getRetryIntervalMs();
                        if (isRetryTime && retryRecord.secondCount < InstallManager.getInstance().getRetryCount()) {
                            // Reuses the notification the controller already tracks for this id;
                            // otherwise it creates one and registers it with the controller.
                            DownloadNotification notification = NotificationController.getInstance().getTask(downloadInfo.getDownloadId());
                            if (notification == null) {
                                notification = new DownloadNotifier(appContext, downloadInfo.getDownloadId(), downloadInfo.getTitle(), downloadInfo.getSaveDir(), downloadInfo.getName(), downloadInfo.getExtra());
                                NotificationController.getInstance().markPaused(notification);
                            }
                            else {
                                notification.bindDownloadInfo(downloadInfo);
                            }

                            notification.setTotalBytes(downloadInfo.getTotalBytes());
                            // Downloaded bytes are set to the total, so the notification shows a
                            // full download before its status is updated.
                            notification.setDownloadedBytes(downloadInfo.getTotalBytes());
                            notification.updateStatus(downloadInfo.getStatus(), null, false);
                            recordSecondRetry(sp, retryRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the JSON is malformed, lacks the id key or has an id of 0. Any other key
     * that is missing keeps its default of 0.
     */
    public RetryRecord parseRecord(final String jsonArray) {
        try {
            JSONObject jsonObject = new JSONObject(jsonArray);
            if (jsonObject.opt(StringDecoder.decode("")) != null) {
                int taskId = jsonObject.optInt(StringDecoder.decode(""));
                if (taskId != 0) {
                    RetryRecord record = new RetryRecord(taskId);
                    if (jsonObject.opt(StringDecoder.decode("")) != null) {
                        record.firstTime = jsonObject.optLong(StringDecoder.decode(""));
                    }
                    if (jsonObject.opt(StringDecoder.decode("")) != null) {
                        record.firstCount = jsonObject.optInt(StringDecoder.decode(""));
                    }
                    if (jsonObject.opt(StringDecoder.decode("")) != null) {
                        record.secondTime = jsonObject.optLong(StringDecoder.decode(""));
                    }
                    if (jsonObject.opt(StringDecoder.decode("")) != null) {
                        record.secondCount = jsonObject.optInt(StringDecoder.decode(""));
                    }
                    return record;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getKeys() {
        List<String> list = new ArrayList<>();
        list.add(StringDecoder.decode(""));
        return list;
    }

    @Override
    public void handleDownloadInfos(final List<com.ss.android.socialbase.downloader.file.DownloadInfo> list) {
        // Work that reaches disk is moved off the main thread to the runtime's thread pool. On any
        // other thread it runs inline.
        if (com.ss.android.socialbase.downloader.util.DownloadUtils.isMainThread()) {
            DownloadRuntime.getThreadPool().execute(new RetryTask(this, list));
        }
        else {
            retryFailedTasks(list);
        }
    }
}
