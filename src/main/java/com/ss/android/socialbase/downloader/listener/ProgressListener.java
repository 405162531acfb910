/*
 * Runs one download worker. It pulls a segment's byte range over HTTP and writes it at the
 * matching position of the target file. When that range ends, it asks the SegmentCallback for the
 * next segment under the same thread id, until none is left or the task is paused or canceled.
 * Each time callback.onProgress returns true, the file is synced and the offset is stored through
 * the DownloadDao, so a restart resumes from there. Errors go to the callback, which decides
 * whether to retry the same segment, stop, or report. endOffset can be lowered by another thread
 * while bytes are being written.
 */
package com.ss.android.socialbase.downloader.listener;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.exception.RetryResult;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.FileWriter;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.task.SegmentCallback;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

import java.io.InputStream;

/**
 * Downloads one segment's byte range into the target file, then asks its task for another segment. The
 * segment's offset is stored whenever the task reports that it stored the progress.
 */
public class ProgressListener implements Runnable {
    private DownloadSegment segment;
    private final DownloadInfo info;
    private final SegmentCallback callback;
    private final DownloadDao dao;
    /**
     * A response that is already open for the first range. download takes it once and clears it,
     * so later attempts and segments open their own.
     */
    private HttpConnection connection;
    /**
     * Inclusive last byte of the current range; 0 or less means no limit. It is volatile because
     * onSegmentSplit writes it from another thread.
     */
    private volatile long endOffset;
    private volatile boolean paused;
    private volatile boolean canceled;

    /**
     * Used when the first range's response is already open, so no second request is made for it.
     */
    public ProgressListener(DownloadSegment segment, RequestBuilder request, HttpConnection connection, SegmentCallback callback) {
        this(segment, request, callback);
        this.connection = connection;
    }

    public ProgressListener(DownloadSegment segment, RequestBuilder request, SegmentCallback callback) {
        this.segment = segment;
        this.info = request.getTask();
        this.callback = callback;
        this.dao = DownloadRuntime.getDownloadDao();
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        canceled = true;
    }

    // Another thread took over the tail of this segment: stop at the new end.
    public void onSegmentSplit(long end, long newLength) {
        endOffset = end;
    }

    @Override
    public void run() {
        try {
            int threadId = segment.getThreadId();
            // segment becomes null once acquireSegment has nothing left, which ends the loop.
            while (segment != null && !paused && !canceled) {
                segment.setProgressListener(this);
                endOffset = segment.getEndOffset();
                if (!download(segment)) {
                    return;
                }
                segment.setProgressListener(null);
                // No new segment is taken once the runner is paused or canceled.
                segment = paused || canceled ? null : callback.acquireSegment(threadId);
            }
        } finally {
            // Runs on every exit, including the early return after a failed download, so the task
            // always learns this runner ended.
            callback.removeSegment(this);
        }
    }

    // Returns false when the task should stop (error, no retry left, paused or canceled).
    private boolean download(DownloadSegment seg) {
        while (true) {
            // saved is the last offset known to be on disk; on error, the segment's byte count
            // falls back to it.
            long saved = seg.getCurrentOffset();
            long position = saved;
            FileWriter writer = null;
            HttpConnection conn = connection;
            // The pre-opened connection serves the first attempt only.
            connection = null;
            try {
                long end = endOffset;
                // The range is already done, for example when a split moved its end below the
                // current offset.
                if (end > 0 && position > end) {
                    return true;
                }
                if (conn == null) {
                    conn = DownloadRuntime.fetchChunkResponse(info.getRequestConfig(), info.getThreadCount(),
                            info.getEffectiveUrl(), DownloadUtils.buildChunkHeaders(info.getHeaders(), info.getMimeType(), seg));
                    if (conn == null) {
                        throw new DownloadException(1022, "");
                    }
                    int code = conn.getResponseCode();
                    // Accepts the codes isPartialOrOk allows. A code isSuccessCode allows is taken
                    // only when starting at offset 0, where a whole body still lands at the right
                    // place in the file.
                    if (!DownloadUtils.isPartialOrOk(code) && !(position == 0 && DownloadUtils.isSuccessCode(code))) {
                        throw new HttpStatusException(1004, code, "");
                    }
                }
                writer = DownloadUtils.createTargetFile(info.getTargetDir(), info.getTargetName());
                writer.seek(position);
                InputStream in = conn.getInputStream();
                // The buffer is at least 8192 bytes, whatever the runtime's buffer size.
                byte[] buffer = new byte[Math.max(DownloadRuntime.getBufferSize(), 8192)];
                int read;
                while (!paused && !canceled && (read = in.read(buffer)) != -1) {
                    end = endOffset;
                    // Trims the last read to the inclusive end: with position 100, end 149 and 80
                    // bytes read, read becomes 50 and position ends at 150.
                    if (end > 0 && position + read > end + 1) {
                        read = (int) (end + 1 - position);
                    }
                    writer.write(buffer, 0, read);
                    position += read;
                    seg.setDownloadedBytes(position);
                    // True means the offset should be stored now; the file is synced first so the
                    // stored offset does not run ahead of the data on disk.
                    if (callback.onProgress(read)) {
                        writer.flushAndSync();
                        saved = position;
                        save(seg, position);
                    }
                    if (end > 0 && position > end) {
                        break;
                    }
                }
                writer.flushAndSync();
                save(seg, position);
                // True only when the range or the stream ended without a pause or cancel.
                return !paused && !canceled;
            } catch (Throwable t) {
                DownloadException error;
                if (t instanceof DownloadException) {
                    error = (DownloadException) t;
                } else {
                    try {
                        // The helper may throw its own DownloadException for t; if it returns
                        // normally, t is wrapped with code 1000.
                        DownloadUtils.rethrowAsDownloadException(t, "");
                        error = new DownloadException(1000, t);
                    } catch (Throwable wrapped) {
                        error = wrapped instanceof DownloadException ? (DownloadException) wrapped : new DownloadException(1000, wrapped);
                    }
                }
                // A failure after a pause or cancel is neither reported nor retried.
                if (paused || canceled) {
                    return false;
                }
                // Rolls the downloaded count back to the last synced offset.
                seg.setDownloadedBytes(saved);
                if (!callback.canRetry(error)) {
                    callback.onError(error);
                    return false;
                }
                // position - saved is how many unsynced bytes the failed attempt wrote. Any result
                // other than RETURN loops back for another attempt.
                if (callback.handleRetry(error, position - saved) == RetryResult.RETURN) {
                    return false;
                }
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void save(DownloadSegment seg, long position) {
        // Nothing is stored without a DAO or for a download of a single chunk.
        if (dao == null || info.getChunkCount() <= 1) {
            return;
        }
        // A pending segment stores only its offset; any other segment also stores its status.
        if (seg.isPending()) {
            dao.updateChunkProgress(seg.getIndex(), seg.getThreadId(), position);
        } else {
            dao.updateChunkSize(seg.getIndex(), seg.getThreadId(), seg.getStatus(), position);
        }
    }
}
