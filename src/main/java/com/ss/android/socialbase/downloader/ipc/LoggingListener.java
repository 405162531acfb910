/*
 * Gives the DownloadStatusCallback events default bodies, plus onDownloadEvent, and most of them
 * write one verbose log line with the download's name. Subclasses such as ForwardingListener call
 * these through super and add their own work. Each logging method does nothing unless debug
 * logging is on and info is non-null. onCancel has an empty body and logs nothing.
 */
package com.ss.android.socialbase.downloader.ipc;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.log.DownloadLogger;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

public abstract class LoggingListener implements DownloadStatusCallback {

    /**
     * Shared tag for every log line written here.
     */
    private static final String TAG = "";

    @Override
    public void onStart(DownloadInfo info) {
        // Checking the debug flag first avoids building the message string when logging is off.
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        // Concatenation puts the name after a fixed prefix; a null name prints as "null".
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onStartFailed(DownloadInfo info, DownloadException error) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG,
                String.format(StringDecoder.decode(""), info.getName(), error != null ? error.getMessage() : StringDecoder.decode("")));
    }

    @Override
    public void onPause(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onPauseFailed(DownloadInfo info, DownloadException error) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG,
                String.format(StringDecoder.decode(""), info.getName(), error != null ? error.getMessage() : StringDecoder.decode("")));
    }

    /**
     * Logs nothing; ForwardingListener still calls it through super before pushing progress.
     */
    @Override
    public void onCancel(DownloadInfo info) {
    }

    @Override
    public void onCancelFailed(DownloadInfo info, DownloadException error) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG,
                String.format(StringDecoder.decode(""), info.getName(), error != null ? error.getMessage() : StringDecoder.decode("")));
    }

    @Override
    public void onSuccess(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onRetry(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onPrepare(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onProgress(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    @Override
    public void onFinish(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }

    public void onDownloadEvent(DownloadInfo info) {
        if (!DownloadLogger.isDebugEnabled() || info == null) {
            return;
        }
        DownloadLogger.verbose(TAG, StringDecoder.decode("") + info.getName());
    }
}
