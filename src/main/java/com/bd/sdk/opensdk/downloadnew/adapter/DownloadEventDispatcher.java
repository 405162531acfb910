package com.bd.sdk.opensdk.downloadnew.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bd.sdk.opensdk.TTDownloadEventLogger;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.controller.DownloadHelper;
import com.bd.sdk.opensdk.downloadnew.controller.model.DownloadInfo;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.a.EventListener;
import com.ss.android.event.payload.EventPayload;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEventDispatcher implements EventListener {
    private final WeakReference<Context> contextRef;
    private final ExecutorService executor;

    public DownloadEventDispatcher(Context context) {
        contextRef = new WeakReference<>(context);
        executor = Executors.newCachedThreadPool();
    }

    public void onV3Event(EventPayload payload) {
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode("") + payload);
        
        dispatchEvent(payload, true);
    }

    @Override
    public void onEvent(EventPayload payload) {
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode("") + payload);
        
        dispatchEvent(payload, false);
        submitTask(payload);
    }

    private void dispatchEvent(EventPayload payload, boolean isV3) {
        TTDownloadEventLogger eventLogger = SdkConfig.getInstance().getEventLogger();
        
        if (eventLogger == null || payload == null) {
            return;
        }
        
        if (eventLogger.shouldFilterOpenSdkLog() && matchesFilterKey(payload)) {
            return;
        }
        
        if (isV3) {
            eventLogger.onV3Event(payload);
        } else {
            eventLogger.onEvent(payload);
        }
    }

    private boolean matchesFilterKey(EventPayload payload) {
        if (payload == null) {
            return false;
        }
        String payloadStr = payload.toString();
        return !TextUtils.isEmpty(payloadStr) &&
                payloadStr.contains(StringDecoder.decode(""));
    }

    private void submitTask(EventPayload payload) {
        if (payload == null) {
            return;
        }
        executor.execute(DownloadCommandTask.create(payload));
    }

    static class DownloadCommandTask implements Runnable {
        private final EventPayload event;
        private DownloadInfo info;
        private SessionConfig config;

        private DownloadCommandTask(EventPayload event) {
            this.event = event;

            // Parses the nested JSON carried in the event params
            if (this.event != null && this.event.getExtJson() != null) {
                String extraStr = this.event.getExtJson().optString(
                        StringDecoder.decode(""));
                
                if (!TextUtils.isEmpty(extraStr)) {
                    try {
                        JSONObject extra = new JSONObject(extraStr);
                        JSONObject downloadJson = extra.optJSONObject(
                                StringDecoder.decode(""));
                        
                        info = DownloadInfo.fromJson(downloadJson);
                        
                        if (info != null) {
                            info.setLabel(this.event.getLabel());
                            this.config = info.sessionConfig;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        public static DownloadCommandTask create(EventPayload event) {
            return new DownloadCommandTask(event);
        }

        private Context getContext() {
            return AppContext.getContext();
        }

        @Override
        public void run() {
            try {
                if (event == null) {
                    return;
                }

                String eventTag = event.getTag();
                String adId = (info != null && !TextUtils.isEmpty(info.tag)) ? info.tag : eventTag;
                String eventLabel = event.getLabel();

                if (DownloadHelper.dispatchToListeners(adId, eventLabel, config, 1)) {
                    return;
                }

                if (StringDecoder.decode("").equals(event.getTag())) {
                    String label = event.getLabel();
                    if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.getTag(), event.getLabel());
                    } else if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.getTag(), event.getLabel());
                    } else if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.getTag(), event.getLabel());
                    }
                    return;
                }

                if (info == null || config == null ||
                        TextUtils.isEmpty(event.getTag()) ||
                        TextUtils.isEmpty(event.getLabel())) {
                    return;
                }

                String adIdWithStr = info.tag;

                if (!isDownloadAction(event.getTag())) {
                    return;
                }

                String label = event.getLabel();
                if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportWithJson(getContext(), config, adIdWithStr, event.getLabel(), null);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportSimple(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportBasic(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportClick(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    JSONObject extra = extractExtraJson(event);
                    int value = extra != null ?
                            extra.optInt(StringDecoder.decode(""), -1) : -1;
                    EventReporter.reportInt(getContext(), config, adIdWithStr,
                            event.getLabel(), value);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportError(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    JSONObject extra = extractExtraJson(event);
                    int value = extra != null ?
                            extra.optInt(StringDecoder.decode(""), -1) : -1;
                    EventReporter.reportIntValue(getContext(), config,
                            adIdWithStr, event.getLabel(), value);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportPlay(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportPlay(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportShow(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(
                        ""))) {
                    EventReporter.reportLoad(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportClose(getContext(), config, adIdWithStr, event.getLabel());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportSkip(getContext(), config, adIdWithStr, event.getLabel());
                }
            } catch (Throwable e) {
                Logger.debugWithThrowable(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        e
                );
            }
        }

        private static JSONObject extractExtraJson(EventPayload event) {
            if (event == null || event.getExtJson() == null) {
                return null;
            }
            
            String extraStr = event.getExtJson().optString(
                    StringDecoder.decode(""));
            if (!TextUtils.isEmpty(extraStr)) {
                try {
                    return new JSONObject(extraStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        private boolean isDownloadAction(String eventType) {
            return !TextUtils.isEmpty(eventType) && (
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("")
                            .equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()) ||
                    StringDecoder.decode("")
                            .equals(event.getTag()) ||
                    StringDecoder.decode("")
                            .equals(event.getTag()) ||
                    StringDecoder.decode("").equals(event.getTag()));
        }
    }
}
