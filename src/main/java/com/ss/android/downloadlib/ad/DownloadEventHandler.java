/*
 * Delays and spaces install-related ad events through a main-looper WeakHandler, then decides for
 * each record what to report and whether to install. enqueueEvent builds a DownloadRecord and
 * posts message 200 after a timeout, and onMessage sends 200 to handleAdEvent and 201 to a task
 * refresh in DownloadManager. handleAdEvent reports and stops if the app is installed, the file is
 * missing or InstallPromptManager has the package pending; otherwise it reports and calls
 * InstallManager.install. A package-to-ad-id map feeds AdCacheManager through unbindId.
 */
package com.ss.android.downloadlib.ad;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.opensdk.download.InstallManager;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.landarix.feiji.StringDecoder;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.downloadad.a.a.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.AdCacheManager;
import com.ss.android.downloadlib.DownloadManager;
import com.ss.android.downloadlib.ad.model.DownloadRecord;
import com.ss.android.downloadlib.prompt.InstallPromptManager;
import com.ss.android.downloadlib.util.AdModelStore;
import com.ss.android.downloadlib.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadEventHandler implements WeakHandler.MessageListener {

  private WeakHandler mainHandler;
  /**
   * Scheduled time of the last queued event, which may lie in the future; enqueueEvent measures
   * spacing from it.
   */
  private long lastSendTime;
  private SettingsLoader settingsLoader;
  private Map<String, DownloadSettings> settingsMap;
  /**
   * Concurrent map created on demand by getIdMap; its values are ad ids stored as strings.
   */
  private Map<String, String> idMap;

  private static DownloadEventHandler instance;
  private boolean initialized;

  private PendingRequest request;

  private DownloadEventHandler() {
    this.mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    this.settingsMap = new HashMap<>();
    this.initialized = false;
    this.settingsLoader = new SettingsLoader();
    // Replaces the empty map assigned above with the loaded settings.
    this.settingsMap = settingsLoader.loadSettings(StringDecoder.decode(""), StringDecoder.decode(""));
  }

  public static DownloadEventHandler getInstance() {
    if (instance == null) {
      synchronized (DownloadEventHandler.class) {
        if (instance == null) {
          instance = new DownloadEventHandler();
        }
      }
    }
    return instance;
  }

  private void handleAdEvent(DownloadRecord record) {
    // Continues only when an ad status listener exists and it is either not restricted or
    // secondary mode is on.
    if (!(DownloadConfigManager.getAdStatusListener() != null
        && (!DownloadConfigManager.getAdStatusListener().isRestricted()
        || DownloadConfigManager.isSecondaryMode()))) {
      return;
    }
    if (record == null) {
      return;
    }
    if (PackageUtils.isAppInstalled(DownloadConfigManager.getContext(), record.packageName)) {
      reportEvent(record, StringDecoder.decode(""), record.extValue);
      return;
    }
    if (!PackageUtils.fileExists(record.filePath)) {
      reportEvent(record, StringDecoder.decode(""), record.extValue);
      return;
    }
    if (InstallPromptManager.getInstance().isPendingPackage(record.packageName)) {
      reportEvent(record, StringDecoder.decode(""), record.extValue);
      return;
    }
    // Only this path reports the configured timeout in place of the record's ext value, and only
    // this path starts an install.
    reportEvent(record, StringDecoder.decode(""), DownloadConfigManager.getTimeoutMillis());
    // adDownloadId is narrowed to int, so values beyond the int range wrap.
    InstallManager.install(DownloadConfigManager.getContext(), (int) record.adDownloadId);
  }

  private void reportEvent(DownloadRecord record, String event, long extValue) {
    AdModel adModel = AdModelStore.getAdModel(record.adId);
    JSONObject extra = adModel != null ? adModel.getExtra() : null;
    DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), event, true, record.adId, record.logExtra, extValue, extra, 2);
  }

  private Map<String, String> getIdMap() {
    if (idMap == null) {
      idMap = new ConcurrentHashMap<>();
    }
    return idMap;
  }

  // Queues the record, spacing consecutive events by at least the short timeout.
  public void enqueueEvent(long taskId, long adId, long extValue, String packageName,
      String appName, String logExtra, String filePath) {
    if (!DownloadConfigManager.isAdEnabled()) {
      return;
    }
    DownloadRecord record = new DownloadRecord(taskId, adId, extValue, packageName, appName, logExtra,
        filePath);
    long now = System.currentTimeMillis();
    // Example: short timeout 1000, timeout 3000, last send 400 ms ago gives extra 600, a delay of
    // 3600 and lastSendTime 600 ms ahead. If lastSendTime is still in the future, delay is
    // negative and extra exceeds the short timeout.
    long delay = now - lastSendTime;
    long timeout = DownloadConfigManager.getTimeoutMillis();
    if (delay < DownloadConfigManager.getShortTimeoutMillis()) {
      long extra = DownloadConfigManager.getShortTimeoutMillis() - delay;
      timeout += extra;
      lastSendTime = System.currentTimeMillis() + extra;
    } else {
      lastSendTime = System.currentTimeMillis();
    }
    // onMessage casts the obj of what 200 back to a DownloadRecord.
    Message message = mainHandler.obtainMessage(200, record);
    mainHandler.sendMessageDelayed(message, timeout);
  }

  @Override public void onMessage(Message msg) {
    switch (msg.what) {
      case 200:
        handleAdEvent((DownloadRecord) msg.obj);
        break;
      case 201:
        DownloadManager.getInstance().refreshTask((String) msg.obj);
        break;
      default:
        break;
    }
  }

  /**
   * Each mapping is used once: it is removed and its ad id string and package are passed to
   * AdCacheManager.
   */
  public void unbindId(String packageName) {
    if (getIdMap().containsKey(packageName)) {
      String adId = getIdMap().remove(packageName);
      AdCacheManager.getInstance().onPackageInstalled(adId, packageName);
    }
  }

  public void bindId(String packageName, long adId) {
    // An empty package name removes that key instead of storing it; null is ignored.
    if (!TextUtils.isEmpty(packageName)) {
      getIdMap().put(packageName, String.valueOf(adId));
    } else if (packageName != null) {
      getIdMap().remove(packageName);
    }
  }

  public PendingRequest getRequest() {
    if (request == null) {
      request = new PendingRequest();
    }
    return request;
  }

  static class DownloadSettings {
    AdDownloadModel adModel;
    boolean autoInstall;
    boolean showDialog;
    boolean enableDeeplink;
    int mode;
    boolean trusted;
    boolean skipConfirm;

    /**
     * Each flag is true only when its field equals 1. Missing fields read as 0, except mode, which
     * defaults to 1. Any exception returns null.
     */
    public static DownloadSettings fromJson(JSONObject json) {
      if (json == null) {
        return null;
      }
      DownloadSettings settings = new DownloadSettings();
      try {
        settings.autoInstall = json.optInt(StringDecoder.decode("")) == 1;
        settings.showDialog = json.optInt(StringDecoder.decode("")) == 1;
        settings.enableDeeplink = json.optInt(StringDecoder.decode("")) == 1;
        settings.mode = json.optInt(StringDecoder.decode(""), 1);
        settings.trusted = json.optInt(StringDecoder.decode("")) == 1;
        settings.skipConfirm = json.optInt(StringDecoder.decode("")) == 1;
        settings.adModel = AdDownloadModel.fromJson(
            json.optJSONObject(StringDecoder.decode("")));
        return settings;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }

    public DownloadSettings() {
    }
  }

  /**
   * Mutable holder for the latest download URL, ad config and event; clear resets all three to
   * null.
   */
  public static class PendingRequest {
    public String downloadUrl;
    public AdConfig adConfig;
    public AdEvent adEvent;

    public void clear() {
      downloadUrl = null;
      adConfig = null;
      adEvent = null;
    }

    public void set(String downloadUrl, AdConfig adConfig, AdEvent adEvent) {
      this.downloadUrl = downloadUrl;
      this.adConfig = adConfig;
      this.adEvent = adEvent;
    }
  }
}
