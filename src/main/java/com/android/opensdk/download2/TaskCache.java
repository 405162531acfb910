package com.android.opensdk.download2;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadDao;
import com.ss.android.socialbase.downloader.a.e;
import com.ss.android.socialbase.downloader.file.b;
import com.ss.android.socialbase.downloader.file.c;

import java.util.ArrayList;
import java.util.List;

public class TaskCache implements DownloadDao {
    private final SparseArray<c> taskMap = new SparseArray<>();

    private final SparseArray<List<b>> segmentMap = new SparseArray<>();


    @Override
    public c pauseTask(int id) {
        c task = getTask(id);
        if (task != null) task.a(2);
        return task;
    }

    @Override
    public c setTaskPriority(int id, int priority) {
        c task = getTask(id);
        if (task != null) task.b(priority);
        return task;
    }

    @Override
    public c markTaskDone(int id, long bytes) {
        c task = getTask(id);
        if (task != null) {
            task.a(bytes, false);
            if (task.n() != -3&&task.n() != -2
                    &&!e.f(task.n())&&task.n()!=-4)
                task.a(4);
        }
        return task;
    }

    @Override
    public c markTaskReady(int id, long totalBytes, String mimeType, String url) {
        c task = getTask(id);
        if (task != null) {
            task.c(totalBytes);
            task.b(mimeType);
            if (TextUtils.isEmpty(task.e()) && !TextUtils.isEmpty(url)) task.c(url);
            task.a(3);
        }
        return task;
    }

    @Override
    public List<c> findCompletedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<c> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                c task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.Q())
                        && task.Q().equals(url)) {
                    if (e.f(task.n())) {

                        result.add(task);
                    }
                }

            }
            return result;
        }
    }

    @Override
    public void onSegmentStatus(int segmentId, int taskId, int parentThreadId, int status) {
    }

    @Override
    public void updateSegmentBytes(int taskId, int segmentId, int threadThreadId, long bytes) {
        List<b> segments = getSegments(taskId);
        if (segments == null) return;
        for (b segment : segments) {
            if (segment != null && segment.t() == threadThreadId && !segment.g()) {
                for (b child : segment.h()) {
                    if (child != null && child.t() == segmentId) {
                        child.b(bytes);
                        return;
                    }
                }
                // only the first matching parent segment is searched
                return;
            }
        }
    }

    @Override
    public void updateChunkProgress(int taskId, int segmentId, long bytes) {
        List<b> segments = getSegments(taskId);
        if (segments == null) return;
        for (b segment : segments) {
            if (segment != null && segment.t() == segmentId) {
                segment.b(bytes);
                break;
            }
        }
    }

    @Override
    public synchronized void addSegment(b segment) {
        int index = segment.l();
        List<b> segments = segmentMap.get(index);
        if (segments == null) {
            segments = new ArrayList<>();
            segmentMap.put(index, segments);
        }
        segments.add(segment);
    }

    @Override
    public void onSegmentDeleted(b segment) {
    }

    @Override
    public c resetTask(int taskId, long bytes) {
        c task = getTask(taskId);
        if (task != null) {
            task.a(bytes, false);
            task.a(-1);
            task.c(false);
        }
        return task;
    }

    @Override
    public List<c> findInterruptedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<c> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                c task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.Q())
                        && task.Q().equals(url)) {
                    if (task.n() == -3) {
                        result.add(task);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public boolean hasPendingWork() {
        return false;
    }

    // --- Task CRUD ---

    public boolean removeTask(int id) {
        synchronized (this.taskMap) {
            taskMap.remove(id);
            return true;
        }
    }

    public SparseArray<c> getTaskMap() {
        return taskMap;
    }

    @Override
    public boolean saveTask(c info) {
        if (info == null) return false;
        synchronized (this.taskMap) {
            taskMap.put(info.d(), info);
            return true;
        }
    }

    @Override
    public c getTask(int id) {
        c task;
        synchronized (this.taskMap) {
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
    public c markTaskWaiting(int id, long downloadedBytes) {
        c task = getTask(id);
        if (task != null) {
            task.a(downloadedBytes, false);
            task.a(-3);
            task.c(false);
            task.d(false);
        }
        return task;
    }

    @Override
    public List<c> findPausedByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        synchronized (this.taskMap) {
            if (this.taskMap.size() == 0) return null;
            List<c> result = new ArrayList<>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                c task = taskMap.get(key);
                if (task != null && !TextUtils.isEmpty(task.Q())
                        && task.Q().equals(url)) {
                    if (e.e(task.n())) {
                        result.add(task);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public c markTaskError(int id, long errorBytes) {
        c task = getTask(id);
        if (task != null) {
            task.a(errorBytes, false);
            task.a(-2);
        }
        return task;
    }

    @Override
    public List<b> getSegments(int id) {
        return segmentMap.get(id);
    }

    public SparseArray<List<b>> getSegmentMap() {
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
    public c stopTask(int id) {
        c task = getTask(id);
        if (task != null) {
            task.a(5);
            task.c(false);
        }
        return task;
    }

    @Override
    public c queueTask(int id) {
        c task = getTask(id);
        if (task != null) task.a(1);
        return task;
    }

    @Override
    public c cancelTask(int id) {
        c task = getTask(id);
        if (task != null) task.a(-7);
        return task;
    }

    @Override
    public void onTaskRemoved(int taskId){

    }
}
