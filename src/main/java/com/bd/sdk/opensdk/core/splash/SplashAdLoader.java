/*
 * Loads one splash ad per call to load. It tries a locally cached ad first and falls back to a
 * network request, while a timeout message posted on a handler races both paths. load resets the
 * shared state, posts MSG_TIMEOUT and builds fresh request parameters and a per-load stats event,
 * then calls loadCachedAd. That method either shows a cached image that passed a check or calls
 * requestAd, which fetches the ad config, downloads its first image and builds a SplashView. Every
 * outcome goes through dispatchResult, which uses the responded flag so the listener hears at most
 * one of load, error or timeout. After a foreground result, reloadAd starts a listener-less
 * request whose image is only saved to SplashCacheManager for the next load.
 */
package com.bd.sdk.opensdk.core.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTSplashAd;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.ErrorMessages;
import com.bd.sdk.opensdk.core.EventProcessor;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.d.CachedSplash;
import com.bd.sdk.opensdk.core.model.RequestParams;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.stats.StatsManager;
import com.bd.sdk.opensdk.stats.event.StatsEvent;
import com.bd.sdk.opensdk.util.ImageLoader;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.landarix.feiji.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance receives its own handler messages through onMessage, so the timeout is
 * delivered on the thread whose looper the handler was built with.
 */
public class SplashAdLoader implements WeakHandler.MessageListener {

    private static final int MSG_LOAD = 1;
    /**
     * Posted with a delay by load; onMessage turns it into a timeout result, and dispatchResult
     * removes it once another result is delivered first.
     */
    private static final int MSG_TIMEOUT = 2;
    /**
     * Built with the looper of the thread that first creates the singleton, and reused by every
     * later load.
     */
    private final WeakHandler handler;
    private AdSlot adSlot;
    private TTAdNative.SplashAdListener listener = null;
    /**
     * Becomes true once a result has been handed on, and load resets it; image downloads still
     * running after that store their bytes in the cache instead of building a view.
     */
    private final AtomicBoolean responded = new AtomicBoolean(false);
    private final EventProcessor adRequester = AppContext.getEventProcessor();
    private Context context;
    private RequestParams requestParams;
    /**
     * Aggregate stats event for the current load. Each stage overwrites its status (1 at start, 2
     * to 7 on the cache path, 8 to 13 on the network path), so flushStats reports whichever stage
     * was reached last.
     */
    private StatsEvent statsEvent;
    @SuppressLint("StaticFieldLeak")
    private static volatile SplashAdLoader instance;
    /**
     * Both timestamps are shared by every request in flight, including background reloads, and are
     * cleared after their elapsed time is reported.
     */
    private long loadStartTime;
    private long fetchStartTime;


    private SplashAdLoader(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        handler = new WeakHandler(Looper.myLooper(), this);
    }

