/*
 * Keeps download records and their segments in memory only, implementing DownloadDao with two
 * SparseArrays: taskMap keyed by download id, and segmentMap holding segment lists. Most status
 * methods look a record up with getTask, change it in place by setting a numeric status and byte
 * counts, and return that object, or null when the id is unknown. The URL queries scan taskMap
 * under its lock, match each record's tag against the url and filter by status. Task operations
 * lock taskMap while segment operations lock the TaskCache instance, so the two maps are guarded
 * by different monitors.
 */
package com.android.opensdk.download2;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadDao;
import com.ss.android.socialbase.downloader.constants.StatusChecker;
import com.ss.android.socialbase.downloader.file.DownloadSegment;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskCache implements DownloadDao {
    /**
     * Guarded by its own monitor; getTaskMap hands out this same array, so outside code iterating
     * it would need that lock too.
     */
    private final SparseArray<DownloadInfo> taskMap = new SparseArray<>();

    private final SparseArray<List<DownloadSegment>> segmentMap = new SparseArray<>();


    @Override
    public DownloadInfo pauseTask(int id) {
        DownloadInfo task = getTask(id);
        if (task != null) task.setStatus(2);
        return task;
    }

    @Override
    public DownloadInfo setTaskPriority(int id, int priority) {
        DownloadInfo task = getTask(id);
        // The priority argument is stored as the record's chunk count.
        if (task != null) task.setChunkCount(priority);
        return task;
    }

    @Override
    public DownloadInfo markTaskDone(int id, long bytes) {
        DownloadInfo task = getTask(id);
        if (task != null) {
            task.setDownloadedBytesChecked(bytes, false);
            if (task.getStatus() != -3&&task.getStatus() != -2
                    &&!StatusChecker.isFailed(task.getStatus())&&task.getStatus()!=-4)
                task.setStatus(4);
        }
        return task;
    }

    @Override
    public DownloadInfo markTaskReady(int id, long totalBytes, String mimeType, String name) {
        DownloadInfo task = getTask(id);
        if (task != null) {
            task.setTotalBytes(totalBytes);
            task.setMimeType(mimeType);
            // Fills in the name only when the record has none, so an existing name is never
            // replaced.
            if (TextUtils.isEmpty(task.getName()) && !TextUtils.isEmpty(name)) task.setName(name);
            task.setStatus(3);
        }
        return task;
    }

    @Override
    public List<DownloadInfo> findCompletedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                DownloadInfo task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.getTag())
                        && task.getTag().equals(url)) {
                    if (StatusChecker.isFailed(task.getStatus())) {

                        result.add(task);
                    }
                }

            }
            return result;
        }
    }

    @Override
    public void updateChunkValue(int segmentId, int taskId, int parentThreadId, int status) {
    }

    @Override
    public synchronized void updateChunkSize(int taskId, int segmentId, int threadThreadId, long bytes) {
        List<DownloadSegment> segments = getSegments(taskId);
        if (segments == null) return;
        for (DownloadSegment segment : segments) {
            if (segment != null && segment.getThreadId() == threadThreadId && segment.hasChildren()) {
                for (DownloadSegment child : segment.getChildren()) {
                    if (child != null && child.getThreadId() == segmentId) {
                        child.setDownloadedBytes(bytes);
                        return;
                    }
                }
                // only the first matching parent segment is searched
                return;
            }
        }
    }

    @Override
    public synchronized void updateChunkProgress(int taskId, int segmentId, long bytes) {
        List<DownloadSegment> segments = getSegments(taskId);
        if (segments == null) return;
        for (DownloadSegment segment : segments) {
            if (segment != null && segment.getThreadId() == segmentId) {
                segment.setDownloadedBytes(bytes);
                break;
            }
        }
    }

    @Override
    public synchronized void addSegment(DownloadSegment segment) {
        int index = segment.getIndex();
        List<DownloadSegment> segments = segmentMap.get(index);
        if (segments == null) {
            segments = new ArrayList<>();
            segmentMap.put(index, segments);
        }
        segments.add(segment);
    }

    @Override
    public void updateSegment(DownloadSegment segment) {
    }

    @Override
    public DownloadInfo resetTask(int taskId, long bytes) {
        DownloadInfo task = getTask(taskId);
        if (task != null) {
            task.setDownloadedBytesChecked(bytes, false);
            // Status -1 with resuming turned off.
            task.setStatus(-1);
            task.setResumable(false);
        }
        return task;
    }

    @Override
    public List<DownloadInfo> findInterruptedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                DownloadInfo task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.getTag())
                        && task.getTag().equals(url)) {
                    if (task.getStatus() == -3) {
                        result.add(task);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    // --- Task CRUD ---

    public boolean removeTask(int id) {
        synchronized (this.taskMap) {
            taskMap.remove(id);
            return true;
        }
    }

    public SparseArray<DownloadInfo> getTaskMap() {
        return taskMap;
    }

    @Override
    public boolean saveTask(DownloadInfo info) {
        // A null record gives false; otherwise any record with the same download id is replaced.
        if (info == null) return false;
        synchronized (this.taskMap) {
            taskMap.put(info.getDownloadId(), info);
            return true;
        }
    }

    @Override
    public DownloadInfo getTask(int id) {
        DownloadInfo task;
        synchronized (this.taskMap) {
            // Any exception from the lookup is printed and reported as a missing record.
            try {
                task = taskMap.get(id);
            } catch (Exception e) {
                e.printStackTrace();
                task = null;
            }
        }
        return task;
    }

    @Override
    public DownloadInfo markTaskWaiting(int id, long downloadedBytes) {
        DownloadInfo task = getTask(id);
        if (task != null) {
            task.setDownloadedBytesChecked(downloadedBytes, false);
            task.setStatus(-3);
            task.setResumable(false);
            task.setSupportPartial(false);
        }
        return task;
    }

    @Override
    public List<DownloadInfo> findPausedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                DownloadInfo task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.getTag())
                        && task.getTag().equals(url)) {
                    if (StatusChecker.isCompleted(task.getStatus())) {
                        result.add(task);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public DownloadInfo markTaskError(int id, long errorBytes) {
        DownloadInfo task = getTask(id);
        if (task != null) {
            task.setDownloadedBytesChecked(errorBytes, false);
            task.setStatus(-2);
        }
        return task;
    }

    @Override
    public synchronized List<DownloadSegment> getSegments(int id) {
        return segmentMap.get(id);
    }

    public SparseArray<List<DownloadSegment>> getSegmentMap() {
        return segmentMap;
    }

    @Override
    public synchronized void removeSegments(int id) {
        segmentMap.remove(id);
    }

    @Override
    public boolean deleteTask(int id) {
        removeTask(id);
        removeSegments(id);
        return true;
    }

    @Override
    public DownloadInfo stopTask(int id) {
        // stopTask sets status 5 without resuming, queueTask below sets 1 and cancelTask sets -7.
        DownloadInfo task = getTask(id);
        if (task != null) {
            task.setStatus(5);
            task.setResumable(false);
        }
        return task;
    }

    @Override
    public DownloadInfo queueTask(int id) {
        DownloadInfo task = getTask(id);
        if (task != null) task.setStatus(1);
        return task;
    }

    @Override
    public DownloadInfo cancelTask(int id) {
        DownloadInfo task = getTask(id);
        if (task != null) task.setStatus(-7);
        return task;
    }

    @Override
    public void startTaskAsync(int taskId){

    }
}
