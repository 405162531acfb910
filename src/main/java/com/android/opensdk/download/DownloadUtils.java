/*
 * Stateless helpers for download notifications and installs. They map engine status codes to
 * notification states, make sure the notification channel exists, compare a downloaded apk with
 * the installed app, format byte sizes, read a flag from a task's extra JSON, and start the
 * package installer for a cached task.
 */
package com.android.opensdk.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadTaskCache;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Helpers of the download notification, prompts and installer.
 */
public class DownloadUtils {

    /**
     * The notification state of a task status: 0 nothing shown, 1 running, 2 paused, 3 finished
     * (failed, cancelled or done).
     */
    public static int convertStatus(int status) {
        // Examples: 3 gives 1 (running), -2 gives 2 (paused), -4 gives 3 (finished), and 0 or 6
        // gives 0 (nothing shown).
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 1;
            case -2:
                return 2;
            case -1:
            case -3:
            case -4:
                return 3;
            default:
                return 0;
        }
    }

    /** Creates the download channel on API 26+ and returns its id, the app's package name. */
    public static String ensureNotificationChannel(Context context) {
        // Using the package name as the channel id gives each app one download channel.
        String channelId = context.getPackageName();
        // Channels exist only on API 26 and up. Earlier versions get the id back with nothing
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so settings the user changed on an
            // existing channel are kept. Low importance means no sound.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            }
        }
        return channelId;
    }

    /**
     * True when the apk in saveDir/fileName is installed already, in its version or a newer one.
     */
    public static boolean isApkAlreadyInstalled(Context context, String saveDir, String fileName) {
        // Missing input counts as not installed.
        if (context == null || TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(saveDir, fileName);
        if (!file.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        // A file the package manager cannot parse counts as not installed.
        if (archive == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            // Example: installed version code 12 against an archive of 10 gives true; installed 9
            // gives false. An app that is not installed throws and gives false.
            return installed.versionCode >= archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDarkThemeActive(Context context) {
        // Only the night bits of uiMode are compared. The not-night and undefined states both give
        // false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Steps of 1024 with one decimal and a US decimal point. Examples: 512 gives "512B", 1536
     * gives "1.5KB", 5242880 gives "5.0MB". Any negative value falls into the first case.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** The flag of a task's extra JSON; its key is one of the code's hidden names. */
    public static boolean isJsonFlagTrue(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // Invalid JSON, or a missing or non-boolean value, gives false.
            return new JSONObject(json).optBoolean(StringDecoder.decode(""));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands the task's downloaded apk to the package installer: 1 when the installer was started,
     * 0 when there is no such task or file or no installer took it. The last flag is not read.
     */
    public static int launchInstaller(Context context, int id, int intentFlags, boolean fromUser) {
        DownloadInfo info = DownloadTaskCache.getInstance().getTask(id);
        // No context, or no cached task for the id, returns 0 before any file check.
        if (context == null || info == null) {
            return 0;
        }
        // The apk path is the task's save directory plus its file name.
        File file = new File(info.getSaveDir(), info.getName());
        if (!file.exists()) {
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(intentFlags);
        try {
            context.startActivity(intent);
            return 1;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }
}
