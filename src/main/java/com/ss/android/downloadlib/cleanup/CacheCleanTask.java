/*
 * Runs on an AsyncTask background thread to free storage for a download and then retry it if
 * enough space was gained. clean takes the first DownloadInfo, measures free space on external
 * storage, notifies the event listener, runs deleteStaleFiles and then deleteUnusedFiles, and
 * measures again. The download is retried when the new free space exceeds its total bytes and
 * ThrottleManager still allows that URL. The gained space and the space before cleaning go to
 * reportResult, which sends an event only for ad downloads. Both deletion passes use
 * overwriteAndDelete, which rewrites a file with the bytes of a decoded string before deleting it.
 */
package com.ss.android.downloadlib.cleanup;

import android.os.AsyncTask;
import android.os.Environment;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.DownloadManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadlib.AdCacheManager;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.DownloadEventUtils;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.util.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CacheCleanTask extends AsyncTask<DownloadInfo, Void, String> {

    /**
     * Walks the tasks listed by InstallManager. A target file that is a regular file and was last
     * modified at least seven days ago is wiped, and its task is deleted from DownloadManager as
     * well.
     */
    private void deleteStaleFiles() {
        List<DownloadInfo> staleTasks = InstallManager.getInstance().listTasks(DownloadConfigManager.getContext());
        if (staleTasks == null || staleTasks.size() <= 0) {
            return;
        }
        for (int i = 0; i < staleTasks.size(); i++) {
            DownloadInfo staleTask = staleTasks.get(i);
            File staleTaskFile = new File(staleTask.getTargetDir(), staleTask.getTargetName());
            long modified = staleTaskFile.lastModified();
            // 7*24*60*60*1000L is 604,800,000 ms, or seven days. A missing file fails isFile, so
            // its lastModified value of 0 never makes it look stale.
            if (staleTaskFile.isFile() && staleTaskFile.exists() && System.currentTimeMillis() - modified >= 7 * 24 * 60 * 60 * 1000L) {
                overwriteAndDelete(staleTaskFile);
                DownloadManager.getInstance(DownloadConfigManager.getContext()).delete(staleTask.getDownloadId());
            }
        }
    }

    /**
     * Opening FileOutputStream without append truncates the file, so only the written bytes
     * remain. The finally block closes the stream again, so a stream left open by a failed write
     * is still released.
     */
    private void overwriteAndDelete(File file) {
        FileOutputStream outputStream = null;
        try {
            // 覆写文件内容
            outputStream = new FileOutputStream(file);
            outputStream.write(StringDecoder.decode("").getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 确保在任何情况下都关闭文件流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 文件流关闭后删除文件
        file.delete();
    }

    /**
     * Queries DownloadManager.findTasks with a decoded filter and checks each task's file at save
     * dir plus name. A file is deleted if it is at least seven days old or if
     * PackageUtils.isApkOlderOrEqual is true for its path. Unlike deleteStaleFiles, the task
     * entries themselves are kept.
     */
    private void deleteUnusedFiles() {
        List<DownloadInfo> unusedTasks = DownloadManager.getInstance(DownloadConfigManager.getContext()).findTasks(StringDecoder.decode(""));
        if (unusedTasks == null || unusedTasks.isEmpty()) {
            return;
        }
        for (int i = 0; i < unusedTasks.size(); i++) {
            DownloadInfo unusedTask = unusedTasks.get(i);
            if (unusedTask != null) {
                String absFilePath = unusedTask.getSaveDir() + File.separator + unusedTask.getName();
                File keepedFile = new File(absFilePath);
                // Absent files are skipped, because lastModified would return 0 and make them look
                // seven days old.
                if (!keepedFile.exists()) {
                    continue;
                }
                long modified = keepedFile.lastModified();
                boolean needDelete = System.currentTimeMillis() - modified >= 7 * 24 * 60 * 60 * 1000L;
                if (!needDelete) {
                    // The APK check runs only for files younger than seven days.
                    needDelete = PackageUtils.isApkOlderOrEqual(DownloadConfigManager.getContext(), absFilePath);
                }
                if (needDelete) {
                    overwriteAndDelete(keepedFile);
                }

            }
        }
    }

    /**
     * Null or empty params do nothing, and the result is always null.
     */
    protected String clean(DownloadInfo... params) {
        if (params != null && params.length > 0) {
            File rootPath = Environment.getExternalStorageDirectory();
            // If this query throws, availableSpace stays 0 and cleanSpace becomes the whole final
            // free space. For example, a failed first query and 500 MB free afterwards report 500
            // MB cleaned.
            long availableSpace = 0;
            try {
                availableSpace = DownloadUtils.getAvailableSpace(rootPath.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadInfo task = params[0];
            if (DownloadConfigManager.getDownloadEventListener() != null) {
                DownloadConfigManager.getDownloadEventListener().onCleanStart();
            }
            deleteStaleFiles();
            deleteUnusedFiles();
            long finalAvailableSpace = 0;
            try {
                finalAvailableSpace = DownloadUtils.getAvailableSpace(rootPath.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            long cleanSpace = finalAvailableSpace - availableSpace;
            // Example: a 200 MB task, 300 MB free after cleaning and a URL with 2 recorded
            // attempts passes, so it is retried and its count becomes 3. The next clean then skips
            // the retry.
            if (finalAvailableSpace > task.getTotalBytes() && ThrottleManager.getInstance().isUnderLimit(task.getDownloadUrl())) {
                DownloadManager.getInstance(DownloadConfigManager.getContext()).retry(task.getDownloadId());
                ThrottleManager.getInstance().recordAttempt(task.getDownloadUrl());
            }
            // freeSpace here is the space measured before cleaning, not after.
            reportResult(task, cleanSpace, availableSpace);
        }
        return null;
    }

    public void reportResult(DownloadInfo task, long cleanSpace, long freeSpace) {
        // An id of zero or below means it is not an ad download, so no event is sent.
        long adId = DownloadEventUtils.getAdId(task);// 检查是否为广告下载
        if (adId > 0) {
            AdCacheManager.getInstance().sendDownloadEvent(adId, task, cleanSpace, freeSpace);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(DownloadInfo... downloadInfo) {
        return clean(downloadInfo);
    }
}
