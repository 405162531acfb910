package com.ss.android.downloadlib;

import android.content.Context;

import com.android.opensdk.download.InstallManager;
import com.android.opensdk.download.service.impl.DownloadServiceManager;
import com.landarix.feiji.u79c;
import com.ss.android.download.api.AppDownloadListener;
import com.ss.android.download.api.model.AdListener;
import com.ss.android.download.api.model.DownloadListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.model.EventParams;
import com.ss.android.downloadad.api.AdService;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.download.DialogFactory;
import com.ss.android.downloadlib.download.DownloadEventMonitor;

public class DownloadFacade {
  private static volatile DownloadFacade instance;

  private AppDownloadListener downloadListener;

  private EventDispatcher manager;

  private AdService adService;

  private DownloadFacade(Context context) {
    this.manager = DownloadManager.getInstance();
    this.downloadListener = new DefaultAppDownloadListener();
    init(context);
  }

  public static DownloadFacade getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadFacade.class) {
        if (instance == null) {
          instance = new DownloadFacade(context);
        }
      }
    }
    return instance;
  }

  private void init(Context context) {
    DownloadConfigManager.setContext(context);
    DownloadInitializer.init(context);
    DownloadServiceManager.getInstance(DownloadConfigManager.getContext());
    InstallManager.getInstance().init(DownloadConfigManager.getContext(), u79c.֏(""),
        new DialogFactory(), new DownloadEventMonitor(context),
        new DownloadCallback());
  }

  private EventDispatcher getManager() {
    return manager;
  }

  public AppDownloadListener getDownloadListener() {
    return downloadListener;
  }

  public void sendEvent(Context context, int flag, EventParams params, DownloadModel model) {
    getManager().sendEvent(context, flag, params, model);
  }

  public void sendEvent(Context context, EventParams params, DownloadModel model) {
    getManager().sendEvent(context, params, model);
  }

  public void sendEvent(String downloadKey) {
    getManager().sendEvent(downloadKey, 0L);
  }

  public void sendEvent(String downloadKey, int flag) {
    getManager().sendEvent(downloadKey, flag);
  }

  public void sendEvent(String downloadKey, int downloadStatus, DownloadListener downloadListener,
      AdListener adListener) {
    getManager().dispatchEvent(downloadKey, 0L, downloadStatus, downloadListener, adListener);
  }

  public void setEventEnabled(String downloadKey, boolean enabled) {
    getManager().setEventEnabled(downloadKey, enabled);
  }

  public AdService getAdService() {
    if (adService == null) {
      adService = AdCacheManager.getInstance();
    }
    return adService;
  }

  @Deprecated public void cancelEvent(String downloadKey) {
    getManager().cancelEvent(downloadKey);
  }

  public String getDownloadInfo() {
    return DownloadConfigManager.getStringKey();
  }
}
