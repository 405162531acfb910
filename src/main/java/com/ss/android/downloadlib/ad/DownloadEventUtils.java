/*
 * Every event method funnels into the private sendEvent. It wraps the fields in an EventPayload
 * and passes it to the registered EventListener, or does nothing when none is set. The model-based
 * variants take ad id, log extra, ext value and extra JSON from a DownloadModel and always use
 * event type 1. buildEventJson writes the extra string that parseModel later reads, so its keys
 * must match that reader. The rest are checks on type codes and model fields.
 */
package com.ss.android.downloadlib.ad;

import android.text.TextUtils;

import com.android.opensdk.download.DownloadRequestBuilder;
import com.android.opensdk.download.InstallManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.event.payload.EventPayload;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ad events and hands them to the host's event listener; starts the ad downloads.
 */
public class DownloadEventUtils {

    public static void sendEventCompact(String tag, String label, boolean isAd, long adId, String logExtra,
            long extValue, JSONObject extra, int eventType) {
        sendEvent(tag, label, isAd, adId, logExtra, extValue, extra, eventType, null);
    }

    private static void sendEvent(String tag, String label, boolean isAd, long adId, String logExtra,
            long extValue, JSONObject extra, int eventType, Object extraObject) {
        // Checked first, so no payload is built when no listener is registered.
        if (DownloadConfigManager.getEventListener() == null) {
            return;
        }
        DownloadConfigManager.getEventListener().onEvent(new EventPayload.Builder()
                .tag(tag).label(label).isAd(isAd).adId(adId).logExtra(logExtra).extValue(extValue)
                .extJson(extra).eventType(eventType).extraObject(extraObject).build());
    }

    public static void sendAdEventWithExtra(String tag, String label, Object extraObject, DownloadModel model) {
        // model must be non-null, since every field is read from it.
        sendEvent(tag, label, model.isAd(), model.getId(), model.getLogExtra(), model.getExtraValue(),
                model.getExtra(), 1, extraObject);
    }

    public static void sendDownloadEvent(DownloadModel model, AdEvent event) {
        // Both model and event are dereferenced, so neither may be null.
        sendAdEventWithExtra(event.getTag(), StringDecoder.decode(""), event.getExtraObject(), model);
    }

    public static void sendDownloadStatusEvent(String tag, long duration, DownloadModel model, AdEvent event) {
        JSONObject extra = new JSONObject();
        // Writing to a new object leaves the model's own extra unchanged by the put below.
        PackageUtils.copyJson(model.getExtra(), extra);
        try {
            extra.put(StringDecoder.decode(""), duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(tag, StringDecoder.decode(""), model.isAd(), model.getId(), model.getLogExtra(),
                model.getExtraValue(), extra, 1, event.getExtraObject());
    }

    // The download's extra: what DownloadStatusHandler and DownloadEventHandler.parseModel read back.
    public static String buildEventJson(String adId, long extValue, int type, String logExtra, boolean showPrompt) {
        // showPrompt is stored as a JSON boolean. If a put fails, the fields written so far are
        // still returned as text.
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), adId);
            json.put(StringDecoder.decode(""), extValue);
            json.put(StringDecoder.decode(""), type);
            json.put(StringDecoder.decode(""), logExtra);
            json.put(StringDecoder.decode(""), showPrompt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Starts the download; returns its id.
    public static int startDownload(JSONObject settings, boolean eventReady, JSONObject extra, DownloadRequestBuilder builder) {
        // The returned id is whatever InstallManager's download call gives for this builder.
        return InstallManager.getInstance().download(builder);
    }

    public static boolean isPendingStatus(int adType) {
        // Type 1 passes this check and type 2 passes isStatusTwo; isActiveStatus accepts either.
        // For example, 3 gives false in all three.
        return adType == 1;
    }

    public static boolean isStatusTwo(int adType) {
        return adType == 2;
    }

    public static boolean isActiveStatus(int adType) {
        return adType == 1 || adType == 2;
    }

    public static boolean isDownloadAdReady(DownloadModel model) {
        // Needs a non-null ad model with a positive id. isDownloadingStatus also needs a non-empty
        // log extra, so a null or empty logExtra fails there.
        return model != null && model.isAd() && model.getId() > 0;
    }

    public static boolean isDownloadingStatus(DownloadModel model) {
        return isDownloadAdReady(model) && !TextUtils.isEmpty(model.getLogExtra());
    }

    // The ad id kept in the download's extra, or 0.
    public static long getAdId(DownloadInfo info) {
        // A null info returns 0 without parsing the extra.
        return info == null ? 0 : com.ss.android.downloadlib.download.DownloadEventHandler.parseModel(info).getAdId();
    }
}
