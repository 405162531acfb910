/*
 * Builds the download stack once and then forwards binding, unbinding and event calls to a shared
 * EventDispatcher, which here is the DownloadManager singleton. The constructor stores the context
 * with DownloadConfigManager first, and the service DownloadManager and InstallManager are then
 * set up from it. Every later call through the facade relies on that setup having run. The ad
 * service is resolved from AdCacheManager on first request and cached after that.
 */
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
  /**
   * volatile so that the double-checked lock in getInstance publishes a fully constructed facade
   * to other threads.
   */
  private static volatile DownloadFacade instance;

  private AppDownloadListener downloadListener;

  private EventDispatcher manager;

  private AdService adService;

  private DownloadFacade(Context context) {
    this.manager = DownloadManager.getInstance();
    this.downloadListener = new DefaultAppDownloadListener();
    init(context);
  }

  /**
   * Only the context from the first call is used; later calls return the same instance and ignore
   * their argument.
   */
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
    // This must come first, because the next two lines read the context back from
    // DownloadConfigManager.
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

  public void bind(Context context, int key, DownloadStatusListener listener, DownloadModel model) {
    getManager().bind(context, key, listener, model);
  }

  public void bind(Context context, DownloadStatusListener listener, DownloadModel model) {
    getManager().bind(context, listener, model);
  }

  /**
   * Forwards id 0; DownloadManager's two-argument form then dispatches event type 2 with no ad
   * config or event.
   */
  public void dispatchEvent(String downloadKey) {
    getManager().dispatchEvent(downloadKey, 0L);
  }

  public void unbind(String downloadKey, int key) {
    getManager().unbind(downloadKey, key);
  }

  public void dispatchEvent(String downloadKey, int eventType, AdConfig adConfig,
      AdEvent adEvent) {
    getManager().dispatchEvent(downloadKey, 0L, eventType, adConfig, adEvent);
  }

  public void setEventEnabled(String downloadKey, boolean enabled) {
    getManager().setEventEnabled(downloadKey, enabled);
  }

  /**
   * A new configurator is returned on each call, and the facade keeps none.
   */
  public DownloadConfigurator getConfigurator() {
    return new DownloadConfigurator();
  }

  public AdService getAdService() {
    // The instance is resolved on first use and reused from the field afterwards.
    if (adService == null) {
      adService = AdCacheManager.getInstance();
    }
    return adService;
  }

  /**
   * Same as unbind(downloadKey, 0), which releases whatever was bound under listener key 0.
   */
  @Deprecated public void unbind(String downloadKey) {
    getManager().unbind(downloadKey);
  }

  public String getStringKey() {
    return DownloadConfigManager.getStringKey();
  }
}
