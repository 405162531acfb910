/*
 * Its arguments match IDownloadManager.getDownloadId, which also turns a url and a save dir into
 * an int.
 */
package com.android.opensdk.download.service;

/**
 * Derives a task id from a url and a save dir.
 */
public interface TaskIdGenerator {

    int generateId(String url, String saveDir);
}
