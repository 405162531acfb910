/*
 * Wraps a ProgressListener built from one segment, a new RequestBuilder around the task's
 * DownloadInfo, an open connection and a segment callback. start runs it synchronously and returns
 * only when the run ends. pause and cancel go to the same runner, so to act during a run they must
 * be called from another thread.
 */
package com.android.opensdk.download.service;

import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.listener.ProgressListener;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.task.SegmentCallback;

/**
 * Downloads a one-segment task on the calling thread, starting with the connection the task already opened.
 */
public class SingleSegmentRunnable {
    private final ProgressListener runner;

    public SingleSegmentRunnable(DownloadInfo info, HttpConnection connection, DownloadSegment segment, SegmentCallback callback) {
        runner = new ProgressListener(segment, new RequestBuilder(info), connection, callback);
    }

    public void start() {
        runner.run();
    }

    public void pause() {
        runner.pause();
    }

    public void cancel() {
        runner.cancel();
    }
}
