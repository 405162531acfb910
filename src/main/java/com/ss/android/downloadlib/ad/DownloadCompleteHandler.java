/*
 * When a settings flag is on, handles a finished download by deleting its saved file and asking
 * the service DownloadManager to retry the same download id. It then shows a toast on the main
 * thread and resets the matching AdDownloadTask, which it looks up in the library DownloadManager
 * using the download URL as the key.
 */
package com.ss.android.downloadlib.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.opensdk.download.service.DownloadManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.io.File;

public class DownloadCompleteHandler {

  private static volatile DownloadCompleteHandler instance;

  /**
   * Created on first use and bound to the main looper, so the posted runnable always runs on the
   * UI thread.
   */
  private Handler mainHandler = null;

  public static DownloadCompleteHandler getInstance() {
    if (instance == null) {
      synchronized (DownloadCompleteHandler.class) {
        if (instance == null) {
          instance = new DownloadCompleteHandler();
        }
      }
    }
    return instance;
  }

  public void onDownloadComplete(Context context, final DownloadInfo info) {
    // The setting must be exactly 1; a missing key defaults to 0 and skips the whole path.
    if (!isEnabled()) {
      return;
    }
    try {
      // A failure while deleting is logged and does not stop the retry below.
      File file = new File(info.getSaveDir(), info.getName());
      if (file.isFile() && file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    // The retry runs on the calling thread before the UI work is posted.
    DownloadManager.getInstance(context).retry(info.getDownloadId());
    mainHandler.post(new Runnable() {
      @Override public void run() {
        String text = StringDecoder.decode("");
        DownloadConfigManager.getUiFactory()
            .showToast(DownloadConfigManager.getContext(), text, null, Toast.LENGTH_SHORT);
        // Tasks are mapped by download URL here, so an empty URL skips the reset.
        if (info != null && !TextUtils.isEmpty(info.getDownloadUrl())) {
          AdDownloadTask adDownloadTask =
              com.ss.android.downloadlib.DownloadManager.getInstance().findAdTask(info.getDownloadUrl());
          if (adDownloadTask != null) {
            adDownloadTask.resetState();
          }
        }
      }
    });
  }

  public boolean isEnabled() {
    return DownloadConfigManager.getSettings().optInt(StringDecoder.decode(""), 0) == 1;
  }
}
