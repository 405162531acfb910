/*
 * EventReporter turns calls from SDK code into Event objects and posts them to the shared queue
 * from AppContext; nothing here sends over the network. Most public methods end in sendReport,
 * which attaches only the config's logExtra, or in reportInternal, which adds logExtra to a
 * caller-built JSON object. The config key always becomes the event label, which Event parses as a
 * long. A few methods also nest serialized device info, compute seconds elapsed since a time
 * parsed from logExtra, or notify the config provider and per-device cache store.
 */
package com.bd.sdk.opensdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.CacheStore;
import com.bd.sdk.opensdk.core.DeviceIds;
import com.bd.sdk.opensdk.core.d.ReportData;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.stats.SessionStats;
import com.bd.sdk.opensdk.dislike.DislikeManager;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.DeviceUtils;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报器 - 负责将各种类型的事件打包成标准格式，并写入事件队列等待上报
 */
public class EventReporter {

    /**
     * 上报时长
     */
    public static void reportDuration(Context context, long durationMs,
            SessionConfig config) {
        // Only this method and reportInternal check for a null config; the others call config
        // methods directly.
        if (context == null || config == null)
            return;

        String eventName = StringDecoder.decode("");
        String title = StringDecoder.decode("");

        // The duration sits one level down, inside an inner object under a decoded key.
        JSONObject payload = new JSONObject();
        try {
            JSONObject inner = new JSONObject();
            inner.put(StringDecoder.decode(""), durationMs);
            payload.put(StringDecoder.decode(""), inner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportInternal(context, config, eventName, title, payload);
    }

    /**
     * 上报事件，附带设备信息与距 logExtra 时间的秒数差
     */
    public static void reportEvent(Context context, SessionConfig config,
            String second) {
        // The passed context is not used; the application context from AppContext is used for
        // device info and the event.
        Context applicationContext = AppContext.getContext();
        JSONObject param = new JSONObject();
        try {
            // Device info is serialized to a string, placed in this object, and the object is
            // serialized again, so the payload holds JSON strings nested inside JSON.
            JSONObject deviceInfoObj = new JSONObject();
            deviceInfoObj.put(StringDecoder.decode(""),
                    DeviceUtils.buildDeviceInfo(applicationContext).toString());
            deviceInfoObj.put(StringDecoder.decode(""), config.isVisible() ? 1 : 0);
            param.put(StringDecoder.decode(""), deviceInfoObj.toString());
            param.putOpt(StringDecoder.decode(""), config.getLogExtra());
            // currentTimeMillis() / 1000 is long division, so now is whole seconds before widening
            // to double; with now 1000 and a logExtra time of 990.5 the value is 9.5, and a
            // negative difference is stored as 0.
            double currentTime = System.currentTimeMillis() / 1000;
            double logExtraTime = AppUtils.getDoubleFromJson(config.getLogExtra());
            float time = (float) (currentTime - logExtraTime);
            param.putOpt(StringDecoder.decode(""), time > 0 ? time : 0);
        } catch (JSONException e) {
        }
        // The second argument becomes the event category and the action is a fixed decoded string.
        Event event = Event.createWithJson(applicationContext, second,
                StringDecoder.decode(""), config.getKey(), param);
        AppContext.getEventQueue().post(event);
        // Only with a non-empty device id are the config's tags sent to the config provider, with
        // the flag set to true.
        String deviceId = DeviceIds.getDeviceId(AppContext.getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            List<String> tags = config.getTags();
            boolean isClosed = true;
            AppContext.getConfigProvider().notifyChangeWithValues(deviceId, tags, isClosed);
        }
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + config.getKey());
        }
        // The per-device cache store keyed by device id records a fixed decoded event name.
        if (!TextUtils.isEmpty(DeviceIds.getDeviceId(applicationContext))) {
            CacheStore store = CacheStore.forKey(DeviceIds.getDeviceId(applicationContext));
            store.recordEvent(StringDecoder.decode(""));
        }
    }

    // ==================== 常用事件简化上报方法 ====================

    public static void reportBasic(final Context context, final SessionConfig config,
                                   final String tag, final String eventCode) {
        sendReport(context, config, tag, eventCode);
    }

