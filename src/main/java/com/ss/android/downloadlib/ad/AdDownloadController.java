package com.ss.android.downloadlib.ad;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.opensdk.download.DownloadRequestBuilder;
import com.android.opensdk.download.DownloadUtils;
import com.android.opensdk.download.service.ChunkCountPolicy;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.landarix.feiji.StringDecoder;
import com.ss.android.adsdk.api.config.AdStatus;
import com.ss.android.adsdk.api.config.ResultCallback;
import com.ss.android.adsdk.api.event.EventData;
import com.ss.android.event.payload.EventPayload;
import com.ss.android.download.api.info.ReportRequest;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.AdCacheManager;
import com.ss.android.downloadlib.ad.exception.AppJumpException;
import com.ss.android.downloadlib.prompt.InstallPromptManager;
import com.ss.android.downloadlib.util.PermissionUtils;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.HttpHeader;
import com.ss.android.socialbase.downloader.ipc.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.ipc.LoggingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AdDownloadController implements WeakHandler.MessageListener {

    private DownloadModel adModel;
    private AdEvent adEvent;
    private AdConfig adConfig;
    private ReportRequest deepLink;
    private int adType;
    private boolean eventSent;
    private final WeakHandler mainHandler;
    private StatusCallback statusCallback;

    public AdDownloadController() {
        eventSent = false;
        mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    private void openTarget(Context context, int openType, String target) throws AppJumpException {
        if (!PackageUtils.isModelInstalled(adModel)) {
            if (adConfig.getDownloadMode() == 2 && openType == 2 ||
                    adConfig.getDownloadMode() == 3) {
                PackageUtils.openInMarket(context, target);
            }
        } else {
            PackageUtils.launchAppFromModel(context, adModel);
        }
    }

    private boolean tryOpenApp(Context context) {
        String openUrl;
        if (context == null || deepLink == null) {
            return false;
        }
        openUrl = deepLink.getOpenUrl();
        if (TextUtils.isEmpty(openUrl)) {
            return false;
        }
        try {
            PackageUtils.openUrl(context, openUrl, adModel.getPackageName());
        } catch (AppJumpException e) {
            switch (e.getType()) {
                case 1:
                    this.reportInstallFail();
                    DownloadConfigManager.getActionHandler().handleAction(context, adModel, adConfig, adEvent, e.getInfo());
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private boolean dispatchOpen(Context context, int openType) {
        if (context == null) {
            return false;
        }
        String openUrl;
        if (deepLink == null) {
            openUrl = "";
        } else {
            openUrl = deepLink.getOpenUrl();
        }
        try {
            if (isDeepLink(openUrl)) {
                openTarget(context, openType, openUrl);
            } else {
                PackageUtils.launchOrOpenUrl(context, openUrl, adModel);
            }
        } catch (AppJumpException e) {
            switch (e.getType()) {
                case 1:
                    this.reportInstallFail();
                    DownloadConfigManager.getActionHandler().handleAction(context, adModel, adConfig, adEvent, e.getInfo());
                    return true;
                case 2:
                    this.reportOpenFail();
                    DownloadConfigManager.getActionHandler().handleAction(context, adModel, adConfig, adEvent, e.getInfo());
                    return true;
                case 3:
                    this.reportDuration(2);
                    this.reportOpenResult(true, e.getExtraValue(), adModel.getExtraValue(), e.getInfo());
                    DownloadConfigManager.getActionHandler().handleAction(context, adModel, adConfig, adEvent, e.getInfo());
                    AdEventTracker.getInstance().addPendingEvent(adModel.getId(), adModel.getExtraValue(),
                            adModel.getLogExtra(), adModel.getName(), adModel.getPackageName());
                    return true;
                case 4:
                    this.reportOpenResult(false, e.getExtraValue(), adModel.getExtraValue(), e.getInfo());
                    break;
            }
        }
        return false;
    }

    private void requestPermission(final ResultCallback callback) {
        if (PermissionUtils.hasPermission(StringDecoder.decode(""))) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        DownloadEventHandler.getInstance().getRequest().set(adModel.getDownloadUrl(), adConfig, adEvent);
        PermissionUtils.requestPermissions(new String[]{StringDecoder.decode("")}, new ResultCallback() {
            @Override
            public void onFinished() {
                refreshState();
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onResult(String permission) {
                refreshState();
                if (callback != null) {
                    callback.onResult(permission);
                }
            }
        });
    }

    private boolean isDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return (adConfig.getDownloadMode() == 2 || adConfig.getDownloadMode() == 3) &&
                TextUtils.equals(scheme, StringDecoder.decode(""));
    }

    private boolean isInstallable(DownloadInfo info) {
        if (isDownloadComplete(info)) {
            return adModel != null && !PackageUtils.isModelInstalled(adModel);
        }
        return false;
    }

    private boolean isReadyForAutoOpen(DownloadInfo info) {
        return isDownloadComplete(info) && DownloadEventUtils.isPendingStatus(adType);
    }

    private boolean isDownloadComplete(DownloadInfo info) {
        return info != null && info.getStatus() == -3;
    }

    private boolean isEventReady() {
        return isAdModelValid() && isConfigEnabled();
    }

    private boolean isAdModelValid() {
        return adModel != null && adModel.isAd() && adModel.getId() > 0
                && !TextUtils.isEmpty(adModel.getName()) && !TextUtils.isEmpty(adModel.getDownloadUrl());
    }

    private boolean isConfigEnabled() {
        return adConfig != null && adConfig.isEnabled();
    }

    private void refreshState() {
        DownloadEventHandler.PendingRequest pending = DownloadEventHandler.getInstance().getRequest();
        if (TextUtils.equals(adModel.getDownloadUrl(), pending.downloadUrl) && pending.adEvent != null) {
            sendEventLog(pending.adEvent.getStartTag());
        }
        pending.clear();
    }

    int sendRequest(Context context, DownloadStatusCallback listener) {
        if (context == null) {
            return 0;
        }
        Map<String, String> headers = adModel.getHeaders();
        List<HttpHeader> httpHeadersList = new ArrayList<>();
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry != null) {
                    httpHeadersList.add(new HttpHeader(entry.getKey(), entry.getValue()));
                }
            }
        }
        DownloadRequestBuilder request = new DownloadRequestBuilder(context, adModel.getDownloadUrl()).setAppName(adModel.getName())
                .setExtra(DownloadEventUtils.buildEventJson(String.valueOf(adModel.getId()), adModel.getExtraValue(),
                        0, adModel.getLogExtra(), adConfig != null && adConfig.isShowPrompt()))
                .setHeaders(httpHeadersList).setDownloadDir(adModel.getSavePath())
                .setFileName(adModel.getFileName()).setListener(listener)
                .setMimeType(StringDecoder.decode(""))
                .setPackageName(adModel.getPackageName())
                .setAutoResume(true).setHideNotification(false)
                .setChunkCountPolicy(new ChunkCountPolicy() {
                    @Override
                    public int getChunkCount(long totalBytes) {
                        if (DownloadConfigManager.isSizeBasedCountEnabled() && PackageUtils.matchesKnownPrefix(adModel.getDownloadUrl())) {
                            // size passed in megabytes
                            return DownloadConfigManager.countForSize((int) (totalBytes / 1024 / 1024));
                        }
                        return 1;
                    }
                });
        int downloadId = DownloadEventUtils.startDownload(adModel.getDownloadSettings(), isEventReady(), adModel.getExtra(), request);
        reportAdShow();
        return downloadId;
    }

    public int resolveFlag(boolean openApp) {
        return tryOpenAppFlag() && openApp ? 1 : 0;
    }

    void reportDuration(long duration) {
        if (adEvent != null && adEvent.isReportDuration()) {
            String tag = adEvent.getDurationTag();
            DownloadEventUtils.sendDownloadStatusEvent(
                    TextUtils.isEmpty(tag) ? StringDecoder.decode("") : tag, duration, adModel, adEvent);
        }
    }

    void processDownloadMessage(Context context, Message msg, EventData data, Map<Integer, DownloadStatusListener> dls) {
        if (msg == null || dls == null || dls.isEmpty()) {
            return;
        }
        if (msg.obj != null) {
            if (msg.what == 3) {
                DownloadInfo info = (DownloadInfo) msg.obj;
                int progress;
                data.bindInfo(info);
                int status = DownloadUtils.convertStatus(info.getStatus());
                progress = info.getTotalBytes() > 0 ? (int) (100 * info.getDownloadedBytes() / info.getTotalBytes()) : 0;
                for (DownloadStatusListener dl : dls.values()) {
                    switch (status) {
                        case 2:
                            dl.onDownloadPaused(data, progress);
                            break;
                        case 3:
                            if (info.getStatus() == -4) {
                                dl.onIdle();
                            } else if (info.getStatus() == -1) {
                                dl.onDownloadFailed(data);
                            } else if (info.getStatus() == -3) {
                                if (PackageUtils.isAppInstalled(context, adModel.getPackageName())) {
                                    dl.onInstalled(data);
                                } else {
                                    if (adConfig != null && adConfig.isShowPrompt()) {
                                        InstallPromptManager.getInstance().addPending(info.getDownloadId(), adModel.getId(), adModel.getExtraValue(),
                                                adModel.getPackageName(), adModel.getName(), adModel.getLogExtra(), info.getTargetFilePath());
                                    }
                                    dl.onDownloadFinished(data);
                                }
                            }
                            break;
                        case 1:
                            if (statusCallback != null) {
                                if (info != null && info.getTotalBytes() > 0) {
                                    statusCallback.onStatusChanged(info);
                                    statusCallback = null;
                                }
                            }
                            dl.onDownloadActive(data, progress);
                            break;
                    }
                }
            }
        }
    }

    void notifyListeners(Context context, DownloadInfo info, EventData data, Map<Integer, DownloadStatusListener> dls) {
        if (dls.isEmpty()) {
            return;
        }
        int progress;
        if (info != null && data != null) {
            try {
                progress = (int) (100 * info.getDownloadedBytes() / info.getTotalBytes());
            } catch (Exception e) {
                e.printStackTrace();
                progress = 0;
            }
            if (progress < 0) {
                progress = 0;
            }
            data.bindInfo(info);
            for (DownloadStatusListener dl : dls.values()) {
                switch (info.getStatus()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                        dl.onDownloadActive(data, progress);
                        break;
                    case -2:
                        dl.onDownloadPaused(data, progress);
                        break;
                    case -3:
                        if (PackageUtils.isModelInstalled(adModel)) {
                            dl.onInstalled(data);
                        } else {
                            dl.onDownloadFinished(data);
                        }
                        break;
                    case -4:
                        if (PackageUtils.isModelInstalled(adModel)) {
                            data.status = -3;
                            dl.onInstalled(data);
                        } else {
                            dl.onIdle();
                        }
                        break;
                    case -1:
                        dl.onDownloadFailed(data);
                        break;
                }
            }
        } else {
            for (DownloadStatusListener dl : dls.values()) {
                dl.onIdle();
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 1 && adEvent != null && adEvent.isReportEnabled()) {
            AdStatus status = DownloadConfigManager.getAdStatus();
            if (status != null && status.isEnabled()) {
                AdCacheManager.getInstance().scheduleRetry(adModel.getId(), adModel.getPackageName());
            }
        }
    }


    void notifyCallback(final ResultCallback callback) {
        requestPermission(new ResultCallback() {
            @Override
            public void onResult(String permission) {
                DownloadConfigManager.getEventSender().sendEvent(DownloadConfigManager.getContext(), StringDecoder.decode(""), null, 1);
                reportInstallSuccess();
                callback.onResult(permission);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
        adType = adConfig.getType();
    }

    void setAdEvent(AdEvent adEvent) {
        this.adEvent = adEvent;
    }

    void setAdModel(DownloadModel adModel) {
        this.adModel = adModel;
        deepLink = adModel.getDeepLink();
    }

    void recordInstallEvent(EventData data) {
        if (adModel.isAd() && DownloadEventUtils.isDownloadAdReady(adModel)) {
            if (!eventSent) {
                DownloadEventUtils.sendEventCompact(DownloadConfigManager.getEventTag(),
                        StringDecoder.decode(""), true, adModel.getId(), adModel.getLogExtra(),
                        (data != null && PackageUtils.hasFile(data.filePath)) ? 1 : 2, adModel.getExtra(), 2);
                eventSent = true;
            }
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), adModel.getExtraValue());
            values.put(StringDecoder.decode(""), 1);
            AdCacheManager.updateAdInfo(String.valueOf(adModel.getId()), values);
        }
    }

    void resetAndNotify(DownloadInfo info) {
        eventSent = false;
        if (statusCallback != null) {
            statusCallback.onStatusChanged(info);
            statusCallback = null;
        }
    }

    void sendEventLog(String tag) {
        if (adEvent != null && adEvent.isReportEnabled()) {
            if (TextUtils.isEmpty(tag)) {
                tag = adEvent.getFailTag();
            }
            String label = adEvent.getFailLabel();
            JSONObject json = new JSONObject();
            if (DownloadConfigManager.getEventListener() != null) {
                DownloadConfigManager.getEventListener().onEvent(new EventPayload.Builder()
                        .tag(TextUtils.isEmpty(tag) ? adEvent.getTag() : tag)
                        .label(TextUtils.isEmpty(label) ? StringDecoder.decode("") : label)
                        .isAd(adModel.isAd())
                        .adId(adModel.getId())
                        .logExtra(adModel.getLogExtra())
                        .extValue(adModel.getExtraValue())
                        .extJson(json)
                        .eventType(1)
                        .extraObject(adEvent.getExtraObject())
                        .build()
                );
            }
        }
    }

    void reportOpenResult(boolean success, long code, long extValue, String info) {
        if (adEvent != null && adEvent.isReportEnabled()) {
            JSONObject json;
            try {
                json = adModel.getExtra() == null ? new JSONObject() : new JSONObject(adModel.getExtra().toString());
            } catch (JSONException e) {
                json = new JSONObject();
            }
            if (!TextUtils.isEmpty(info)) {
                try {
                    json.put(StringDecoder.decode(""), info);
                    json.put(StringDecoder.decode(""), code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DownloadEventUtils.sendEventCompact(adEvent.getTag(), success
                            ? StringDecoder.decode("")
                            : StringDecoder.decode("")
                    , true, adModel.getId(), adModel.getLogExtra(), extValue, json, 1);
        }
    }

    boolean tryOpenAppFlag() {
        return PackageUtils.isModelInstalled(adModel) && !DownloadEventUtils.isPendingStatus(adType);
    }

    boolean tryHandleOpen(Context context, int openType, boolean openApp) {
        return (DownloadEventUtils.isPendingStatus(adType) && dispatchOpen(context, openType)) ||
                (!openApp && DownloadEventUtils.isStatusTwo(adType) && tryOpenApp(context));
    }

    void recordDownload() {
        if (DownloadEventUtils.isActiveStatus(adType) && deepLink != null) {
            ReportRequest req = new ReportRequest();
            req.setAdId(adModel.getId());
            req.setExtValue(adModel.getExtraValue());
            req.setOpenUrl(deepLink.getOpenUrl());
            req.setLogExtra(adModel.getLogExtra());
            AdEventTracker.getInstance().addPendingRequest(adModel.getPackageName(), req);
            reportAdBind();
        }
    }

    boolean shouldHandleDownload(DownloadInfo info) {
        return isInstallable(info) || isReadyForAutoOpen(info);
    }

    boolean isSilentMode(boolean silent) {
        return !silent && adConfig != null && adConfig.getDownloadMode() == 1;
    }

    void bindPackageToAd() {
        if (DownloadEventUtils.isDownloadAdReady(adModel) && !PackageUtils.isModelInstalled(adModel)) {
            DownloadEventHandler.getInstance().bindId(adModel.getPackageName(), adModel.getId());
        }
    }

    void handleDownloadStatus(DownloadInfo info) {
        if (adModel == null || info == null || info.getDownloadId() == 0) {
            return;
        }

        int status = info.getStatus();
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                reportProgress();
                break;
            case -2:
                reportPaused();
                break;
            case -3:
                if (PackageUtils.isModelInstalled(adModel)) {
                    reportOpenFail();
                    break;
                }
                reportDownloaded();
                scheduleDelayedCheck();
                break;
            case -4:
            case -1:
                if (DownloadEventUtils.isDownloadingStatus(adModel)) {
                    sendEventLog(null);
                } else {
                    ensureCallback();
                }
                if (adEvent != null && adEvent.isSaveModel()) {
                    AdCacheManager.getInstance().saveAdInfoAsync(new AdModel(adModel));
                }
                break;
        }
        if (status != -1 && status != -4) {
            if (DownloadEventUtils.isDownloadAdReady(adModel)) {
                reportDuration(2);
            }
        } else {
            reportDuration(2);
        }
    }

    void ensureCallback() {
        if (statusCallback == null) {
            statusCallback = new StatusCallback() {
                private void fillDownloadInfo(DownloadInfo info, JSONObject object) {
                    try {
                        JSONObject modelExtra = adModel.getExtra();
                        if (modelExtra != null) {
                            PackageUtils.copyJson(modelExtra, object);
                        }
                        if (info != null && adModel.isAd()) {
                            object.put(StringDecoder.decode(""), info.getTotalBytes());
                            object.put(StringDecoder.decode(""), info.getDuration());
                            object.put(StringDecoder.decode(""), info.getName());
                            object.put(StringDecoder.decode(""), info.getTitle());
                            object.put(StringDecoder.decode(""), info.getRetryCount());
                            object.put(StringDecoder.decode(""), 1);
                        } else {
                            object.put(StringDecoder.decode(""), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatusChanged(DownloadInfo info) {
                    if (adEvent != null && adEvent.isReportEnabled() && DownloadConfigManager.getEventListener() != null) {
                        JSONObject extra = new JSONObject();
                        fillDownloadInfo(info, extra);
                        String tag = adEvent.getFailTag();
                        String label = adEvent.getFailLabel();
                        DownloadConfigManager.getEventListener().onEvent(new EventPayload.Builder()
                                .tag(TextUtils.isEmpty(tag) ? adEvent.getTag() : tag)
                                .label(TextUtils.isEmpty(label) ? StringDecoder.decode("") : label)
                                .isAd(adModel.isAd())
                                .adId(adModel.getId())
                                .logExtra(adModel.getLogExtra())
                                .extValue(adModel.getExtraValue())
                                .extJson(extra)
                                .eventType(1)
                                .extraObject(adEvent != null ? adEvent.getExtraObject() : null)
                                .build()
                        );
                    }
                }
            };
        }
    }

    void reportProgress() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getProgressTag();
            String label = adEvent.getProgressLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportPaused() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getPauseTag();
            String label = adEvent.getPauseLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportDownloaded() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getDownloadedTag();
            String label = adEvent.getDownloadedLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void scheduleDelayedCheck() {
        if (mainHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        mainHandler.sendMessageDelayed(msg, 1200);
    }

    void reportOpenFail() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getOpenFailTag();
            String label = adEvent.getOpenFailLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportDownloadStart() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getStartTag();
            String label = adEvent.getStartLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? StringDecoder.decode("") : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportInstallFail() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getInstallFailTag();
            String label = adEvent.getInstallFailLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportInstallSuccess() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            String tag = adEvent.getInstallSuccessTag();
            String label = adEvent.getInstallSuccessLabel();
            DownloadEventUtils.sendAdEventWithExtra(
                    TextUtils.isEmpty(tag) ? adEvent.getTag() : tag,
                    TextUtils.isEmpty(label) ? StringDecoder.decode("") : label,
                    adEvent.getExtraObject(), adModel);
        }
    }

    void reportAdShow() {
        if (adEvent != null && adEvent.isReportEnabled()) {
            DownloadEventUtils.sendDownloadEvent(adModel, adEvent);
        }
    }

    public void reportAdBind() {
        try {
            if (adModel != null && adEvent != null) {
                DownloadEventUtils.sendEventCompact(adEvent.getTag(), StringDecoder.decode(""),
                        adModel.isAd(), adModel.getId(), adModel.getLogExtra(), adModel.getExtraValue(), adModel.getExtra(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class DownloadMessageForwarder extends LoggingListener {
        private WeakHandler handler;

        DownloadMessageForwarder(WeakHandler messageHandler) {
            handler = messageHandler;
        }

        private void postInfo(DownloadInfo info) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = info;
            handler.sendMessage(msg);
        }

        @Override
        public void onStart(DownloadInfo info) {
            postInfo(info);
        }

        @Override
        public void onStartFailed(DownloadInfo info, DownloadException e) {
            postInfo(info);
        }

        @Override
        public void onPause(DownloadInfo info) {
            postInfo(info);
        }

        @Override
        public void onCancel(DownloadInfo info) {
            postInfo(info);
        }

        @Override
        public void onSuccess(DownloadInfo info) {
            postInfo(info);
        }

        @Override
        public void onRetry(DownloadInfo info) {
            postInfo(info);
        }

        @Override
        public void onPrepare(DownloadInfo info) {
            postInfo(info);
        }
    }

    public interface StatusCallback {
        void onStatusChanged(DownloadInfo info);
    }
}
