/*
 * Builds and posts the system notification for one download task. refresh asks buildNotification
 * for a Notification and passes it to the inherited showNotification, printing and swallowing any
 * exception. buildNotification maps the inherited status through DownloadUtils.convertStatus: a
 * result of 1, 2 or 3 selects an icon, tap and delete intents aimed at DownloadService, and the
 * texts shown, while 0 or any other value gives no notification. On API 8 and below the builder's
 * standard title and text fields are filled; on later releases a custom RemoteViews layout is
 * filled instead. savePath, fileName and extraInfo come from the constructor and are replaced
 * whenever bindDownloadInfo is called, so the next refresh uses the bound values.
 */
package com.android.opensdk.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.opensdk.base.DownloadNotification;
import com.landarix.feiji.StringDecoder;
import com.android.opensdk.download2.DownloadService;
import com.ss.android.socialbase.downloader.exception.DownloadException;

public class DownloadNotifier extends DownloadNotification {
    /**
     * The application context is taken in the constructor, so the notifier does not keep the
     * caller's Activity alive. refresh only builds a notification when this is non-null.
     */
    private Context appContext;
    /**
     * savePath and fileName together locate the file for the DownloadUtils.isApkAlreadyInstalled
     * check. extraInfo feeds DownloadUtils.isJsonFlagTrue, which decides whether one layout view
     * is hidden.
     */
    private String savePath;
    private String fileName;
    private String extraInfo;
    /**
     * The Resources of appContext are cached once and used for most of the string lookups below.
     */
    private Resources resources;

    public DownloadNotifier(Context context, int id, String name, String savePath, String fileName, String extraInfo) {
        super(id, name);
        this.savePath = savePath;
        this.fileName = fileName;
        this.extraInfo = extraInfo;

        appContext = context.getApplicationContext();
        resources = appContext.getResources();
    }

    /**
     * Rounds the duration to the nearest whole unit by adding half a unit before the integer
     * division. It counts hours from one hour up, minutes from one minute up, and seconds
     * otherwise. For example, 5,400,000 ms becomes (5,400,000 + 1,800,000) / 3,600,000 = 2 hours,
     * and 89,000 ms becomes (89,000 + 30,000) / 60,000 = 1 minute.
     */
    private CharSequence formatRemainingTime(Resources resources, long millis) {
        int resId;
        Object[] formatArgs;
        if (millis >= 3600000) {
            int hours = (int) (((millis + 1800000) / 3600000));
            resId = ResourceUtils.getStringId(appContext, StringDecoder.decode(""));
            formatArgs = new Object[]{Integer.valueOf(hours)};
        } else if (millis >= (60 * 1000)) {
            int minutes = (int) (((millis + 30000) / 60000));
            resId = ResourceUtils.getStringId(appContext, StringDecoder.decode(""));
            formatArgs = new Object[]{Integer.valueOf(minutes)};
        } else {
            int seconds = (int) (((millis + 500) / 1000));
            resId = ResourceUtils.getStringId(appContext, StringDecoder.decode(""));
            formatArgs = new Object[]{Integer.valueOf(seconds)};
        }
        // The chosen string resource is formatted with the single rounded count as its only
        // argument.
        return resources.getString(resId, formatArgs);
    }