    /**
     * 上报带 JSON 内容的事件
     */
    public static void reportWithJson(Context context, SessionConfig config,
            String tag, String eventCode, JSONObject content) {
        // Non-null content is nested under a key before reportInternal adds logExtra beside it;
        // null content falls back to a plain sendReport carrying only logExtra.
        if (content != null) {
            JSONObject wrapper = new JSONObject();
            try {
                wrapper.put(StringDecoder.decode(""), content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportInternal(context, config, tag, eventCode, wrapper);
        } else {
            sendReport(context, config, tag, eventCode);
        }
    }

    /**
     * 上报整型值事件
     */
    public static void reportIntValue(Context context, SessionConfig config, String tag,
            String eventCode, int value) {
        // The int goes under a single decoded key; reportInt builds the same shape.
        JSONObject content = new JSONObject();
        try {
            content.put(StringDecoder.decode(""), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportInternal(context, config, tag, eventCode, content);
    }

    /**
     * 上报长整型值事件
     */
    public static void reportLongValue(Context context, SessionConfig config, String tag,
            String eventCode, long longVal, int intVal) {
        // Both values go into one flat object under two decoded keys.
        JSONObject content = new JSONObject();
        try {
            content.put(StringDecoder.decode(""), longVal);
            content.put(StringDecoder.decode(""), intVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportInternal(context, config, tag, eventCode, content);
    }

    /**
     * 上报会话事件
     */
    public static void reportSession(Context context, String sessionInfo, long duration) {
        // Nothing is posted here; SessionStats handles the recording.
        SessionStats.record(context, sessionInfo, duration);
    }

    /**
     * 上报带附加数据的事件
     */
    public static void reportAdData(Context context, String videoUrl,
            SessionConfig config, ReportData rewardInfo,
            String category, boolean isCompleted) {
        // Without rewardInfo the payload holds only logExtra and the elapsed seconds; with it, the
        // reward JSON gains device info and the completed flag and is stored as a string.
        Context applicationContext = AppContext.getContext();
        JSONObject param = new JSONObject();
        try {
            if (rewardInfo != null) {
                JSONObject adInfo = rewardInfo.toJson();
                adInfo.put(StringDecoder.decode(""),
                        DeviceUtils.buildDeviceInfo(applicationContext).toString());
                adInfo.put(StringDecoder.decode(""), isCompleted);
                param.put(StringDecoder.decode(""), adInfo.toString());
            }
            param.putOpt(StringDecoder.decode(""), config.getLogExtra());
            double currentTime = System.currentTimeMillis() / 1000;
            double logExtraTime = AppUtils.getDoubleFromJson(config.getLogExtra());
            float time = (float) (currentTime - logExtraTime);
            param.putOpt(StringDecoder.decode(""), time > 0 ? time : 0);
        } catch (JSONException e) {
        }
        // videoUrl is used as the event action.
        Event event = Event.createWithJson(applicationContext, category, videoUrl, config.getKey(),
                param);
        AppContext.getEventQueue().post(event);
        String deviceId = DeviceIds.getDeviceId(AppContext.getContext());
        // The config provider is notified only when videoUrl equals one decoded constant and a
        // device id exists; this path sends getLabels, not getTags as reportEvent does.
        if (!TextUtils.isEmpty(deviceId) && StringDecoder.decode("").equals(videoUrl)) {
            List<String> tags = config.getLabels();
            AppContext.getConfigProvider().notifyChangeWithValues(deviceId, tags, true);
        }
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""), videoUrl + " " + config.getKey());
        }
    }

    public static void reportEmpty(SessionConfig config) {
    }

    /**
     * 上报“不感兴趣”反馈
     */
    public static void reportDislike(SessionConfig config, List<FilterWord> dislikeKeywords) {
        // The dislike is applied through DislikeManager and only logged; no Event is queued.
        DislikeManager.getInstance().applyDislike(config, dislikeKeywords);
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""), StringDecoder.decode("") + config.getKey());
        }
    }

    /**
     * 上报带时间信息的时长统计事件
     */
    public static void reportWithTime(SessionConfig config, String category, String eventName, long duration) {
        // The duration is stored under one of two keys picked by eventName; any other eventName
        // leaves device info as the only field of timeObj.
        JSONObject param = new JSONObject();
        try {
            JSONObject timeObj = new JSONObject();
            timeObj.put(StringDecoder.decode(""), DeviceUtils.buildDeviceInfo(AppContext.getContext()).toString());
            if (eventName.equals(StringDecoder.decode(""))) {
                timeObj.put(StringDecoder.decode(""), duration);
            } else if (eventName.equals(StringDecoder.decode(""))) {
                timeObj.put(StringDecoder.decode(""), duration);
            }
            param.put(StringDecoder.decode(""), timeObj.toString());
            param.putOpt(StringDecoder.decode(""), config.getLogExtra());
        } catch (JSONException e) {
        }
        Event event = Event.createWithJson(AppContext.getContext(), category, eventName, config.getKey(), param);
        AppContext.getEventQueue().post(event);
    }

    /**
     * The event code is a fixed decoded string, so callers give only the tag.
     */
    public static void reportWithType(Context context, SessionConfig config, String tag) {
        sendReport(context, config, tag, StringDecoder.decode(""));
    }

    public static void reportCommon (Context context, SessionConfig config,
                                             String tag, String eventCode) {
        sendReport(context, config, tag, eventCode);
    }

