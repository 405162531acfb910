package com.android.opensdk.retry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.base.NotificationController;
import com.android.opensdk.download.DownloadNotifier;
import com.android.opensdk.download.DownloadRequestBuilder;
import com.android.opensdk.core.download.DownloadUtils;
import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.ConnectionFactory;
import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RetryManager implements ConnectionFactory {
    private void submitRetryTask(final com.ss.android.socialbase.downloader.f.c downloadInfo, boolean isSilent) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder(DownloadRuntime.getAppContext(), downloadInfo.g()).setPackageName(downloadInfo.e()).setDownloadDir(downloadInfo.e()).setFileName(downloadInfo.h()).setAutoResume(downloadInfo.P()).setHideNotification(downloadInfo.s()).setResumeEnabled(downloadInfo.t()).setUserAgent(downloadInfo.Q()).setTaskInfos(downloadInfo.w()).setResumeEnabled(true).setDownloadPriority(downloadInfo.ah()).setRetryCount(downloadInfo.ag()).setSilent(isSilent).setAutoStart(downloadInfo.R()).setIgnoreCache(downloadInfo.u()).setAllowInstall(downloadInfo.v()).setAppVersion(downloadInfo.l()).setDeleteAfterInstall(downloadInfo.C()).setAutoOpen(downloadInfo.D()).setMaxConnections(downloadInfo.o()).setWifiOnly(downloadInfo.G()).setVerifyFile(downloadInfo.E()).setIgnoreCache(downloadInfo.S());
        InstallManager.getInstance().download(builder);
    }

    private void recordFirstRetry(final SharedPreferences sharedPreferences, final RetryRecord record) {
        if (record == null) return;
        try {
            record.firstTime = SystemClock.uptimeMillis();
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
            record.secondTime = SystemClock.uptimeMillis();
            record.secondCount++;
            String json = record.toJson();
            sharedPreferences.edit().putString(Integer.toString(record.taskId), json).commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void retryFailedTasks(final List<com.ss.android.socialbase.downloader.f.c> downInfoList) {
        if (downInfoList == null || downInfoList.isEmpty()) {
            return;
        }

        Context appContext = DownloadRuntime.getAppContext();
        if (appContext == null) {
            return;
        }
        final SharedPreferences sp = appContext.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        for (com.ss.android.socialbase.downloader.f.c downloadInfo : downInfoList) {
            if (downloadInfo == null) {
                continue;
            }
            if (downloadInfo.P()) {
                final String jsonString = sp.getString(Long.toString(downloadInfo.d()), "");
                RetryRecord retryRecord = !TextUtils.isEmpty(jsonString) ?
                    parseRecord(jsonString) : null;
                if (retryRecord == null) {
                    retryRecord = new RetryRecord(downloadInfo.d());
                }

                int status = downloadInfo.r();

                // Status -5: resubmit the download, limited by interval and attempt count.
                if (status == -5 &&
                    !downloadInfo.aj()) {
                    long now = SystemClock.uptimeMillis();
                    boolean isRetryTime = now - retryRecord.firstTime > InstallManager.getInstance().getIntervalMs();
                    if (isRetryTime && retryRecord.firstCount < InstallManager.getInstance().getThreadCount()) {
                        submitRetryTask(downloadInfo, true);
                        recordFirstRetry(sp, retryRecord);
                    }
                }
                // Status -3: refresh the notification, limited by interval and attempt count.
                else if (status == -3 &&
                    downloadInfo.aj()) {
                    if (!DownloadUtils.isApkAlreadyInstalled(appContext, downloadInfo.h(), downloadInfo.e())) {
                        long now = SystemClock.uptimeMillis();
                        boolean isRetryTime = now - retryRecord.secondTime > InstallManager.getInstance().getRetryIntervalMs();
                        if (isRetryTime && retryRecord.secondCount < InstallManager.getInstance().getRetryCount()) {
                            DownloadNotification notification = NotificationController.getInstance().getTask(downloadInfo.d());
                            if (notification == null) {
                                notification = new DownloadNotifier(appContext, downloadInfo.d(), downloadInfo.f(), downloadInfo.h(), downloadInfo.e(), downloadInfo.t());
                                NotificationController.getInstance().markPaused(notification);
                            }
                            else {
                                notification.bindDownloadInfo(downloadInfo);
                            }

                            notification.setTotalBytes(downloadInfo.J());
                            notification.setDownloadedBytes(downloadInfo.J());
                            notification.updateStatus(downloadInfo.n(), null, false);
                            recordSecondRetry(sp, retryRecord);
                        }
                    }
                }
            }
        }
    }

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
    public void handleDownloadInfos(final List<com.ss.android.socialbase.downloader.f.c> list) {
        if (com.ss.android.socialbase.downloader.i.b.d()) {
            DownloadRuntime.getThreadPool().execute(new RetryTask(this, list));
        }
        else {
            retryFailedTasks(list);
        }
    }
}
