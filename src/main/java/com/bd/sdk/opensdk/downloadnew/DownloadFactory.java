/*
 * Static entry points that pick a download controller for a session or a plain URL pair, read a
 * key from the shared downloader, and show a pending install prompt on exit.
 * createDirectDownloader and createWebDownloader both build a DownloadController and pass along
 * only the source string they are given. tryExitInstall reports a common event only when a prompt
 * was shown.
 */
package com.bd.sdk.opensdk.downloadnew;

import android.content.Context;

import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.report.InstallState;
import com.bd.sdk.opensdk.downloadnew.controller.DownloadController;
import com.bd.sdk.opensdk.downloadnew.controller.DownloadHelper;
import com.bd.sdk.opensdk.downloadnew.controller.SimpleDownloadController;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.downloadnew.core.ExitInstallListener;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadlib.prompt.InstallPromptManager;

public class DownloadFactory {
    public static AppDownloadManager createDirectDownloader(Context context, SessionConfig meta, String source) {
        return new DownloadController(context, meta, source);
    }

    public static AppDownloadManager createExternalDownloader(Context context, String url, String backupUrl) {
        return new SimpleDownloadController(context, url, backupUrl);
    }

    public static String getStringKey() {
        // The default, returned when the shared downloader cannot supply a key.
        String stringKey = StringDecoder.decode("");
        try {
            stringKey = DownloadHelper.getDownloader().getStringKey();
        } catch (Exception e) {
            // The exception is logged at debug level and not rethrown.
            Logger.debugWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), e);
        }
        return stringKey;
    }

    public static boolean tryExitInstall(Context context, final ExitInstallListener exitListener) {
        InstallState installState = AppContext.getInstallState();
        // A missing install state counts as enabled, so the prompt is tried unless the state turns
        // it off.
        boolean shouldPresent = installState == null || installState.isExitInstallEnabled();
        if (!shouldPresent) {
            return false;
        }
        // The result says whether a pending prompt was shown; exitListener, which may be null,
        // runs from the prompt's onInstallDeclined hook.
        boolean handled = InstallPromptManager.getInstance().showPendingIfAny(context, false,
                new InstallPromptManager.PromptCallback() {
            @Override
            public final void onInstallDeclined() {
                if (exitListener != null) {
                    exitListener.onExitInstall();
                }
            }
        });
        if (handled) {
            // Reported with a new SessionConfig rather than any session's config.
            EventReporter.reportCommon(context, new SessionConfig(), StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return handled;
    }

    public static AppDownloadManager createWebDownloader(Context context, SessionConfig meta, String source) {
        return new DownloadController(context, meta, source);
    }
}