    /**
     * Returns null when the converted state is 0 or unknown, or when no icon resource is found for
     * it. Otherwise the result reflects the inherited status, byte counts, name and start time at
     * the moment of the call. indeterminate only affects the custom layout's progress bar.
     */
    private Notification buildNotification(DownloadException downloadException, boolean indeterminate) {
        NotificationCompat.Builder builder;
        String channel = InstallManager.getInstance().getChannel();
        // Before Android O no channel is passed. From O on the builder needs a channel id, so an
        // empty one from InstallManager is replaced by the id
        // DownloadUtils.ensureNotificationChannel returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(appContext);
        } else {
            if (TextUtils.isEmpty(channel)) {
                channel = DownloadUtils.ensureNotificationChannel(appContext);
            }
            // The two-argument constructor exists only in newer support libraries. With an older
            // one linked, the call throws NoSuchMethodError and the single-argument form is used
            // instead.
            try {
                builder = new NotificationCompat.Builder(appContext, channel);
            } catch (NoSuchMethodError e) {
                builder = new NotificationCompat.Builder(appContext);
            }
        }
        builder.setWhen(getStartTime());
        int status = getStatus();
        // Only states 1, 2 and 3 are drawn below. State 0 stops here, and any other value is
        // stopped by the icon check.
        int switchStatus = DownloadUtils.convertStatus(status);
        RemoteViews remoteViews = null;
        if (switchStatus == 0) {
            return null;
        }
        int iconId;
        if (switchStatus == 1) {
            iconId = ResourceUtils.findResourceIdInPackage(appContext, StringDecoder.decode(""), StringDecoder.decode(""));
        } else if (switchStatus == 2) {
            iconId = ResourceUtils.findResourceIdInPackage(appContext, StringDecoder.decode(""), StringDecoder.decode(""));
        } else if (switchStatus == 3) {
            iconId = ResourceUtils.findResourceIdInPackage(appContext, StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            iconId = 0;
        }
        // A zero id means the icon lookup failed or the state was unknown. A notification without
        // a small icon cannot be posted, so nothing is built.
        if (iconId == 0) {
            return null;
        }
        builder.setSmallIcon(iconId);
        Intent intent;
        String action;
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT
        if (switchStatus == 1 || switchStatus == 2) {
            // The task id is also used as the PendingIntent request code, so different downloads
            // get separate PendingIntents and FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing one. Only state 1 is ongoing: state 2 can be swiped away but is not removed
            // when tapped.
            intent = new Intent(appContext, DownloadService.class);
            intent.setAction(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), getId());
            builder.setContentIntent(PendingIntent.getService(appContext, getId(), intent, 134217728));
            builder.setOngoing(switchStatus == 1);
            builder.setAutoCancel(false);
        } else if (switchStatus == 3) {
            // State 3 is removed when tapped. Its tap action depends on whether the raw status is
            // -1 or -4, and a separate delete intent notifies DownloadService when the user
            // dismisses it.
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            if (status == -1 || status == -4) {
                action = StringDecoder.decode("");
            } else {
                action = StringDecoder.decode("");
            }
            intent = new Intent(appContext, DownloadService.class);
            intent.setAction(action);
            intent.putExtra(StringDecoder.decode(""), getId());
            builder.setContentIntent(PendingIntent.getService(appContext, getId(), intent, 134217728));
            intent = new Intent(appContext, DownloadService.class);
            intent.setAction(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), getId());
            builder.setDeleteIntent(PendingIntent.getService(appContext, getId(), intent, 134217728));
        }
        long currentBytes = getDownloadedBytes();
        long totalBytes = getTotalBytes();
        int progress;
        String progressText;
        // The percentage is computed only in state 1 with a positive total, which also avoids
        // dividing by zero. The long product is taken before dividing, so 512 of 2048 bytes gives
        // 51,200 / 2048 = 25. Every other case shows 0 and no progress text.
        if (switchStatus == 1 && totalBytes > 0) {
            progress = (int) (currentBytes * 100 / totalBytes);
            progressText = this.resources.getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")), Integer.valueOf(progress));
        } else {
            progressText = null;
            progress = 0;
        }
        String title = getName();
        // A null or empty task name falls back to a string resource.
        if (TextUtils.isEmpty(title)) {
            title = this.resources.getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
        }
        // API 8 and below use the builder's standard title, text and progress fields. Later
        // releases use the custom RemoteViews layout, which is attached after build.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            builder.setContentTitle(title);
            builder.setContentText(progressText);
            if (switchStatus == 1) {
                builder.setContentInfo(null);
                builder.setProgress(100, progress, false);
            } else if (switchStatus == 2) {
                CharSequence charSequence = this.resources.getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                builder.setContentText(charSequence);
            } else if (switchStatus == 3) {
                if (getStatus() == -1 || getStatus() == -4) {
                    // Exception code 1006 selects a different message from every other code and
                    // from a null exception.
                    int textId = (downloadException == null || downloadException.getCode() != 1006) ? ResourceUtils.getStringId(appContext, StringDecoder.decode("")) : ResourceUtils.getStringId(appContext, StringDecoder.decode(""));
                    builder.setContentText(this.resources.getText(textId));
                } else if (getStatus() == -3) {
                    // For raw status -3 the text depends on DownloadUtils.isApkAlreadyInstalled
                    // for savePath and fileName.
                    builder.setContentText(DownloadUtils.isApkAlreadyInstalled(appContext, this.savePath, this.fileName) ? this.resources.getText(ResourceUtils.getStringId(appContext, StringDecoder.decode(""))) : this.resources.getText(ResourceUtils.getStringId(appContext, StringDecoder.decode(""))));
                }
            }
        } else {
            // The layout is inflated from this app's package. The layout id and every view id are
            // looked up by name at run time through ResourceUtils.
            remoteViews = new RemoteViews(appContext.getPackageName(), ResourceUtils.getLayoutId(appContext, StringDecoder.decode("")));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                try {
                    // RemoteViews.setInt invokes the named setter on the view with the looked-up
                    // color. Errors here are caught, so they do not stop the remaining layout
                    // setup.
                    if (DownloadUtils.isDarkThemeActive(appContext)) {
                        remoteViews.setInt(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), StringDecoder.decode(""), appContext.getResources().getColor(ResourceUtils.getColorId(appContext, StringDecoder.decode(""))));
                    }
                } catch (Throwable th) {
                    // on failure the layout keeps its default background
                }
            }
            // This button intent carries the task name as well as the task id.
            intent = new Intent(appContext, DownloadService.class);
            intent.setAction(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), getName());
            intent.putExtra(StringDecoder.decode(""), getId());
            remoteViews.setOnClickPendingIntent(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), PendingIntent.getService(appContext, getId(), intent, 134217728));
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), title);
            // Progress is 0 outside state 1, so states 2 and 3 show an empty bar unless
            // indeterminate is set.
            remoteViews.setProgressBar(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 100, progress, indeterminate);
            remoteViews.setImageViewResource(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), iconId);
            // All three texts start empty, so a state 3 notification whose raw status is not -1,
            // -4 or -3 leaves them blank.
            String sizeText = "";
            String statusText = "";
            String actionText = "";
            if (switchStatus == 1) {
                sizeText = DownloadUtils.formatSize(getDownloadedBytes()) + StringDecoder.decode("") + DownloadUtils.formatSize(getTotalBytes());
                statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                actionText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                // Visibility 0 is View.VISIBLE and 8 is View.GONE.
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                // This view is hidden before Honeycomb or when extraInfo carries the flag that
                // DownloadUtils.isJsonFlagTrue checks, and it is shown otherwise.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || DownloadUtils.isJsonFlagTrue(this.extraInfo)) {
                    remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                } else {
                    remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                }
            } else if (switchStatus == 2) {
                sizeText = DownloadUtils.formatSize(getDownloadedBytes()) + StringDecoder.decode("") + DownloadUtils.formatSize(getTotalBytes());
                statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                actionText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || DownloadUtils.isJsonFlagTrue(this.extraInfo)) {
                    remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                } else {
                    remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                }
            } else if (switchStatus == 3) {
                if (getStatus() == -1 || getStatus() == -4) {
                    sizeText = "";
                    // For raw status -1 or -4 the size text is cleared and its view hidden.
                    // Exception code 1006 again picks a separate status message.
                    remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                    if (downloadException == null || downloadException.getCode() != 1006) {
                        statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                    } else {
                        statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                    }
                    actionText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                } else if (getStatus() == -3) {
                    // For raw status -3 only the total size is shown, with the status message
                    // chosen by the installed-app check.
                    sizeText = DownloadUtils.formatSize(getTotalBytes());
                    if (DownloadUtils.isApkAlreadyInstalled(appContext, this.savePath, this.fileName)) {
                        statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                    } else {
                        statusText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                    }
                    actionText = appContext.getResources().getString(ResourceUtils.getStringId(appContext, StringDecoder.decode("")));
                }
                // These four visibility settings apply to every state 3 notification, whatever its
                // raw status.
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 0);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
                remoteViews.setViewVisibility(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), 8);
            }
            // sizeText and statusText are each written to two view ids and actionText to one,
            // using the values the branch above chose.
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), sizeText);
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), statusText);
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), sizeText);
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), statusText);
            remoteViews.setTextViewText(ResourceUtils.getViewId(appContext, StringDecoder.decode("")), actionText);
        }
        Notification build = builder.build();
        // 2 is Notification.FLAG_ONGOING_EVENT
        if (switchStatus == 1) {
            // Repeats the setOngoing choice on the built object for state 1.
            build.flags |= 2;
        }
        // The custom layout replaces contentView only after build. On API 8 and below remoteViews
        // stays null, so nothing is attached there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && remoteViews != null) {
            build.contentView = remoteViews;
        }
        return build;
    }

    @Override
    public void refresh(DownloadException downloadException, boolean indeterminate) {
        if (appContext != null) {
            try {
                showNotification(buildNotification(downloadException, indeterminate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindDownloadInfo(com.ss.android.socialbase.downloader.file.DownloadInfo downloadInfo) {
        // The superclass binds first. The three fields are then overwritten from the info, so
        // later refreshes check the file in the bound save directory under the bound name.
        super.bindDownloadInfo(downloadInfo);
        this.savePath = downloadInfo.getSaveDir();
        this.fileName = downloadInfo.getName();
        this.extraInfo = downloadInfo.getExtra();
    }
}