    /**
     * Only the context from the first call is used; later ctx arguments are ignored once the
     * instance exists.
     */
    public static SplashAdLoader getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SplashAdLoader.class) {
                if (instance == null) {
                    instance = new SplashAdLoader(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * 请求广告
     * @param slot 广告参数
     * @param listener 广告监听器
     * @param isCache 为true时下载的结果只存入缓存
     * @param isReLoad 是否重新加载
     */
    private void requestAd(AdSlot slot, TTAdNative.SplashAdListener listener, boolean isCache,boolean isReLoad) {
        // Type 4 marks a background reload and 3 a request made for a waiting listener; loadAd
        // receives it unchanged.
        int requestType = isReLoad ? 4 : 3;
        loadStartTime = System.currentTimeMillis();
        // event is this request's own stats record, separate from the per-load statsEvent; its
        // code id comes from the adSlot field, not from slot.
        StatsEvent event = StatsEvent.create().setType(3).setCodeId(adSlot.getCodeId()).setRequestId(requestParams.requestId);
        if (!isReLoad) {
            statsEvent.setStatus(8);
        }
        adRequester.loadAd(slot, requestParams, requestType, new EventProcessor.Callback() {
            @Override
            public void onError(int code, String message) {
                // A failed reload is only logged. A foreground failure marks statsEvent 10,
                // reports the code, hands the error to the listener, then starts a cache refill.
                if (!isReLoad){
                    statsEvent.setStatus(10);
                    StatsManager.getInstance().reportResult(event.setStatus(code).setMessage(message));
                    dispatchResult(new SplashResult(2, code, message, null));
                    reloadAd();
                }
                Logger.debugWithTag(StringDecoder.decode(""), message + code);
            }
            @Override
            public void onSuccess(ApiResponse res) {
                if (!isReLoad){
                    statsEvent.setStatus(9);
                }

                // When the first config carries logExtra, its key and logExtra are copied onto
                // both stats events, and a request id parsed from the logExtra JSON replaces the
                // local one; on a parse error the earlier id stays.
                if (res != null && res.getConfigs() != null
                        && !res.getConfigs().isEmpty() && res.getConfigs().get(0) != null) {
                    if (!TextUtils.isEmpty(res.getConfigs().get(0).getLogExtra())){
                        statsEvent.setLogExtra(res.getConfigs().get(0).getLogExtra()).setKey(res.getConfigs().get(0).getKey());
                        event.setLogExtra(res.getConfigs().get(0).getLogExtra());
                        event.setKey(res.getConfigs().get(0).getKey());
                        try {
                            JSONObject object = new JSONObject(res.getConfigs().get(0).getLogExtra());
                            String requestId = object.getString(StringDecoder.decode(""));
                            statsEvent.setRequestId(requestId);
                            event.setRequestId(requestId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only the first config is used. A config that is not ready ends the request with
                // error -3, as does a null response or an empty list.
                if (res != null && res.getConfigs() != null && !res.getConfigs().isEmpty()) {
                    final SessionConfig config = res.getConfigs().get(0);
                    if (config.isReady()) {
                        EventReporter.reportWithTime(config, StringDecoder.decode(""), StringDecoder.decode(""), System.currentTimeMillis() - loadStartTime);
                        loadStartTime = 0;
                        // Assumes the ready config has at least one image; only the first image is
                        // downloaded.
                        final String url = config.getImages().get(0).getUrl();
                        fetchStartTime = System.currentTimeMillis();//下载图片开始时间
                        // 下载图片
                        if (!isReLoad) {
                            statsEvent.setStatus(11);
                        }
                        ImageLoader.loadImage(context, url, new ImageLoader.ImageCallback() {
                            @Override
                            public void onLoaded(byte[] data) {
                                EventReporter.reportWithTime(config, StringDecoder.decode(""), StringDecoder.decode(""), System.currentTimeMillis() - fetchStartTime);
                                if (!isReLoad) {
                                    statsEvent.setStatus(12);
                                }
                                fetchStartTime = 0;
                                // 仅缓存模式或已经回调过时，只把结果存入缓存
                                if (isCache || responded.get()) {
                                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                                    SplashCacheManager.getInstance(context).saveSplash(new CachedSplash(res, config, data));
                                    return;
                                }
                                // A null drawable means the bytes could not be decoded, and is
                                // reported as image error -7 rather than success.
                                Drawable drawable = ImageLoader.decodeDrawable(data, config.getImages().get(0).getImageType());
                                if (drawable != null) {
                                    StatsManager.getInstance().reportSuccess(event);
                                    SplashView view = new SplashView(context, config);
                                    view.setSplashDrawable(drawable);
                                    dispatchResult(new SplashResult(1, 0, null, view));
                                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                                } else {
                                    String errMsg = ErrorMessages.getErrorMessage(-7);
                                    StatsManager.getInstance().reportImageFailure(event.setStatus(-7).setMessage(errMsg).setUrl(url));
                                    StatsManager.getInstance().reportResult(event.setStatus(-7).setMessage(errMsg));
                                    dispatchResult(new SplashResult(2, -7, errMsg, null));
                                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                                }
                                // Reached only by foreground requests, because cache-only calls
                                // return above; this keeps a reload from starting another reload.
                                reloadAd();
                            }
                            @Override
                            public void onFailed() {
                                if (!isReLoad) {
                                    statsEvent.setStatus(13);
                                    String errMsg = ErrorMessages.getErrorMessage(-7);
                                    StatsManager.getInstance().reportImageFailure(event.setStatus(-7).setMessage(errMsg).setUrl(url));
                                    StatsManager.getInstance().reportResult(event.setStatus(-7).setMessage(errMsg));
                                    dispatchResult(new SplashResult(2, -7, errMsg, null));
                                    reloadAd();
                                }
                                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                            }
                        });
                    } else {
                        if (!isReLoad){
                            String errMsg = ErrorMessages.getErrorMessage(-3);
                            StatsManager.getInstance().reportResult(event.setStatus(-3).setMessage(errMsg));
                            dispatchResult(new SplashResult(2, -3, ErrorMessages.getErrorMessage(-3), null));
                            reloadAd();
                        }
                        Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                    }
                    // Returning here means the trailing log below runs only for the no-config
                    // branch.
                    return;
                } else {
                    if (!isReLoad){
                        String errMsg = ErrorMessages.getErrorMessage(-3);
                        StatsManager.getInstance().reportResult(event.setStatus(-3).setMessage(errMsg));
                        dispatchResult(new SplashResult(2, -3, ErrorMessages.getErrorMessage(-3), null));
                        reloadAd();
                    }
                }
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            }
        });
    }

    /**
     * Synchronized so that checking and setting responded, calling the listener and clearing it
     * happen as one step when results arrive from different callbacks.
     */
    private synchronized void dispatchResult(SplashResult result) {
        if (result == null) {
            Logger.debug(StringDecoder.decode(""));
            return;
        }
        // A null listener means the result was already delivered (or the call is a reload), so
        // only a timeout still flushes the stats.
        if (listener == null) {
            Logger.debug(StringDecoder.decode(""));
            if (result.type == 3) {
                flushStats();
            }
            return;
        }

        // The first result picks the listener method by type (1 load, 2 error, 3 timeout, anything
        // else error -2), cancels the pending timeout and drops the listener, so later results
        // find it null.
        if (!responded.get()) {
            responded.set(true);
            switch (result.type) {
                case 1:
                    listener.onSplashAdLoad(result.ad);
                    break;
                case 2:
                    listener.onError(result.errorCode, result.errorMessage);
                    break;
                case 3:
                    flushStats();
                    listener.onTimeout();
                    break;
                default:
                    listener.onError(-2, ErrorMessages.getErrorMessage(-2));
                    break;
            }
            if (handler != null) {
                handler.removeMessages(MSG_TIMEOUT);
            }
            listener = null;
            return;
        }
        // Reached when responded was set without a dispatch, as onMessage does for MSG_LOAD: the
        // listener is dropped without being called.
        listener = null;
        if (result.type == 3){
            flushStats();
        }
    }

    private void loadCachedAd() {
        // After a timeout or earlier result the listener is null, so no cache or network work
        // starts.
        if (listener == null) return;
        SplashCacheManager mgr = SplashCacheManager.getInstance(context);
        if (!mgr.isCached()) {
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            requestAd(adSlot, listener, false,false);
            return;
        }
        // An expired entry is cleared first, so the network fallback starts with an empty cache.
        if (mgr.isExpired()) {
            mgr.clearCache();
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            requestAd(adSlot, listener, false,false);
            return;
        }
        // Status 2 marks the cache read; onData moves it to 3, 5, 6 and 7 as each check passes,
        // and onNoData sets 4.
        statsEvent.setStatus(2);
        mgr.loadSplash(new SplashCacheManager.SplashCallback() {
            @Override
            public void onData(final CachedSplash splash) {
                statsEvent.setStatus(3);
                if (splash.getAdInfo() != null) {
                    String key = splash.getAdInfo().getKey();
                    String logExtra = splash.getAdInfo().getLogExtra();
                    statsEvent.setKey(key).setLogExtra(logExtra);
                }
                // A missing ad, an ad that is not ready or empty image bytes all fall back to a
                // fresh network request instead of failing.
                if (splash.getAdInfo() == null || !splash.getAdInfo().isReady() || splash.getImageBytes() == null || splash.getImageBytes().length == 0) {
                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                    requestAd(adSlot, listener, false,false);
                    return;
                }
                final int type = splash.getAdInfo().getImages().get(0).getImageType();
                statsEvent.setStatus(5);
                final Drawable drawable = ImageLoader.decodeDrawable(splash.getImageBytes(), type);
                if (drawable != null) {
                    splash.getAdInfo().setVisible(true);
                    final SplashView view = new SplashView(context, splash.getAdInfo());
                    statsEvent.setStatus(6);
                    // The cached ad is shown only when checkCache reports it valid for its key and
                    // logExtra and nothing has answered the listener yet; any other outcome falls
                    // back to the network path.
                    AppContext.getEventProcessor().checkCache(splash.getAdInfo().getKey(), splash.getAdInfo().getLogExtra(), new CacheCheckListener() {

                        @Override
                        public void onCacheChecked(boolean success) {

                            statsEvent.setStatus(7);
                            if (success && !responded.get()) {
                                JSONObject object;
                                // Defaults to this load's request id; a request id parsed from the
                                // cached logExtra replaces it when the JSON parses.
                                String requestId = requestParams.requestId;
                                String key = splash.getAdInfo().getKey();
                                String logExtra = splash.getAdInfo().getLogExtra();
                                if (!TextUtils.isEmpty(splash.getAdInfo().getLogExtra())){
                                    try {
                                        object = new JSONObject(splash.getAdInfo().getLogExtra());
                                        requestId = object.getString(StringDecoder.decode(""));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                StatsManager.getInstance().reportSuccess(StatsEvent.create().setKey(key).setType(4).setCodeId(adSlot.getCodeId()).setRequestId(requestId).setLogExtra(logExtra));
                                view.setSplashDrawable(drawable);
                                dispatchResult(new SplashResult(1, 0, null, view));
                                // After a cached ad is shown, a background reload refills the
                                // cache for the next load.
                                reloadAd();
                                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                            } else {
                                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                                requestAd(adSlot, listener, false,false);
                            }
                        }
                    });
                } else {
                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                    requestAd(adSlot, listener, false,false);
                }
            }

            @Override
            public void onNoData() {
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                statsEvent.setStatus(4);
                requestAd(adSlot, listener,false,false);
            }
        });
    }


    /**
     * Carries one outcome into dispatchResult: ad is set only for type 1, errorCode and
     * errorMessage for type 2, and the one-argument constructor is used for timeouts.
     */
    class SplashResult {
        // 1: 加载成功, 2: 出错, 3: 超时
        public int type;
        public int errorCode;
        public String errorMessage;
        public TTSplashAd ad;

        public SplashResult(int type) {
            this.type = type;
        }

        public SplashResult(int type, int errorCode, String errorMessage, TTSplashAd ad) {
            this.type = type;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.ad = ad;
        }
    }


    /**
     * 缓存广告校验结果回调
     */
    public interface CacheCheckListener {
        /**
         * True lets loadCachedAd show the cached ad; false sends it to a network request.
         */
        void onCacheChecked(boolean valid);
    }

    /***
     * 实际加载广告中的数据
     * @param adSlot 广告参数
     * @param listener 请求广告接口回调
     * @param timeout 加载超时时间（毫秒），不大于0时为2000
     */
    public void load(AdSlot adSlot, TTAdNative.SplashAdListener listener, int timeout) {
        // A new call replaces adSlot, listener, requestParams and statsEvent, which callbacks
        // still running from an earlier call also read; adSlot must not be null because its code
        // id is read below.
        this.adSlot = adSlot;
        this.listener = listener;
        responded.set(false);
        // Example: a timeout of 0 or -5 becomes 2000, so MSG_TIMEOUT fires two seconds later.
        if (timeout <= 0) {
            timeout = 2000;
        }
        // The timeout is posted before any loading starts, so it also bounds a cache path that
        // finishes right away.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        // A new RequestParams gives this load its own request id, shared by the start event and
        // statsEvent.
        requestParams = new RequestParams();
        StatsManager.getInstance().reportStart(StatsEvent.create().setType(3).setCodeId(adSlot.getCodeId()).setRequestId(requestParams.requestId));
        statsEvent = StatsEvent.create().setType(3).setCodeId(adSlot.getCodeId()).setStatus(1).setRequestId(requestParams.requestId);
        loadCachedAd();
    }



    /**
     * Runs only when a timeout result is dispatched, so statsEvent is submitted for timeouts and
     * not for loads or errors.
     */
    private void flushStats() {
        StatsManager.getInstance().reportResult(statsEvent);
        if (statsEvent != null){
            StatsManager.getInstance().submit(statsEvent);
        }
    }

    /**
     * Passes a null listener with cache-only and reload flags, so the request never reaches
     * dispatchResult, skips status updates on statsEvent and only saves a downloaded image to the
     * cache.
     */
    void reloadAd() {
        requestAd(adSlot,null,true,true);
    }

    @Override
    public void onMessage(Message msg) {
        // MSG_LOAD runs the cache path if nothing has answered yet, and otherwise a background
        // reload; both branches then drop every pending message, the timeout included.
        if (msg.what == MSG_LOAD) {
            if (!responded.get()) {
                responded.set(true);
                loadCachedAd();
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            } else {
                reloadAd();
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            }
            handler.removeCallbacksAndMessages(null);
        }
        // Pending messages are cleared before the timeout result is dispatched; dispatchResult
        // then calls onTimeout only if nothing answered first, and flushes the stats either way.
        if (msg.what == MSG_TIMEOUT) {
            handler.removeCallbacksAndMessages(null);
            dispatchResult(new SplashResult(3));
        }
    }

}
