/*
 * Receives download callbacks through ForwardingListener and adds app-specific reactions after
 * each superclass call. createTaskHandler supplies the notification object for the task: either
 * the one passed in, or a new DownloadNotifier built from the stored task details. onStartFailed
 * and onRetry first report to the InstallManager event listener. onStartFailed may then open
 * DownloadPromptActivity, and onRetry may launch the installer and report the parsed package name
 * to the app listener.
 */
package com.android.opensdk.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.opensdk.base.DownloadNotification;
import com.android.opensdk.download.api.depend.AppEventListener;
import com.android.opensdk.download.core.listener.EventListener;
import com.android.opensdk.download.ui.DownloadPromptActivity;
import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.ipc.ForwardingListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;

import java.io.File;

public class DownloadTaskListener extends ForwardingListener {
    private Context context;
    private int taskId;
    private String title;
    private String savePath;
    private String fileName;
    private String extraInfo;
    private DownloadNotification notifier;


    public DownloadTaskListener(Context ctx, int id, String title, String path, String fileName, String extra) {
        // A null ctx falls back to DownloadRuntime.getAppContext(). The stored details are passed
        // to each DownloadNotifier this listener creates.
        this.context = (ctx != null) ? ctx.getApplicationContext() : DownloadRuntime.getAppContext();
        this.taskId = id;
        this.title = title;
        this.savePath = path;
        this.fileName = fileName;
        this.extraInfo = extra;
    }

    /**
     * With this constructor, context stays null. onStartFailed and onRetry then skip their
     * context-dependent steps, and createTaskHandler returns the given notifier.
     */
    public DownloadTaskListener(DownloadNotification notifier) {
        this.notifier = notifier;
    }

    @Override
    public DownloadNotification createTaskHandler() {
        // A new DownloadNotifier is created on every call in this case, and it is not stored in
        // notifier.
        if (notifier == null && context != null) {
            return new DownloadNotifier(
                    this.context,
                    this.taskId,
                    this.title,
                    this.savePath,
                    this.fileName,
                    this.extraInfo
            );
        }
        return this.notifier;
    }

    @Override
    public void onStartFailed(com.ss.android.socialbase.downloader.file.DownloadInfo info, DownloadException e) {
        super.onStartFailed(info, e);
        EventListener hook = InstallManager.getInstance().getEventListener();
        if (hook != null && info != null) {
            // This callback reports event code -1, and onRetry reports -3.
            hook.onDownloadStatusChanged(info, e, -1);
        }
        if (info != null && context != null && e != null) {
            // Only exception codes 1013 and 1024 open the prompt activity, passing the download id
            // as an extra. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
            // an application context, not an Activity.
            if (e.getCode() == 1013 || e.getCode() == 1024) {
                Intent intent = new Intent(StringDecoder.decode("BkQRFlsbUHBcXhNPGxAaE1cqXF8JBCMtcSU="));
                intent.putExtra(StringDecoder.decode("AlIBFlUtVzJcUwx1EQtDHFgxVFQ4QxEX"), info.getDownloadId());
                intent.setClassName(context.getPackageName(), DownloadPromptActivity.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onRetry(com.ss.android.socialbase.downloader.file.DownloadInfo info) {
        super.onRetry(info);
        EventListener hook = InstallManager.getInstance().getEventListener();
        if (hook != null && info != null) {
            hook.onDownloadStatusChanged(info, null, -3);
        }
        if (info != null && context != null) {
            // Skipped when the info is silent but not reserved, or when its extra carries the flag
            // DownloadUtils.isJsonFlagTrue checks. A task that is both silent and reserved still
            // proceeds.
            if ((!(info.isSilent() && !info.isReserved())) && (!(DownloadUtils.isJsonFlagTrue(info.getExtra())))) {
                int launchInstaller = DownloadUtils.launchInstaller(context, info.getDownloadId(), 268959744, false);
                AppEventListener listener = InstallManager.getInstance().getListener();
                if (listener != null) {
                    final File file = new File(info.getSaveDir(), info.getName());
                    if (file.exists()) {
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                            if (packageInfo != null) {
                                String packageName = packageInfo.packageName;
                                // The package name parsed from the archive is reported by default.
                                // If launchInstaller returned something other than 1 and a
                                // non-empty MIME type is set, the MIME type is sent instead. Parse
                                // errors are printed and nothing is reported.
                                if (launchInstaller != 1 && !TextUtils.isEmpty(info.getMimeType())) {
                                    packageName = info.getMimeType();
                                }
                                listener.onAppAction(info.getDownloadId(), 1, packageName, -3, info.getTotalBytes());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
