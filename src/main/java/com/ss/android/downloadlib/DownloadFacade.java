package com.ss.android.downloadlib;

import android.content.Context;

import com.android.opensdk.download.InstallManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.DownloadConfigurator;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.AppDownloadListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.AdService;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.download.DialogFactory;
import com.ss.android.downloadlib.download.DownloadEventHandler;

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
    com.android.opensdk.download.service.DownloadManager.getInstance(DownloadConfigManager.getContext());
    InstallManager.getInstance().init(DownloadConfigManager.getContext(), StringDecoder.decode(""),
        new DialogFactory(), new DownloadEventHandler(context),
        new DownloadStatusHandler());
  }

  private EventDispatcher getManager() {
    return manager;
  }

  public AppDownloadListener getDownloadListener() {
    return downloadListener;
  }

  public void sendEvent(Context context, int flag, DownloadStatusListener params, DownloadModel model) {
    getManager().sendEvent(context, flag, params, model);
  }

  public void sendEvent(Context context, DownloadStatusListener params, DownloadModel model) {
    getManager().sendEvent(context, params, model);
  }

  public void sendEvent(String downloadKey) {
    getManager().sendEvent(downloadKey, 0L);
  }

  public void sendEvent(String downloadKey, int flag) {
    getManager().sendEvent(downloadKey, flag);
  }

  public void sendEvent(String downloadKey, int downloadStatus, AdConfig downloadListener,
      AdEvent adListener) {
    getManager().dispatchEvent(downloadKey, 0L, downloadStatus, downloadListener, adListener);
  }

  public void setEventEnabled(String downloadKey, boolean enabled) {
    getManager().setEventEnabled(downloadKey, enabled);
  }

  public DownloadConfigurator getConfigurator() {
    return new DownloadConfigurator();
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