    /**
     * 上报整型值
     */
    public static void reportInt(Context context, SessionConfig config, String tag, String eventCode, int value) {
        // Builds the same payload shape as reportIntValue.
        JSONObject content = new JSONObject();
        try {
            content.put(StringDecoder.decode(""), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportInternal(context, config, tag, eventCode, content);
    }

    /**
     * 上报自定义 JSON 内容
     */
    public static void reportJson(Context context, SessionConfig config, String tag,
                                  String eventCode, JSONObject content) {
        // A null content becomes an empty object, so the event still carries logExtra.
        if (content == null) {
            content = new JSONObject();
        }
        reportInternal(context, config, tag, eventCode, content);
    }

    /**
     * 上报简单事件（无附加内容）
     */
    public static void reportSimple(final Context context, final SessionConfig config,
            final String tag, final String eventCode) {
        sendReport(context, config, tag, eventCode);
    }

    /**
     * 在给定内容中加入 logExtra 后上报；config 为空时不上报
     */
    private static void reportInternal(Context context, SessionConfig config, String tag,
            String eventCode, JSONObject extra) {
        // A null config drops the event silently.
        if (config == null)
            return;

        if (extra != null) {
            try {
                // The caller's own JSONObject is modified in place, so after this call it also
                // holds logExtra.
                extra.putOpt(StringDecoder.decode(""), config.getLogExtra());
            } catch (JSONException ignored) {
            }
        }
        // 创建事件并加入队列
        Event event = Event.createWithJson(context, tag, eventCode, config.getKey(), extra);
        AppContext.getEventQueue().post(event);
        // 日志
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""),
                    StringDecoder.decode("") + tag + StringDecoder.decode("") + eventCode + " " + config.getKey());
        }
    }

    /**
     * reportClick, reportShow, reportLoad, reportClose, reportSkip, reportError, reportFinish and
     * reportPlay all delegate to sendReport unchanged; only their names differ.
     */
    public static void reportClick(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportShow(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportLoad(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportClose(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportSkip(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportError(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportDownload(Context context, SessionConfig config,
            String category, String tag) {
        // Unlike its neighbors this sends logExtra through createWithExtra as a single string
        // field and writes no log line.
        Event event = Event.createWithExtra(context, category, tag, config.getKey(), config.getLogExtra());
        AppContext.getEventQueue().post(event);
    }

    public static void reportFinish(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    public static void reportPlay(Context context, SessionConfig config,
            String category, String tag) {
        sendReport(context, config, category, tag);
    }

    /**
     * 发送简单上报（仅包含 logExtra）
     */
    private static void sendReport(Context context, SessionConfig config,
            String category, String action) {
        // config must be non-null here; there is no guard and getLogExtra is called straight away.
        JSONObject params = new JSONObject();
        try {
            params.putOpt(StringDecoder.decode(""), config.getLogExtra());
        } catch (JSONException ignored) {
        }
        Event event = Event.createWithJson(context, category, action, config.getKey(), params);
        AppContext.getEventQueue().post(event);
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""),
                    StringDecoder.decode("") + category + StringDecoder.decode("") + action + " " + config.getKey());
        }
    }

    /**
     * 上报定时事件
     */
    public static void reportTimed(String title, String category, String tag, long startTime, long endTime, JSONObject extra) {
        if (extra != null) {
            JSONObject baseInfo = new JSONObject();
            try {
                // An existing nested device-info string is parsed and extended; if it is not valid
                // JSON the constructor throws, the catch skips every remaining step, and extra
                // goes out unchanged.
                String existingDeviceInfo = extra.optString(StringDecoder.decode(""), null);
                if (existingDeviceInfo != null) {
                    baseInfo = new JSONObject(existingDeviceInfo);
                }
                baseInfo.put(StringDecoder.decode(""), DeviceUtils.buildDeviceInfo(AppContext.getContext()).toString());
                extra.put(StringDecoder.decode(""), baseInfo.toString());
                extra.put(StringDecoder.decode(""), category);
                // Elapsed seconds are added only for one decoded tag, measured against a time read
                // from extra itself, using the same whole-second truncation and clamp to 0 as
                // reportEvent.
                if (StringDecoder.decode("").equals(tag)) {
                    String applyTime = extra.optString(StringDecoder.decode(""));
                    double currentTime = System.currentTimeMillis() / 1000;
                    double logExtraTime = AppUtils.getDoubleFromJson(applyTime);
                    float time = (float) (currentTime - logExtraTime);
                    extra.putOpt(StringDecoder.decode(""), time > 0 ? time : 0);
                }
            } catch (JSONException e) {
            }
        }
        // title becomes the event name; a null extra is allowed and gives a payload of only the
        // timed fields.
        Event event = Event.createTimed(title, category, tag, startTime, endTime, extra);
        AppContext.getEventQueue().post(event);
        if (Logger.isEnabled()) {
            Logger.info(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }
}
