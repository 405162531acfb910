/*
 * Runs one download from start to finish and reports each outcome through a DownloadStatusHandler.
 * run() checks whether the task is blocked and whether its status allows a start, then calls
 * runDownloadCycle until no further cycle is requested. A cycle restores the stored record,
 * validates the directory, duplicate tasks, permission and space, and works out the resume offset.
 * It then reads the response, preallocates the file, and either starts a SingleSegmentRunnable or
 * runs one ProgressListener per segment. Workers report back through the SegmentCallback methods,
 * and pause, cancel and error calls from other threads change the volatile state field, which
 * processState turns into the final callback.
 */
package com.ss.android.socialbase.downloader.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadStatusHandler;
import com.android.opensdk.download.service.ChunkCountAdjuster;
import com.android.opensdk.download.service.RetryDelayPolicy;
import com.android.opensdk.download.service.SingleSegmentRunnable;
import com.android.opensdk.download2.DownloadInterceptor;
import com.android.opensdk.download2.DownloadService;
import com.android.opensdk.download2.DownloadTaskManager;
import com.android.opensdk.download2.TaskQueue;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.constants.ByteCheckStatus;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.constants.RunStatus;
import com.ss.android.socialbase.downloader.constants.TaskState;
import com.ss.android.socialbase.downloader.exception.AlreadyCompletedException;
import com.ss.android.socialbase.downloader.exception.DiskFullException;
import com.ss.android.socialbase.downloader.exception.DownloadBaseException;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.exception.RangeMismatchException;
import com.ss.android.socialbase.downloader.exception.RangeOverflowException;
import com.ss.android.socialbase.downloader.exception.RetryResult;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.FileWriter;
import com.ss.android.socialbase.downloader.file.HttpHeader;
import com.ss.android.socialbase.downloader.file.RequestBuilder;
import com.ss.android.socialbase.downloader.ipc.CallbackConfig;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.listener.ProgressListener;
import com.ss.android.socialbase.downloader.log.DownloadLogger;
import com.ss.android.socialbase.downloader.network.BandwidthSampler;
import com.ss.android.socialbase.downloader.network.DownloadConfig;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.NetworkQuality;
import com.ss.android.socialbase.downloader.network.NetworkQualityMonitor;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

public class DownloadTask implements SegmentCallback, Runnable {
    private static final String LOG_TAG = "";

    /**
     * Source of the task record, the segment-count and retry-delay policies, the options object
     * and the callback config; the constructor tolerates null, leaving the task-derived fields
     * unset.
     */
    private final RequestBuilder taskParams;
    /**
     * Mutable task record; restoreTaskInfo, checkExistingTask and the reset paths copy into it or
     * clear it, and each change that matters is persisted through downloadDao.
     */
    private DownloadInfo taskInfo;

    private final DownloadDao downloadDao;
    private final ChunkCountAdjuster segmentSplitter;
    private final DownloadStatusHandler dispatcher;
    /**
     * Set at construction and cleared in the cycle's finally block once processState ends the task
     * without asking run() for another cycle.
     */
    private final AtomicBoolean active;
    /**
     * Retries still allowed, starting at retryTimes minus retryCount (5 and 2 give 3); stays null
     * without a task record, and shouldRetry and the RestartException handler treat null as a hard
     * error.
     */
    private AtomicInteger retryCounter;
    private AlarmManager alarmManager;
    private RetryDelayPolicy delayCalculator;
    private com.android.opensdk.download.service.ChunkCountPolicy segmentPolicy;
    private final com.android.opensdk.download.service.ChunkCountPolicy defaultSegmentPolicy;

    /**
     * Volatile because pause, cancel, onError and handleRestart set it from worker or caller
     * threads while the cycle thread reads it at each stop check and in processState.
     */
    private volatile RunStatus state = RunStatus.NONE;
    private SingleSegmentRunnable singleSegmentTask;
    /**
     * Prefetched response, used in place of an own connection when present; cancelled and cleared
     * in the finally block of every pass.
     */
    private DownloadConfig pendingConnection;
    /**
     * Own connection; openConnection keeps an existing one and closeConnection disconnects it and
     * sets it back to null.
     */
    private HttpConnection connection;
    private DownloadInterceptor interceptor = null;
    /**
     * Set from the response code by handleResponse and read by isResponseChanged and
     * canUseSegments; handleResponse sets both flags before calling isResponseChanged, which
     * depends on them.
     */
    private boolean responseOk;
    private boolean partialResponse;
    /**
     * True only when updateResumeState kept stored progress; it chooses between reusing stored
     * segments and splitting afresh, and every reset path clears it.
     */
    private boolean rangeSupported;
    private boolean lengthUnknown;
    /**
     * Set once the segment count is known; in single mode removeSegment ignores calls and canRetry
     * may delete the target files.
     */
    private boolean singleSegment;
    private volatile DownloadException lastException;
    /**
     * Makes canRetry delete the files at most once for a range-not-satisfiable error in
     * single-segment mode.
     */
    private volatile boolean fileDeleted = false;
    /**
     * Holds the value carried by AlreadyCompletedException, which processState passes to
     * onAlreadyCompleted.
     */
    private String errorMessage;
    /**
     * Workers of the multi-segment path; removeSegment changes it under synchronized(this), and
     * pause, cancel, onError and handleRestart iterate over a clone so a concurrent removal cannot
     * disturb the loop.
     */
    private final ArrayList<ProgressListener> segments = new ArrayList<>();
    /**
     * How many extra cycles run() starts, without checking byte counts, when a cycle ends asking
     * for another one.
     */
    private volatile int retryBudget = 5;
    private boolean needsRetry = false;
    /**
     * Once handling a prefetched response has failed, later passes of this task skip prefetching
     * and use their own connection.
     */
    private boolean fallbackSingle = false;

    public DownloadTask(RequestBuilder params, Handler handler) {
        this.taskParams = params;
        if (taskParams != null) {
            this.taskInfo = taskParams.getTask();
            this.segmentPolicy = params.getChunkCountPolicy();
            DownloadOptions extra = params.getOptions();
            if (extra != null && extra instanceof DownloadInterceptor) {
                this.interceptor = (DownloadInterceptor) extra;
            }
            // The request's own retry-delay policy wins; the runtime default is used only when it
            // has none.
            this.delayCalculator = params.getRetryDelayPolicy() != null
                ? params.getRetryDelayPolicy() : DownloadRuntime.getRetryDelayPolicy();
        }
        if (taskInfo != null) {
            this.retryCounter = new AtomicInteger(
                taskInfo.getRetryTimes() - taskInfo.getRetryCount());
        }
        this.downloadDao = DownloadRuntime.getDownloadDao();
        this.defaultSegmentPolicy = DownloadRuntime.getChunkCountPolicy();
        this.segmentSplitter = DownloadRuntime.getChunkCountAdjuster();
        // Every status callback of this task goes through this handler, built from the same params
        // and handler the task received.
        this.dispatcher = new DownloadStatusHandler(params, handler);
        this.alarmManager = DownloadRuntime.getAlarmManager();
        this.active = new AtomicBoolean(true);
    }

