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
import com.ss.android.a.a.a.e;
import com.ss.android.event.payload.d;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEventDispatcher implements e {
    private final WeakReference<Context> contextRef;
    private final ExecutorService executor;

    public DownloadEventDispatcher(Context context) {
        contextRef = new WeakReference<>(context);
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void a(d payload) {
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode("") + payload);
        
        dispatchEvent(payload, true);
    }

    @Override
    public void b(d payload) {
        Logger.debugWithTag(StringDecoder.decode(""),
                StringDecoder.decode("") + payload);
        
        dispatchEvent(payload, false);
        submitTask(payload);
    }

    private void dispatchEvent(d payload, boolean isV3) {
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

    private boolean matchesFilterKey(d payload) {
        if (payload == null) {
            return false;
        }
        String payloadStr = payload.toString();
        return !TextUtils.isEmpty(payloadStr) &&
                payloadStr.contains(StringDecoder.decode(""));
    }

    private void submitTask(d payload) {
        if (payload == null) {
            return;
        }
        executor.execute(DownloadCommandTask.create(payload));
    }

    static class DownloadCommandTask implements Runnable {
        private final d event;
        private DownloadInfo info;
        private SessionConfig config;

        private DownloadCommandTask(d event) {
            this.event = event;

            // Parses the nested JSON carried in the event params
            if (this.event != null && this.event.c() != null) {
                String extraStr = this.event.c().optString(
                        StringDecoder.decode(""));
                
                if (!TextUtils.isEmpty(extraStr)) {
                    try {
                        JSONObject extra = new JSONObject(extraStr);
                        JSONObject downloadJson = extra.optJSONObject(
                                StringDecoder.decode(""));
                        
                        info = DownloadInfo.fromJson(downloadJson);
                        info.setLabel(this.event.b());
                        
                        if (info != null) {
                            this.config = info.sessionConfig;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        public static DownloadCommandTask create(d event) {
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

                String eventTag = event.a();
                String adId = (info != null && !TextUtils.isEmpty(info.tag)) ? info.tag : eventTag;
                String eventLabel = event.b();

                if (DownloadHelper.dispatchToListeners(adId, eventLabel, config, 1)) {
                    return;
                }

                if (StringDecoder.decode("").equals(event.a())) {
                    String label = event.b();
                    if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.a(), event.b());
                    } else if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.a(), event.b());
                    } else if (label.equals(StringDecoder.decode(""))) {
                        EventReporter.reportCommon(getContext(), config, event.a(), event.b());
                    }
                    return;
                }

                if (info == null || config == null ||
                        TextUtils.isEmpty(event.a()) ||
                        TextUtils.isEmpty(event.b())) {
                    return;
                }

                String adIdWithStr = info.tag;

                if (!isDownloadAction(event.a())) {
                    return;
                }

                String label = event.b();
                if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportWithJson(getContext(), config, adIdWithStr, event.b(), null);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportSimple(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportBasic(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportClick(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    JSONObject extra = extractExtraJson(event);
                    int value = extra != null ?
                            extra.optInt(StringDecoder.decode(""), -1) : -1;
                    EventReporter.reportInt(getContext(), config, adIdWithStr,
                            event.b(), value);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportError(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    JSONObject extra = extractExtraJson(event);
                    int value = extra != null ?
                            extra.optInt(StringDecoder.decode(""), -1) : -1;
                    EventReporter.reportIntValue(getContext(), config,
                            adIdWithStr, event.b(), value);
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportPlay(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportPlay(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportShow(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(
                        ""))) {
                    EventReporter.reportLoad(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportClose(getContext(), config, adIdWithStr, event.b());
                } else if (label.equals(StringDecoder.decode(""))) {
                    EventReporter.reportSkip(getContext(), config, adIdWithStr, event.b());
                }
            } catch (Throwable e) {
                Logger.debugWithThrowable(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        e
                );
            }
        }

        private static JSONObject extractExtraJson(d event) {
            if (event == null || event.c() == null) {
                return null;
            }
            
            String extraStr = event.c().optString(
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
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("")
                            .equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()) ||
                    StringDecoder.decode("")
                            .equals(event.a()) ||
                    StringDecoder.decode("")
                            .equals(event.a()) ||
                    StringDecoder.decode("").equals(event.a()));
        }
    }
}
