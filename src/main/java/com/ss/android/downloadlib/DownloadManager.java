/*
 * Keeps one DownloadTask per model key and routes bind, unbind, dispatch and enable calls to it.
 * bind reuses the task already mapped to the key, otherwise takes one from the idle pool,
 * otherwise creates an AdDownloadTask. unbind moves a task into the pool when its release reports
 * true. The pool is trimmed at most once every two minutes, dropping inactive tasks last used more
 * than ten minutes earlier. Apart from the listener list, the collections are plain and have no
 * locking.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadlib.ad.AdDownloadTask;
import com.ss.android.downloadlib.ad.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager implements EventDispatcher {
  /**
   * 120000 ms is 2 minutes between trim passes.
   */
  private static final long TRIM_DELAY_MS = 120000;
  /**
   * 600000 ms is 10 minutes of inactivity before a pooled task may be dropped.
   */
  private static final long TASK_TTL_MS = 600000;

  // Released tasks, kept for reuse by later events.
  private final List<DownloadTask> idleTasks = new ArrayList<>();

  /**
   * Tasks in use, keyed by DownloadModel.getKey(); a key leaves the map only when unbind releases
   * its task.
   */
  private final Map<String, DownloadTask> tasksByKey = new HashMap<>();
  private final CopyOnWriteArrayList<com.ss.android.download.api.event.listener.DownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Starts at 0, so the first scheduleTrim after startup always runs a pass.
   */
  private long lastTrimTime;

  private static volatile DownloadManager instance;

  private DownloadManager() {
  }

  public static DownloadManager getInstance() {
    if (instance == null) {
      synchronized (DownloadManager.class) {
        if (instance == null) {
          instance = new DownloadManager();
        }
      }
    }
    return instance;
  }

  /**
   * Takes the oldest pooled task (index 0), rebinds it to the new listener and model, and maps it
   * under the model's key. It falls back to createTask if the pool is empty.
   */
  private void obtainTask(Context context, int key, DownloadStatusListener listener,
      DownloadModel model) {
    if (idleTasks.isEmpty()) {
      createTask(context, key, listener, model);
      return;
    }
    DownloadTask task = idleTasks.get(0);
    idleTasks.remove(0);
    task.addListener(key, listener).setModel(model).refresh();
    tasksByKey.put(model.getKey(), task);
  }

  private void scheduleTrim() {
    long currentTime = System.currentTimeMillis();
    // Example: last trim at 0 and now 90000 gives 90000 < 120000, so no pass runs. At 130000 a
    // pass runs and lastTrimTime becomes 130000.
    if (currentTime - lastTrimTime < TRIM_DELAY_MS) {
      return;
    }
    lastTrimTime = currentTime;
    if (!idleTasks.isEmpty()) {
      removeExpiredTasks();
    }
  }

  private void createTask(Context context, int key, DownloadStatusListener listener,
      DownloadModel model) {
    if (model == null) {
      return;
    }
    // New tasks are always AdDownloadTask, which is what findAdTask casts to.
    DownloadTask task = new AdDownloadTask();
    task.addListener(key, listener).setModel(model).refresh();
    tasksByKey.put(model.getKey(), task);
  }

  // Drops idle tasks that are inactive and were last used long ago.
  private void removeExpiredTasks() {
    long currentTime = System.currentTimeMillis();
    List<DownloadTask> expiredTasks = new ArrayList<>();
    for (DownloadTask task : idleTasks) {
      // Both conditions must hold: an active task is kept however old it is, and an inactive one
      // is kept until its last activity is more than 600000 ms ago.
      if (!task.isActive() && currentTime - task.getLastActiveTime() > TASK_TTL_MS) {
        expiredTasks.add(task);
      }
    }
    if (!expiredTasks.isEmpty()) {
      // Removal happens after the loop, because removing from idleTasks during the for-each would
      // throw ConcurrentModificationException.
      idleTasks.removeAll(expiredTasks);
    }
  }

  @Override public void bind(Context context, int key, DownloadStatusListener listener,
      DownloadModel model) {
    // Models without a key are ignored, since the key is the map index for the task.
    if (model == null || TextUtils.isEmpty(model.getKey())) {
      return;
    }
    DownloadTask task = tasksByKey.get(model.getKey());
    // An existing task for the key gets another listener under the given int key instead of a
    // second task being made.
    if (task != null) {
      task.addListener(key, listener).setModel(model).refresh();
      return;
    }
    if (!idleTasks.isEmpty()) {
      obtainTask(context, key, listener, model);
      return;
    }
    createTask(context, key, listener, model);
  }

  @Override public void bind(Context context, DownloadStatusListener listener, DownloadModel model) {
    bind(context, 0, listener, model);
  }

  @Override public void unbind(String downloadKey) {
    unbind(downloadKey, 0);
  }

  @Override public void unbind(String downloadKey, int key) {
    DownloadTask task = tasksByKey.get(downloadKey);
    if (task != null) {
      // When release returns true, the task goes to the pool and the key is unmapped; when it
      // returns false, the task stays mapped. A trim is attempted on every unbind of a known key
      // either way.
      if (task.release(key)) {
        idleTasks.add(task);
        tasksByKey.remove(downloadKey);
      }
      scheduleTrim();
    }
  }

  @Override public void dispatchEvent(String downloadKey, long id) {
    dispatchEvent(downloadKey, id, 2);
  }

  public void dispatchEvent(String downloadKey, long id, int eventType) {
    dispatchEvent(downloadKey, id, eventType, null);
  }

  public void dispatchEvent(String downloadKey, long id, int eventType,
      AdConfig adConfig) {
    dispatchEvent(downloadKey, id, eventType, adConfig, null);
  }

  @Override public void dispatchEvent(String downloadKey, long id, int eventType,
      AdConfig adConfig, AdEvent adEvent) {
    DownloadTask task = tasksByKey.get(downloadKey);
    // Keys with no mapped task are ignored without any error.
    if (task != null) {
      task.setAdConfig(adConfig).setAdEvent(adEvent).dispatch(id, eventType);
    }
  }

  @Override public void setEventEnabled(String downloadKey, boolean enabled) {
    DownloadTask task = tasksByKey.get(downloadKey);
    if (task != null) {
      task.setEnabled(enabled);
    }
  }

  public AdDownloadTask findAdTask(String downloadKey) {
    if (tasksByKey == null || tasksByKey.size() == 0) {
      return null;
    }
    DownloadTask task = tasksByKey.get(downloadKey);
    // Returns null both for unknown keys and for tasks that are not AdDownloadTask.
    if (task == null || !(task instanceof AdDownloadTask)) {
      return null;
    }
    return (AdDownloadTask) task;
  }

  /**
   * Returns the live list rather than a copy; CopyOnWriteArrayList lets callers iterate it while
   * listeners are added or removed.
   */
  public List<com.ss.android.download.api.event.listener.DownloadStatusListener> getListeners() {
    return listeners;
  }

  public void refreshTask(String taskKey) {
    DownloadTask task = tasksByKey.get(taskKey);
    if (task != null) {
      task.refresh();
    }
  }
}