    /**
     * Returns 1 whenever canUseSegments is false. When resuming, it reuses the restored segment
     * count, or the stored chunk count when nothing was restored. Otherwise it asks the
     * length-based policy and lets the adjuster rescale the result for the current network
     * quality. Any count of zero or less becomes 1, so a policy answer of 0 still yields one
     * segment.
     */
    private int computeSegmentCount(long contentLength, List<DownloadSegment> existingSegments) {
        int count;
        if (canUseSegments()) {
            if (rangeSupported) {
                if (existingSegments != null) {
                    count = existingSegments.size();
                } else {
                    count = taskInfo.getChunkCount();
                }
            } else {
                // The policy given with the request takes precedence over the runtime default.
                com.android.opensdk.download.service.ChunkCountPolicy policy =
                    this.segmentPolicy == null ? defaultSegmentPolicy : segmentPolicy;
                count = policy.getChunkCount(contentLength);
                NetworkQuality net =
                    NetworkQualityMonitor.getInstance().getCurrentQuality();
                DownloadLogger.debugTagged(LOG_TAG,
                    String.format(StringDecoder.decode(""), net.name()));
                // The network quality seen when the count was chosen is stored on the task record.
                taskInfo.setNetworkQuality(net.name());
                ChunkCountAdjuster splitter = this.segmentSplitter;
                if (splitter != null) {
                    count = splitter.adjustChunkCount(count, net);
                }
            }
            if (count <= 0) {
                count = 1;
            }
        } else {
            count = 1;
        }
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debugTagged(LOG_TAG,
                String.format(StringDecoder.decode(""),
                    String.valueOf(count), taskInfo.getName(),
                    String.valueOf(contentLength)));
        }
        return count;
    }

    /**
     * Finds where a resumed multi-segment download must restart: the lowest current offset among
     * segments that are still open (current at or below end) or open-ended (end 0). For segments
     * at 100..499, 700..999 and 1000..end, the result is 100; a segment at current 500 with end
     * 499 is skipped as done. It returns -1 when not resuming, when the list is null or empty, or
     * when no segment qualifies.
     */
    private long findMinUnfinishedOffset(List<DownloadSegment> segments) {
        long minOffset = -1;
        if (rangeSupported && segments != null && !segments.isEmpty()) {
            for (DownloadSegment seg : segments) {
                if (seg != null && (seg.getCurrentOffset() <= seg.getEndOffset() ||
                    seg.getEndOffset() == 0)) {
                    if (minOffset == -1 || minOffset > seg.getCurrentOffset()) {
                        minOffset = seg.getCurrentOffset();
                    }
                }
            }
        }
        return minOffset;
    }

    /**
     * Called under the lock of acquireSegment to find work for an idle thread. A pending segment
     * without children is split when its remaining bytes exceed MIN_SPLIT_BYTES and splitting is
     * enabled, and each child is persisted. From the children it picks the first that is
     * unassigned (negative thread id) or neither finished nor active, and hands it to the new
     * thread. It returns null for non-pending segments and when no child qualifies.
     */
    private DownloadSegment splitSegment(DownloadSegment seg, int newThreadId) {
        if (!seg.isPending()) {
            return null;
        }
        boolean split = false;
        long remaining = seg.calcRemainingBytes(true);
        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + remaining +
            StringDecoder.decode("") + newThreadId);
        if (!seg.hasChildren() && remaining > DownloadConstants.MIN_SPLIT_BYTES &&
            taskInfo.isSegmentSplitEnabled()) {
            List<DownloadSegment> children = seg.split(
                taskInfo.getChunkCount(), taskInfo.getTotalBytes());
            if (children != null) {
                for (DownloadSegment child : children) {
                    downloadDao.updateSegment(child);
                }
            }
            // Set even when split returned null; the hasChildren check below still decides whether
            // a child can be handed out.
            split = true;
        } else if (seg.hasChildren()) {
            split = true;
        }
        if (split && seg.hasChildren()) {
            DownloadSegment target = null;
            // Starts at index 1, so the first child is never handed to another thread here.
            for (int i = 1; i < seg.getChildren().size(); i++) {
                DownloadSegment child = (DownloadSegment) seg.getChildren().get(i);
                if (child != null) {
                    DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + child.getThreadId()
                        + StringDecoder.decode("") + child.getCurrentOffset() +
                        StringDecoder.decode("") + child.getStartOffset() + StringDecoder.decode("") +
                        child.getLength());
                    if (child.getThreadId() < 0) {
                        target = child;
                        break;
                    }
                    if (!child.isFinished() && !child.isActive()) {
                        target = child;
                        break;
                    }
                }
            }
            if (target != null) {
                long parentOffset = seg.getCurrentOffset();
                DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode("") + seg.getThreadId() +
                    StringDecoder.decode("") + parentOffset + StringDecoder.decode("") + newThreadId +
                    StringDecoder.decode("") + target.getThreadId());
                // Passes the child's current thread id along with the new one, so this update must
                // run before setThreadId overwrites it; marking the child active keeps later
                // searches from choosing it again.
                downloadDao.updateChunkValue(target.getIndex(), target.getThreadId(), target.getStatus(),
                    newThreadId);
                target.setThreadId(newThreadId);
                target.setActive(true);
            }
            return target;
        }
        return null;
    }

    /**
     * Request headers combine the task's own headers, its mime type and the byte range of the
     * given segment.
     */
    private List<HttpHeader> buildHeaders(DownloadSegment seg) {
        return DownloadUtils.buildChunkHeaders(
            taskInfo.getHeaders(), taskInfo.getMimeType(), seg);
    }

    /**
     * Resume path: the restored list must have exactly the computed count, or the cycle fails with
     * 1033 instead of running inconsistent segments.
     */
    private void validateSegmentCount(int expected, List<DownloadSegment> segments)
        throws DownloadException {
        if (segments.size() != expected) {
            throw new DownloadException(1033, new IllegalArgumentException());
        }
        runSegments(segments, taskInfo.getTotalBytes());
    }

    /**
     * Fresh split into equal parts, the last one open-ended. For 1000 bytes in 3 chunks, perChunk
     * is 333 and the segments are 0..332, 333..665 and 666..end, so the last one also takes the
     * leftover byte (666..999, 334 bytes). Each segment is persisted before any of them runs, and
     * the chunk count is written to the record and through setTaskPriority.
     */
    private void splitIntoSegments(long totalBytes, int chunkCount)
        throws DownloadException {
        long perChunk = totalBytes / chunkCount;
        int dlId = taskInfo.getDownloadId();
        long offset = 0;
        List<DownloadSegment> newSegments = new ArrayList<>();
        DownloadSegment seg;
        for (int i = 0; i < chunkCount; i++) {
            // End offset 0 marks the open-ended last segment; runSegments computes its length from
            // the total instead.
            long end = i == chunkCount - 1 ? 0 : offset + perChunk - 1;
            seg = new DownloadSegment.Builder(dlId).setThreadId(i)
                .setStartOffset(offset).setSnapshot(offset)
                .setDownloadedBytes(offset).setEndOffset(end)
                .build();
            newSegments.add(seg);
            downloadDao.addSegment(seg);
            offset += perChunk;
        }
        taskInfo.setChunkCount(chunkCount);
        downloadDao.setTaskPriority(dlId, chunkCount);
        runSegments(newSegments, totalBytes);
    }

    /**
     * Does nothing for an unknown length. Otherwise it compares the bytes still needed (total
     * minus the current file length) with free space: a 10 MB file with 4 MB on disk needs 6 MB
     * free, or RangeMismatchException follows. A non-paused task needing more than the maximum
     * file size gets RangeOverflowException. It then truncates the file to the total size and
     * always closes the writer, only printing close errors.
     */
    private void preallocateFile(long totalBytes, String dir, String fileName)
        throws DownloadException {
        if (DownloadUtils.isUnknownLength(totalBytes)) {
            return;
        }
        FileWriter writer = DownloadUtils.createTargetFile(dir, fileName);
        try {
            long needed = totalBytes - new File(dir, fileName).length();
            long avail = DownloadUtils.getAvailableSpace(dir);
            if (avail < needed) {
                throw new RangeMismatchException(avail, needed);
            }
            if (!taskInfo.isPaused() && needed > DownloadUtils.getMaxFileSize()) {
                throw new RangeOverflowException(DownloadUtils.getMaxFileSize(), needed);
            }
            try {
                writer.truncate(totalBytes);
            } catch (IOException e) {
                throw new DownloadException(1040, e);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-segment start: the length runs from the current offset to the total, and chunk count
     * 1 is recorded and persisted. dispatchState then starts, pauses or cancels the new runnable
     * according to the state, so a pause that arrived before creation is still honoured.
     */
    private void startSingleTask(DownloadSegment seg, HttpConnection conn) {
        seg.setLength(taskInfo.getTotalBytes() - seg.getCurrentOffset());
        taskInfo.setChunkCount(1);
        downloadDao.setTaskPriority(taskInfo.getDownloadId(), 1);
        singleSegmentTask = new SingleSegmentRunnable(taskInfo, conn, seg, this);
        dispatchState();
    }

    /**
     * Classifies the response and publishes its length, mime type and file name. A changed
     * response makes an HttpConnection restart with the new mime type, while a prefetched response
     * fails with 1002. A code that is neither ok nor partial fails with 403 mapped to 1047 and
     * anything else to 1004. A partialResponse while resuming from a nonzero offset discards the
     * stored progress through a restart. The length passed on is the reported length plus the
     * start offset unless unknown, so resuming at 4000 with 6000 reported gives 10000.
     */
    private void handleResponse(DownloadConfig resp, long startOffset)
        throws DownloadException, RestartException {
        if (resp == null) {
            return;
        }
        try {
            int code = resp.getResponseCode();
            responseOk = DownloadUtils.isPartialOrOk(code);
            partialResponse = DownloadUtils.isSuccessCode(code);
            String mime = taskInfo.getMimeType();
            String responseMimeType = resp.getResponseHeader(StringDecoder.decode(""));
            if (isResponseChanged(code, mime, responseMimeType)) {
                if (!(resp instanceof HttpConnection)) {
                    throw new HttpStatusException(1002, code, "");
                }
                String newMimeType = responseMimeType;
                // The restart clears the mime type when the stored one equals the response's;
                // otherwise it adopts the response's type.
                if (!TextUtils.isEmpty(mime) && mime.equals(responseMimeType)) {
                    newMimeType = "";
                }
                restartWithMimeType(newMimeType);
            }
            if (!responseOk && !partialResponse) {
                if (code == 403) {
                    throw new DownloadException(1047, StringDecoder.decode(""));
                }
                throw new HttpStatusException(1004, code,
                    StringDecoder.decode("") + code);
            }
            if (partialResponse && startOffset > 0) {
                if (!(resp instanceof HttpConnection)) {
                    throw new DownloadException(1004, StringDecoder.decode(""));
                }
                restartWithMimeType("");
            }
            long totalLen = DownloadUtils.getLongFromConfig(resp);
            String fileName;
            if (!TextUtils.isEmpty(taskInfo.getName())) {
                fileName = "";
            } else {
                fileName = DownloadUtils.resolveFileName(resp, taskInfo.getDownloadUrl());
            }
            lengthUnknown = DownloadUtils.isUnknownLength(totalLen);
            long actualLen = lengthUnknown ? totalLen : totalLen + startOffset;
            dispatcher.onResponseInfo(actualLen, responseMimeType, fileName);
        } catch (DownloadException de) {
            throw de;
        } catch (RestartException re) {
            throw re;
        } catch (Throwable t) {
            DownloadUtils.rethrowAsDownloadException(t, StringDecoder.decode(""));
        }
    }

    /**
     * Drops the stored segments and files, clears the resume flag, resets the record with the
     * given mime type and persists it. It always ends by throwing RestartException, so the cycle's
     * handler starts over and uses up one retry.
     */
    private void restartWithMimeType(String mimeType) throws RestartException {
        downloadDao.removeSegments(taskInfo.getDownloadId());
        DownloadUtils.deleteTaskFiles(taskInfo);
        rangeSupported = false;
        taskInfo.resetWithMimeType(mimeType);
        downloadDao.saveTask(taskInfo);
        throw new RestartException();
    }

    /**
     * Keeps an already open connection. If opening fails because the network is unavailable, the
     * task restarts; other throwables are wrapped, and a null result fails with 1022.
     */
    private void openConnection(String url, List<HttpHeader> headers)
        throws DownloadException, RestartException {
        if (connection != null) {
            return;
        }
        try {
            connection = DownloadRuntime.fetchChunkResponse(
                taskInfo.getRequestConfig(), taskInfo.getThreadCount(), url, headers);
        } catch (DownloadException de) {
            throw de;
        } catch (Throwable t) {
            if (DownloadUtils.isNetworkUnavailable(t)) {
                restartWithMimeType("");
            } else {
                DownloadUtils.rethrowAsDownloadException(t, StringDecoder.decode(""));
            }
        }
        if (connection == null) {
            throw new DownloadException(1022, new IOException(StringDecoder.decode("")));
        }
    }

    /**
     * Creates a worker for each segment that still has bytes left: end minus current plus one, or
     * total minus current when open-ended, so current 333 with end 665 gives 333 bytes. A reserved
     * record with an open connection and prefetch disabled gives thread 0 that connection, lets
     * positive threads open their own and skips negative ids. Workers are paused or cancelled when
     * the task is already stopped, and the others run through TaskQueue.invokeAllTasks, with
     * interruption mapped to 1020.
     */
    private void runSegments(List<DownloadSegment> segList, long totalBytes)
        throws DownloadException {
        for (DownloadSegment seg : segList) {
            if (seg == null) {
                continue;
            }
            long length;
            if (seg.getEndOffset() == 0) {
                length = totalBytes - seg.getCurrentOffset();
            } else {
                length = seg.getEndOffset() - seg.getCurrentOffset() + 1;
            }
            if (length <= 0) {
                continue;
            }
            seg.setLength(length);
            ProgressListener listener;
            if (taskInfo.isReserved() && connection != null && !taskInfo.isPrefetchEnabled()) {
                if (seg.getThreadId() == 0) {
                    listener = new ProgressListener(seg, taskParams, connection, this);
                } else if (seg.getThreadId() > 0) {
                    listener = new ProgressListener(seg, taskParams, this);
                } else {
                    continue;
                }
            } else {
                listener = new ProgressListener(seg, taskParams, this);
            }
            // Workers join the shared list before the state check below, so a concurrent pause or
            // cancel can reach them through the list.
            segments.add(listener);
        }

        List<Callable<Object>> tasks = new ArrayList<>(segments.size());
        for (ProgressListener lst : segments) {
            if (state == RunStatus.CANCELED) {
                lst.cancel();
            } else if (state == RunStatus.PAUSE) {
                lst.pause();
            } else {
                tasks.add(Executors.callable(lst));
            }
        }
        // A stop already requested only records the matching status; nothing is submitted.
        if (handleStopRequest()) {
            return;
        }
        try {
            TaskQueue.invokeAllTasks(tasks);
        } catch (InterruptedException e) {
            throw new DownloadException(1020, e);
        }
    }

    /**
     * Treats the response as changed on 412, on a mime type that differs while both types are
     * non-empty and the response is ok or partial, and on 201 or 416 once bytes have already been
     * downloaded.
     */
    private boolean isResponseChanged(int code, String mimeType, String responseMimeType) {
        if (code == 412) {
            return true;
        }
        if (!TextUtils.isEmpty(mimeType) &&
            !TextUtils.isEmpty(responseMimeType) && !mimeType.equals(responseMimeType)) {
            if (partialResponse || responseOk) {
                return true;
            }
        }
        if (code == 201 || code == 416) {
            if (taskInfo.getDownloadedBytes() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Segment covering the whole remaining file: thread id -1, start 0, progress and snapshot at
     * the base offset, open-ended, with length total minus base. It supplies the range headers and
     * becomes the segment of the single-segment path.
     */
    private DownloadSegment createSegment(long baseOffset) {
        return new DownloadSegment.Builder(taskInfo.getDownloadId())
            .setThreadId(-1)
            .setStartOffset(0)
            .setSnapshot(baseOffset)
            .setDownloadedBytes(baseOffset)
            .setEndOffset(0)
            .setLength(taskInfo.getTotalBytes() - baseOffset)
            .build();
    }

    /**
     * Keeps stored progress only when the record reports isTaskFinished. A single-chunk record
     * keeps its downloaded bytes, and a multi-chunk record keeps the summed chunk lengths only
     * when the restored count matches the chunk count, so 3 chunks with 2 restored give 0. With no
     * progress kept, the stored segments and files are wiped so the download starts clean.
     */
    private void updateResumeState(List<DownloadSegment> restored) {
        if (taskInfo == null) {
            return;
        }
        int chunks = taskInfo.getChunkCount();
        boolean chunked = chunks > 1;
        long progress = 0;
        if (taskInfo.isTaskFinished()) {
            if (!chunked) {
                progress = taskInfo.getDownloadedBytes();
            } else if (restored != null && chunks == restored.size()) {
                progress = DownloadUtils.sumChunkLengths(restored);
            }
        }
        taskInfo.setDownloadedBytes(progress);
        rangeSupported = progress > 0;
        if (!rangeSupported) {
            downloadDao.removeSegments(taskInfo.getDownloadId());
            DownloadUtils.deleteTaskFiles(taskInfo);
        }
    }

    // Returns true when no retry is left and the error has already been reported.
    private boolean shouldRetry(DownloadException exception) {
        // When the counter is exhausted, auto-reset refills it. Without auto-reset, an SSL
        // handshake cause on a redirected file refills it once and marks the record redirected,
        // and any other error is reported with the counts. A refill skips this call's decrement. A
        // null counter is reported as 1043.
        if (retryCounter != null) {
            boolean countDown = true;
            if (retryCounter.get() <= 0) {
                if (taskInfo.isAutoResetRetry()) {
                    retryCounter.set(taskInfo.getRetryTimes());
                } else {
                    if (exception == null || exception.getCause() == null ||
                        !(exception.getCause() instanceof SSLHandshakeException) ||
                        !taskInfo.isRedirectedFile()) {
                        onError(new DownloadException(exception != null ? exception.getCode() : 1018,
                            String.format(StringDecoder.decode(""),
                                String.valueOf(retryCounter), String.valueOf(taskInfo.getRetryTimes()),
                                exception != null ? exception.getDescription() : "")));
                        return true;
                    }
                    retryCounter.set(taskInfo.getRetryTimes());
                    taskInfo.setRedirected(true);
                }
                countDown = false;
            }
            // No decrement while the task already waits for a retry alarm; otherwise the
            // decremented value is also stored as the record's retry count.
            if (state != RunStatus.WAITING_RETRY && countDown) {
                taskInfo.setRetryCount(retryCounter.decrementAndGet());
            }
            return false;
        }
        onError(new DownloadException(1043, StringDecoder.decode("")));
        return true;
    }

    /**
     * Only status 1 or a completed record may start. Statuses -2 and -4, which this class writes
     * for pause and cancel, are refused without an error callback, and any other status is
     * reported as 1000.
     */
    private boolean canStartDownload() {
        int status = taskInfo.getStatus();
        if (status != 1 && !taskInfo.isCompleted()) {
            if (status != -2 && status != -4) {
                onError(new DownloadException(1000, StringDecoder.decode("") + status));
            }
            return false;
        }
        return true;
    }

    /**
     * A stored record that is not pending is copied into the current one. When it lies in the
     * requested directory and its file checks out against its md5, AlreadyCompletedException is
     * raised. When its computed id differs from this task's id, the row under this id is deleted
     * and the merged record is saved. Without a stored record, or with a pending one, the record
     * is reset and saved. Database errors and any other throwable are only printed; only
     * AlreadyCompletedException leaves this method.
     */
    private void restoreTaskInfo() throws AlreadyCompletedException {
        try {
            int dlId = taskInfo.getDownloadId();
            if (downloadDao != null) {
                DownloadInfo stored = downloadDao.getTask(dlId);
                boolean needSave = false;
                if ((stored == null || !stored.isStatusPending()) && stored != null) {
                    // Captured before copyFrom, so the comparison below uses the directory this
                    // request asked for, not the stored one.
                    String saveDir = taskInfo.getSaveDir();
                    taskInfo.copyFrom(stored, true);
                    if (saveDir.equals(stored.getSaveDir()) &&
                        DownloadUtils.isTaskFileComplete(stored, false, stored.getMd5())) {
                        throw new AlreadyCompletedException(stored.getName());
                    }
                    if (DownloadRuntime.getDownloadId(stored) != dlId) {
                        try {
                            downloadDao.deleteTask(dlId);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        needSave = true;
                    }
                } else {
                    needSave = true;
                    taskInfo.reset();
                }
                if (needSave) {
                    try {
                        downloadDao.saveTask(taskInfo);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (AlreadyCompletedException e) {
            throw e;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * One cycle: each pass of the inner loop is one attempt. Retriable errors and restarts
     * continue with another pass, while success, skip and fatal errors return. The outer finally
     * block always runs processState, which decides whether run() starts another cycle.
     */
    private void runDownloadCycle() {
        try {
            // Cleared at the start of every cycle so a pause or error left over from the previous
            // cycle does not carry into this one.
            needsRetry = false;
            state = RunStatus.NONE;
            taskInfo.markStartTime();
            if (handleStopRequest()) {
                return;
            }

            boolean prepFailed = false;
            try {
                restoreTaskInfo();
            } catch (AlreadyCompletedException e) {
                errorMessage = e.getExistingUrl();
                prepFailed = true;
            }

            // Reached only when an earlier record already holds the finished file; processState
            // reports it as already completed.
            if (!TextUtils.isEmpty(errorMessage) && prepFailed) {
                state = RunStatus.ALREADY_COMPLETED;
                return;
            }

            // Stopped again in processState, which runs on every exit from this method.
            BandwidthSampler.getInstance().startSampling();

            while (true) {
                if (handleStopRequest()) {
                    return;
                }

                try {
                    // Checks run in a fixed order, so a bad directory fails before duplicate
                    // detection can delete or take over another task's data.
                    validateDirectory();
                    checkExistingTask();
                    checkNetworkState();

                    List<DownloadSegment> restored =
                        downloadDao.getSegments(taskInfo.getDownloadId());
                    // Must run before the offset is chosen, because it sets rangeSupported and may
                    // wipe the stored segments.
                    updateResumeState(restored);

                    String dlUrl = taskInfo.getEffectiveUrl();
                    if (interceptor != null) {
                        dlUrl = interceptor.interceptUrl(dlUrl, false);
                    }

                    if (handleStopRequest()) {
                        return;
                    }

                    // A single chunk resumes at its downloaded bytes. A resumed multi-chunk
                    // download starts at the lowest open segment offset, with -1 (none open)
                    // turned into 0, and everything else starts at 0.
                    long startOffset = 0;
                    if (rangeSupported) {
                        if (taskInfo.getChunkCount() == 1) {
                            startOffset = taskInfo.getDownloadedBytes();
                        } else if (restored != null && restored.size() > 1) {
                            startOffset = findMinUnfinishedOffset(restored);
                            if (startOffset < 0) {
                                startOffset = 0;
                            }
                        }
                    }

                    DownloadSegment mainSeg = createSegment(startOffset);
                    List<HttpHeader> headers = buildHeaders(mainSeg);

                    // Prefetching is attempted only when enabled and not yet abandoned; a failure
                    // is stored as error detail, leaving pendingConnection null so the own
                    // connection is used.
                    if (!fallbackSingle && taskInfo.isPrefetchEnabled()) {
                        try {
                            pendingConnection = DownloadRuntime.fetchResponse(
                                dlUrl, headers);
                        } catch (Throwable t) {
                            taskInfo.setErrorDetail(DownloadUtils.throwableToString(t));
                        }
                    }

                    if (pendingConnection == null) {
                        openConnection(dlUrl, headers);
                        handleResponse(connection, startOffset);
                    } else {
                        // Any failure on the prefetched response, including a RestartException,
                        // switches this and every later pass to an own connection.
                        try {
                            handleResponse(pendingConnection, startOffset);
                        } catch (Throwable t) {
                            fallbackSingle = true;
                            openConnection(dlUrl, headers);
                            handleResponse(connection, startOffset);
                        }
                    }

                    if (handleStopRequest()) {
                        return;
                    }

                    // Read after the response has been handled, so the length reported by the
                    // response is used for preallocation and the segment count.
                    long totalBytes = taskInfo.getTotalBytes();
                    preallocateFile(totalBytes, taskInfo.getTargetDir(),
                        taskInfo.getTargetName());
                    int chunks = computeSegmentCount(totalBytes, restored);

                    if (handleStopRequest()) {
                        return;
                    }

                    if (chunks <= 0) {
                        throw new DownloadException(1032,
                            StringDecoder.decode(""));
                    }
                    // The single path reuses or opens the connection and hands it to the runnable.
                    // The multi path closes it first, then either checks the restored segments or
                    // splits afresh.
                    singleSegment = chunks == 1;
                    if (singleSegment) {
                        openConnection(dlUrl, headers);
                        startSingleTask(mainSeg, connection);
                    } else {
                        closeConnection();
                        if (rangeSupported) {
                            validateSegmentCount(chunks, restored);
                        } else {
                            splitIntoSegments(totalBytes, chunks);
                        }
                    }

                } catch (DownloadException de) {
                    // 1025 (another task can take this download) and 1009 (skip requested) end the
                    // cycle as skipped, which processState counts as success.
                    if (de.getCode() == 1025 || de.getCode() == 1009) {
                        state = RunStatus.SKIPPED;
                        return;
                    } else if (canRetry(de)) {
                        if (DownloadUtils.isRangeNotSatisfiable(de)) {
                            resetTask();
                        }
                        RetryResult result = handleRetry(de, 0);
                        if (result == RetryResult.RETURN) {
                            return;
                        }
                        continue;
                    } else {
                        onError(de);
                        return;
                    }
                } catch (RestartException re) {
                    // A restart uses up one retry and sets status 5 before looping. When none are
                    // left, auto-reset refills the counter, and otherwise the error is 1018, or
                    // 1043 without a counter.
                    if (retryCounter != null && retryCounter.get() > 0) {
                        taskInfo.setRetryCount(retryCounter.decrementAndGet());
                        taskInfo.setStatus(5);
                        continue;
                    }
                    DownloadException de;
                    if (retryCounter != null) {
                        if (taskInfo.isAutoResetRetry()) {
                            taskInfo.setStatus(5);
                            retryCounter.set(taskInfo.getRetryTimes());
                            continue;
                        } else {
                            de = new DownloadException(1018, String.format(
                                StringDecoder.decode(""),
                                String.valueOf(taskInfo.getRetryTimes())));
                        }
                    } else {
                        de = new DownloadException(1043,
                            StringDecoder.decode(""));
                    }
                    onError(de);
                    return;
                } catch (Throwable t) {
                    onError(new DownloadException(1045, t));
                    return;
                } finally {
                    // Runs on every exit, including continue, so each pass opens its connection
                    // afresh and openConnection never reuses one from a failed pass.
                    cancelPendingConnection();
                    closeConnection();
                }
                // Reached only when the pass completed without an exception.
                return;
            }
        } finally {
            // A false result without a failure lets run() start another cycle.
            boolean finished;
            boolean failed;
            try {
                finished = processState();
                failed = false;
            } catch (Exception e) {
                // A failure inside processState is reported directly and counts as finished, so
                // run() does not start another cycle.
                if (e instanceof DownloadException) {
                    dispatcher.onError((DownloadException) e);
                } else {
                    dispatcher.onError(new DownloadException(1046, e));
                }
                finished = true;
                failed = true;
            }
            if (!finished && !failed) {
                needsRetry = true;
                DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode(""));
            } else {
                // isActive turns false only here, once no further cycle will follow.
                this.active.set(false);
            }
        }
    }

    private void cancelPendingConnection() {
        if (pendingConnection != null) {
            pendingConnection.cancel();
            pendingConnection = null;
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Applies the current state to the single-segment runnable, writing the same pause and cancel
     * statuses as handleStopRequest before pausing or cancelling it.
     */
    private void dispatchState() {
        if (singleSegmentTask != null) {
            if (state == RunStatus.CANCELED) {
                taskInfo.setStatus(-4);
                singleSegmentTask.cancel();
            } else if (state == RunStatus.PAUSE) {
                taskInfo.setStatus(-2);
                singleSegmentTask.pause();
            } else {
                singleSegmentTask.start();
            }
        }
    }

    private boolean isStopped() {
        return state == RunStatus.CANCELED || state == RunStatus.PAUSE;
    }

    /**
     * Maps cancel to status -4 and pause to -2 and returns true so the caller stops at once;
     * processState later sends the matching callback.
     */
    private boolean handleStopRequest() {
        if (isStopped()) {
            if (state == RunStatus.CANCELED) {
                taskInfo.setStatus(-4);
            } else {
                taskInfo.setStatus(-2);
            }
            return true;
        }
        return false;
    }

    /**
     * Turns the final state into one callback and returns false when run() should start another
     * cycle. RESTART reports a retry and returns false, and WAITING_ASYNC returns true without any
     * callback. WAITING_RETRY with unfinished segments schedules an alarm: true if it was set,
     * false if scheduling reset the state to NONE. Any other state ends with the completion check,
     * where a failed check returns false after the record has been reset. The interceptor hears
     * the result except in the two waiting states.
     */
    private boolean processState() {
        BandwidthSampler.getInstance().stopSampling();
        boolean success = false;
        if (state == RunStatus.ERROR) {
            dispatcher.onError(lastException);
        } else if (state == RunStatus.CANCELED) {
            dispatcher.onCancel();
        } else if (state == RunStatus.PAUSE) {
            dispatcher.onPause();
        } else if (state == RunStatus.SKIPPED) {
            dispatcher.onSkipped();
            success = true;
        } else if (state == RunStatus.ALREADY_COMPLETED) {
            try {
                dispatcher.onAlreadyCompleted(errorMessage);
                success = true;
            } catch (DownloadException de) {
                dispatcher.onError(de);
            }
        } else if (state == RunStatus.RESTART) {
            dispatcher.onRetry(lastException, false);
            return false;
        } else if (state == RunStatus.WAITING_ASYNC) {
            return true;
        } else if (state == RunStatus.WAITING_RETRY && !isAllSegmentsFinished()) {
            DownloadLogger.debugTagged(LOG_TAG,
                StringDecoder.decode(""));
            scheduleRetryAlarm();
            return state == RunStatus.WAITING_RETRY;
        } else {
            try {
                if (checkCompleted()) {
                    dispatcher.onSuccess();
                    success = true;
                } else {
                    return false;
                }
            } catch (DownloadException de) {
                dispatcher.onError(de);
            }
        }
        if (state != RunStatus.WAITING_RETRY && state != RunStatus.WAITING_ASYNC) {
            DownloadInterceptor ext = this.interceptor;
            if (ext != null) {
                ext.onDownloadFinished(DownloadRuntime.getAppContext(), taskInfo, success,
                    lastException);
            }
        }
        return true;
    }

    /**
     * A single chunk counts as finished when its downloaded bytes are positive and equal the
     * total. Several chunks need more than one stored segment, and all of them finished.
     */
    private boolean isAllSegmentsFinished() {
        if (taskInfo.getChunkCount() <= 1) {
            return taskInfo.getDownloadedBytes() > 0 &&
                taskInfo.getDownloadedBytes() == taskInfo.getTotalBytes();
        }
        List<DownloadSegment> segs = downloadDao.getSegments(taskInfo.getDownloadId());
        if (segs == null || segs.size() <= 1) {
            return false;
        }
        for (DownloadSegment seg : segs) {
            if (seg == null || !seg.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the total is taken from the downloaded count, it is copied first so the length check
     * cannot fail on it. No bytes at all, or a mismatch unless the length check is skipped, marks
     * the bytes invalid, resets and persists the record, and removes its segments and files. For
     * example, 990 of 1000 bytes returns false and forces a fresh cycle.
     */
    private boolean checkCompleted() {
        if (taskInfo.isTotalFromDownloaded()) {
            taskInfo.setTotalBytes(taskInfo.getDownloadedBytes());
        }
        if (taskInfo.getDownloadedBytes() <= 0) {
            taskInfo.setByteCheckStatus(ByteCheckStatus.INVALID);
            taskInfo.reset();
            downloadDao.saveTask(taskInfo);
            downloadDao.removeSegments(taskInfo.getDownloadId());
            DownloadUtils.deleteTaskFiles(taskInfo);
            return false;
        }
        if (!(taskInfo.isLengthCheckSkipped() ||
            (taskInfo.getTotalBytes() > 0 &&
                taskInfo.getDownloadedBytes() == taskInfo.getTotalBytes()))) {
            taskInfo.setByteCheckStatus(ByteCheckStatus.INVALID);
            taskInfo.reset();
            downloadDao.saveTask(taskInfo);
            downloadDao.removeSegments(taskInfo.getDownloadId());
            DownloadUtils.deleteTaskFiles(taskInfo);
            return false;
        }
        return true;
    }

    /**
     * The delay comes from the policy for the current retry count and limit; a delay of 3000 fires
     * three seconds of elapsed time from now. The intent targets DownloadService with the download
     * id as extra and request code, so each task has its own pending intent. Newer platforms get
     * setExact, and a NoSuchMethodError falls back to set. Any other failure leaves the alarm
     * unset.
     */
    private void scheduleRetryAlarm() {
        long delayMs = delayCalculator.getRetryDelay(taskInfo.getRetryCount(), taskInfo.getRetryTimes());
        boolean alarmSet = false;
        try {
            try {
                Intent alarmIntent = new Intent(
                    StringDecoder.decode(""));
                alarmIntent.putExtra(StringDecoder.decode(""),
                    taskInfo.getDownloadId());
                alarmIntent.setClass(DownloadRuntime.getAppContext(), DownloadService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(2,
                        SystemClock.elapsedRealtime() + delayMs,
                        PendingIntent.getService(DownloadRuntime.getAppContext(),
                            taskInfo.getDownloadId(), alarmIntent, 1073741824 | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    alarmManager.set(2,
                        SystemClock.elapsedRealtime() + delayMs,
                        PendingIntent.getService(DownloadRuntime.getAppContext(),
                            taskInfo.getDownloadId(), alarmIntent, 1073741824 | PendingIntent.FLAG_IMMUTABLE));
                }
                alarmSet = true;
            } catch (NoSuchMethodError e) {
                try {
                    Intent fallback = new Intent(
                        StringDecoder.decode(""));
                    fallback.setClass(DownloadRuntime.getAppContext(), DownloadService.class);
                    fallback.putExtra(StringDecoder.decode(""), taskInfo.getDownloadId());
                    alarmManager.set(2,
                        SystemClock.elapsedRealtime() + delayMs,
                        PendingIntent.getService(DownloadRuntime.getAppContext(),
                            taskInfo.getDownloadId(), fallback, 1073741824 | PendingIntent.FLAG_IMMUTABLE));
                    alarmSet = true;
                } catch (Throwable ignored) {
                }
            } catch (Throwable ignored) {
            }
        } finally {
            // A set alarm parks the task as waiting and persists it; otherwise the state returns
            // to NONE, so processState returns false and run() retries without delay.
            if (alarmSet) {
                state = RunStatus.WAITING_RETRY;
                taskInfo.setStatusType(TaskState.WAITING);
                downloadDao.saveTask(taskInfo);
            } else {
                state = RunStatus.NONE;
            }
        }
    }

    /**
     * Fails with 1009 when the record asks to be skipped. A different task describing the same
     * download under the computed id either keeps the download when the manager can retry it, with
     * this task's row deleted and 1025 raised, or is removed together with this task's files. When
     * the older task reports isTaskFinished, its record and segments are moved under this id and
     * RestartException makes the cycle start over with that progress, at the cost of one retry.
     */
    private void checkExistingTask() throws DownloadException, RestartException {
        int dlId = taskInfo.getDownloadId();
        int existingId = DownloadRuntime.getDownloadId(taskInfo);
        if (taskInfo.shouldSkipDownload()) {
            throw new DownloadException(1009, StringDecoder.decode(""));
        }
        DownloadInfo existing = downloadDao.getTask(existingId);
        if (existing != null) {
            DownloadTaskManager manager = DownloadRuntime.getTaskManager();
            if (manager != null && existing.getDownloadId() != dlId && existing.isSameTask(taskInfo)) {
                if (manager.canRetry(existing.getDownloadId())) {
                    downloadDao.deleteTask(dlId);
                    throw new DownloadException(1025,
                        StringDecoder.decode(""));
                }
                List<DownloadSegment> existingSegments = downloadDao.getSegments(existingId);
                DownloadUtils.deleteTaskFiles(taskInfo);
                downloadDao.deleteTask(existingId);
                if (existing != null && existing.isTaskFinished()) {
                    // take over the progress of the older task with the same target
                    taskInfo.copyFrom(existing, false);
                    downloadDao.saveTask(taskInfo);
                    if (existingSegments != null) {
                        for (DownloadSegment seg : existingSegments) {
                            // Segments are re-keyed to this task's id before being stored again.
                            seg.setIndex(dlId);
                            downloadDao.addSegment(seg);
                        }
                    }
                    throw new RestartException();
                }
            }
        }
    }

    /**
     * Called by workers and by the cycle. It records the error and subtracts the bytes written in
     * the failed attempt, so 2048 written lowers the downloaded count by 2048, then persists. A
     * stopped task or one with no retries left returns RETURN, the latter after its error has been
     * reported. Otherwise a positive delay switches to WAITING_RETRY, the retry is announced, and
     * RETURN defers to the alarm scheduled by processState while CONTINUE retries at once.
     */
    @Override
    public RetryResult handleRetry(
        DownloadException exception, long bytesWritten) {
        this.lastException = exception;
        taskInfo.addDownloadedBytes(-bytesWritten);
        downloadDao.saveTask(taskInfo);
        if (isStopped()) {
            return RetryResult.RETURN;
        }
        if (shouldRetry(exception)) {
            return RetryResult.RETURN;
        }
        updateStateFromAlarm();
        dispatcher.onRetry(exception, state == RunStatus.WAITING_RETRY);
        if (state == RunStatus.WAITING_RETRY) {
            return RetryResult.RETURN;
        }
        return RetryResult.CONTINUE;
    }

    /**
     * Segmenting needs a record, an ok response and a known length, and either a fresh download or
     * a stored chunk count above one, so a resumed single-chunk download stays single.
     */
    private boolean canUseSegments() {
        return taskInfo != null && (!rangeSupported || taskInfo.getChunkCount() > 1) &&
            responseOk && !lengthUnknown;
    }

    /**
     * A required permission that is missing fails with 1019. A DownloadBaseException is never
     * retried by canRetry unless it is range-not-satisfiable, and too little space raises
     * DiskFullException.
     */
    private void checkNetworkState() throws DownloadBaseException {
        if (taskInfo.requiresPermission() &&
            !DownloadUtils.hasPermission(DownloadRuntime.getAppContext(),
                StringDecoder.decode(""))) {
            throw new DownloadBaseException(1019,
                String.format(StringDecoder.decode(""),
                    StringDecoder.decode("")));
        }
        if (!taskInfo.hasEnoughSpace()) {
            throw new DiskFullException();
        }
    }

    /**
     * An empty directory fails with 1028 and an empty name with 1029. A missing directory is
     * created or fails with 1030, and a path that exists but is not a directory fails with 1031.
     */
    private void validateDirectory() throws DownloadException {
        if (TextUtils.isEmpty(taskInfo.getSaveDir())) {
            throw new DownloadException(1028, StringDecoder.decode(""));
        }
        if (TextUtils.isEmpty(taskInfo.getName())) {
            throw new DownloadException(1029, StringDecoder.decode(""));
        }
        File dirFile = new File(taskInfo.getSaveDir());
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                throw new DownloadException(1030, StringDecoder.decode(""));
            }
        } else if (!dirFile.isDirectory()) {
            throw new DownloadException(1031, StringDecoder.decode(""));
        }
    }

    /**
     * Same wipe as restartWithMimeType, but it does not throw and only prints any error, so
     * callers continue normally.
     */
    private void resetTask() {
        try {
            downloadDao.removeSegments(taskInfo.getDownloadId());
            DownloadUtils.deleteTaskFiles(taskInfo);
            rangeSupported = false;
            taskInfo.resetWithMimeType("");
            downloadDao.saveTask(taskInfo);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Switches to WAITING_RETRY only when an alarm manager exists, the record enables delayed
     * retries and the policy gives a positive delay for the current count.
     */
    private void updateStateFromAlarm() {
        if (state != RunStatus.WAITING_RETRY && alarmManager != null && taskInfo.isRetryDelayEnabled()) {
            if (delayCalculator.getRetryDelay(
                taskInfo.getRetryCount(), taskInfo.getRetryTimes()) > 0) {
                state = RunStatus.WAITING_RETRY;
            }
        }
    }

    /**
     * Hands an idle worker part of another segment. The lock keeps two workers from claiming the
     * same child, and the first stored segment that splitSegment can serve wins. Fewer than two
     * chunks, or no stored segments, give null.
     */
    @Override
    public DownloadSegment acquireSegment(int newThreadId) {
        synchronized (this) {
            if (taskInfo.getChunkCount() < 2) {
                return null;
            }
            List<DownloadSegment> segs = downloadDao.getSegments(taskInfo.getDownloadId());
            if (segs == null || segs.isEmpty()) {
                return null;
            }
            for (int i = 0; i < segs.size(); i++) {
                DownloadSegment seg = segs.get(i);
                if (seg != null) {
                    DownloadSegment target = splitSegment(seg, newThreadId);
                    if (target != null) {
                        return target;
                    }
                }
            }
            return null;
        }
    }

    public void pause() {
        // The state is set before the workers are paused, so the cycle's stop checks and
        // dispatchState also see the pause.
        state = RunStatus.PAUSE;
        SingleSegmentRunnable single = singleSegmentTask;
        if (single != null) {
            single.pause();
        }
        try {
            for (ProgressListener lst : (ArrayList<ProgressListener>) segments.clone()) {
                if (lst != null) {
                    lst.pause();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets RESTART and cancels all workers. With stopWriting false the task is wiped without
     * consulting the retry counter. With stopWriting true, shouldRetry runs first: it wipes only
     * when retries remain, and when none remain shouldRetry reports the error, so the state
     * becomes ERROR and the files stay.
     */
    @Override
    public void handleRestart(DownloadException exception, boolean stopWriting) {
        DownloadLogger.debugTagged(LOG_TAG, StringDecoder.decode(""));
        state = RunStatus.RESTART;
        this.lastException = exception;
        try {
            for (ProgressListener lst : (ArrayList<ProgressListener>) segments.clone()) {
                if (lst != null) {
                    lst.cancel();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (!stopWriting || !shouldRetry(exception)) {
            resetTask();
        }
    }

    @Override
    public void removeSegment(ProgressListener lst) {
        // Single-segment mode has no workers in the list, so the call is ignored.
        if (!singleSegment) {
            synchronized (this) {
                segments.remove(lst);
            }
        }
    }

    @Override
    public boolean onProgress(long bytesWritten) {
        // The dispatcher's answer is returned unchanged to the worker.
        return dispatcher.onProgress(bytesWritten);
    }

    @Override
    public boolean canRetry(DownloadException exception) {
        // Range-not-satisfiable is always retriable; in single mode it also deletes the files
        // once.
        if (DownloadUtils.isRangeNotSatisfiable(exception)) {
            if (singleSegment && !fileDeleted) {
                DownloadUtils.deleteTaskFiles(taskInfo);
                fileDeleted = true;
            }
            return true;
        }
        // Otherwise a retry needs retries left, the always-retry flag, or an SSL handshake cause
        // on a redirected file, and a DownloadBaseException is never retried.
        return (retryCounter != null && retryCounter.get() > 0 ||
            taskInfo.isAlwaysRetry() ||
            (exception != null && exception.getCause() != null &&
                exception.getCause() instanceof SSLHandshakeException &&
                taskInfo.isRedirectedFile())) &&
            (exception == null || !(exception instanceof DownloadBaseException));
    }

    public void cancel() {
        // Same order as pause: the state first, then the runnable and each worker from a clone of
        // the list.
        state = RunStatus.CANCELED;
        SingleSegmentRunnable single = singleSegmentTask;
        if (single != null) {
            single.cancel();
        }
        try {
            for (ProgressListener lst : (ArrayList<ProgressListener>) segments.clone()) {
                if (lst != null) {
                    lst.cancel();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onError(DownloadException exception) {
        DownloadLogger.debugTagged(LOG_TAG,
            StringDecoder.decode("") + exception.getMessage());
        // Later stop checks and processState read this state and report lastException;
        // shouldRetry, canStartDownload and the cycle's handlers also end the task through this
        // method.
        state = RunStatus.ERROR;
        this.lastException = exception;
        try {
            for (ProgressListener lst : (ArrayList<ProgressListener>) segments.clone()) {
                if (lst != null) {
                    lst.cancel();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isActive() {
        return active.get();
    }

    public int getDownloadId() {
        return taskInfo.getDownloadId();
    }

    public void prepare() {
        dispatcher.onPrepare();
    }

    @Override
    public void run() {
        // Lowers the priority of the running thread before any work starts.
        android.os.Process.setThreadPriority(10);
        boolean blocked = false;
        try {
            CallbackConfig cfg = taskParams.getCallbackConfig();
            // A blocking callback config ends the task with only the intercepted callback; an
            // exception during the check is printed and treated as not blocked.
            if (cfg != null && cfg.checkAlive()) {
                blocked = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (blocked) {
                dispatcher.onIntercepted();
            }
        }
        if (blocked) {
            return;
        }
        if (!canStartDownload()) {
            return;
        }
        dispatcher.onStart();
        // Repeats cycles while one asks for another. The first five requests are granted outright,
        // so a sixth request reaches the byte checks. Downloaded and total counts that differ fail
        // with 1027, and no downloaded bytes fail with 1026. A non-positive total leaves the loop
        // and fails with 1044, and matching positive counts run another cycle.
        while (true) {
            runDownloadCycle();
            if (!needsRetry) {
                return;
            }
            if (retryBudget > 0) {
                retryBudget--;
                continue;
            }
            long dlBytes = taskInfo.getDownloadedBytes();
            long totalBytes = taskInfo.getTotalBytes();
            if (dlBytes != totalBytes) {
                DownloadLogger.debugTagged(LOG_TAG, taskInfo.getResponseText());
                dispatcher.onError(new DownloadBaseException(1027,
                    StringDecoder.decode("") +
                        taskInfo.getSummary()));
                return;
            }
            if (dlBytes <= 0) {
                DownloadLogger.debugTagged(LOG_TAG, taskInfo.getResponseText());
                dispatcher.onError(new DownloadBaseException(1026,
                    StringDecoder.decode("") +
                        taskInfo.getSummary()));
                return;
            }
            if (totalBytes <= 0) {
                break;
            }
        }
        DownloadLogger.debugTagged(LOG_TAG, taskInfo.getResponseText());
        dispatcher.onError(new DownloadBaseException(1044,
            StringDecoder.decode("") +
                taskInfo.getSummary()));
    }

    // Thrown to start the download over from the beginning.
    @SuppressWarnings("serial")
    class RestartException extends Throwable {
        /**
         * Only this class can create it, and as a Throwable rather than an Exception it passes
         * catch (Exception) clauses, so catch-all Throwable handlers on its path must rethrow it
         * explicitly.
         */
        private RestartException() {
        }
    }
}
