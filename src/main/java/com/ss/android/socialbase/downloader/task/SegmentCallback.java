/*
 * Implemented by the task that owns the segments. ProgressListener calls it from its worker
 * threads to get work, count progress, decide on retries and report that it ended.
 */
package com.ss.android.socialbase.downloader.task;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.RetryResult;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.listener.ProgressListener;

// What a segment runner asks of its task.
public interface SegmentCallback {
    /**
     * bytesWritten is what the failed attempt wrote since its last stored offset.
     */
    RetryResult handleRetry(DownloadException exception, long bytesWritten);

    DownloadSegment acquireSegment(int newThreadId);

    void handleRestart(DownloadException exception, boolean stopWriting);

    void removeSegment(ProgressListener listener);

    /**
     * Returning true tells the runner to sync the file and store its offset now.
     */
    boolean onProgress(long bytesWritten);

    boolean canRetry(DownloadException exception);

    void onError(DownloadException exception);
}
