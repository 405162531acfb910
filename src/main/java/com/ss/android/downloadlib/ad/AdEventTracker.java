/*
 * Tracks ad-related work per package name and reports it through DownloadEventUtils.
 * pendingRequests maps a package to a ReportRequest that has an open URL. retryInstall takes that
 * request, reports it and tries to open the URL or launch the package, and on some failures it
 * starts a new download instead. pendingEvents maps a package to a DownloadRecord made by
 * addPendingEvent; completePendingEvent consumes it once, hands it to InstallPromptManager and
 * reports it. matchPendingRequest reports when the same ad id is stored under a different package.
 */
package com.ss.android.downloadlib.ad;

import android.content.Context;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;
import com.ss.android.download.api.info.ReportRequest;
import com.ss.android.downloadad.a.a.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.exception.AppJumpException;
import com.ss.android.downloadlib.ad.model.DownloadRecord;
import com.ss.android.downloadlib.prompt.InstallPromptManager;
import com.ss.android.downloadlib.util.AdModelStore;
import com.ss.android.downloadlib.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventTracker {
  private static AdEventTracker instance;
  private Map<String, ReportRequest> pendingRequests = new HashMap<>();
  /**
   * Created on the first addPendingEvent call, so every reader has to handle null.
   */
  private Map<String, DownloadRecord> pendingEvents;

  private AdEventTracker() {
  }

  public static AdEventTracker getInstance() {
    if (instance == null) {
      synchronized (AdEventTracker.class) {
        if (instance == null) {
          instance = new AdEventTracker();
        }
      }
    }
    return instance;
  }

  private void reportRequest(ReportRequest request) {
    reportRequest(request, StringDecoder.decode(""));
  }

  /**
   * A null request is ignored; the ad's stored extra JSON, if a model exists, is sent with the
   * event.
   */
  private void reportRequest(ReportRequest request, String event) {
    if (request == null) {
      return;
    }
    AdModel adModel = AdModelStore.getAdModel(request.getAdId());
    JSONObject extra = adModel != null ? adModel.getExtra() : null;
    DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), event, true,
        request.getAdId(), request.getLogExtra(), request.getExtValue(), extra, 2);
  }

  private void reportRequest(ReportRequest request, String event, JSONObject extraData) {
    if (request == null) {
      return;
    }
    DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), event, true,
        request.getAdId(), request.getLogExtra(), request.getExtValue(), extraData, 2);
  }

  private void reportEvent(DownloadRecord record) {
    // Records without a positive ad id are not reported.
    if (record.adId <= 0L) {
      return;
    }
    AdModel adModel = AdModelStore.getAdModel(record.adId);
    // Falls back to a fresh object so that putOpt below always has a target.
    JSONObject extra = adModel != null ? adModel.getExtra() : new JSONObject();
    try {
      extra.putOpt(StringDecoder.decode(""), 4);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(), StringDecoder.decode(""), true,
        record.adId, record.logExtra, record.extValue, extra, 2);
  }

  private void reportRequestRetry(ReportRequest request) {
    reportRequest(request, StringDecoder.decode(""));
  }

  private boolean hasPendingRequest(String packageName) {
    return pendingRequests.containsKey(packageName);
  }

  /**
   * Removes as it reads, so each stored request drives at most one retryInstall.
   */
  private ReportRequest takePendingRequest(String packageName) {
    ReportRequest request = pendingRequests.get(packageName);
    if (request != null) {
      pendingRequests.remove(packageName);
    }
    return request;
  }

  private void reportRequestFailed(ReportRequest request) {
    reportRequest(request, StringDecoder.decode(""));
  }

  public void addPendingEvent(long adId, long extValue, String logExtra, String appName,
      String packageName) {
    // Empty package names are dropped because the package name is the map key.
    if (TextUtils.isEmpty(packageName)) {
      return;
    }
    if (pendingEvents == null) {
      pendingEvents = new HashMap<>();
    }
    // The task id is 0 and the file path is empty; only the ad data and the names are kept.
    DownloadRecord record = new DownloadRecord(0L, adId, extValue, packageName, appName, logExtra,
        "");
    pendingEvents.put(packageName, record);
  }

  public void retryInstall(Context context, String packageName) {
    // Does nothing unless addPendingRequest stored a request with an open URL for this package.
    if (!hasPendingRequest(packageName)) {
      return;
    }
    ReportRequest request = takePendingRequest(packageName);
    if (request == null) {
      return;
    }
    try {
      reportRequest(request);
      PackageUtils.openUrlOrLaunchLegacy(context, request.getOpenUrl(), packageName);
    } catch (AppJumpException e) {
      // Types 1 and 2 report a retry and start a download through the ad download listener,
      // carrying the ad id, ext value, log extra, deep link fields and the exception code. Any
      // other type only reports the failure.
      switch (e.getType()) {
        case 1:
        case 2:
          reportRequestRetry(request);
          AdDownloadModel adInfo = new AdDownloadModel.Builder()
              .setAdId(request.getAdId())
              .setExtValue(request.getExtValue())
              .setDeepLink(
                  new ReportRequest(request.getOpenUrl(), request.getWebUrl(),
                      request.getWebTitle()))
              .setLogExtra(request.getLogExtra())
              .build();
          DownloadConfigManager.getAdDownloadListener()
              .startDownload(context, adInfo, null, null, e.getCode());
          break;
        default:
          reportRequestFailed(request);
      }
    }
  }

  public void completePendingEvent(String packageName) {
    if (pendingEvents == null || TextUtils.isEmpty(packageName) || !pendingEvents.containsKey(
        packageName)) {
      return;
    }
    // Removal makes completion one-shot: a second call with the same package returns at the
    // containsKey check.
    DownloadRecord record = pendingEvents.remove(packageName);
    // The timestamp is updated before the record is handed to InstallPromptManager and reported.
    record.updateTimestamp();
    InstallPromptManager.getInstance().addCompleted(record);
    reportEvent(record);
    pendingEvents.remove(packageName);
  }

  // Reports when a pending request for the same ad was stored under another package name.
  public void matchPendingRequest(String packageName, long adId) {
    try {
      if (pendingRequests != null && pendingRequests.size() > 0) {
        // A request already stored under this exact package counts as matched, and nothing is
        // reported.
        if (hasPendingRequest(packageName)) {
          return;
        }
        for (Map.Entry<String, ReportRequest> entry : pendingRequests.entrySet()) {
          String key = entry.getKey();
          ReportRequest request = entry.getValue();
          // Stops at the first request with this ad id and reports only if its key differs.
          // Example: with requests {"a": ad 7}, calling ("b", 7) reports extra {"b":"a"}, while
          // ("a", 7) returns earlier.
          if (request != null && adId == request.getAdId()) {
            if (!TextUtils.equals(packageName, key)) {
              JSONObject extraData = new JSONObject();
              extraData.put(packageName, key);
              reportRequest(request, StringDecoder.decode(""), extraData);
            }
            return;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void addPendingRequest(String packageName, ReportRequest request) {
    // A null request, or one without an open URL, clears any entry for the package instead of
    // being stored.
    if (request == null || TextUtils.isEmpty(request.getOpenUrl())) {
      pendingRequests.remove(packageName);
      return;
    }
    pendingRequests.put(packageName, request);
  }
}
