/*
 * Static registry the whole library reads. Setters store host objects in static fields with no
 * synchronization, and the last call wins process-wide. Settings are fetched from the host's
 * SettingsProvider on every call. Each switch or timeout reads one number from that JSON and falls
 * back to a default. The action handler, event sender and ad download listener are fixed no-op
 * instances that no setter can replace.
 */
package com.ss.android.downloadlib.ad;

import android.content.Context;

import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.a.EventListener;
import com.ss.android.a.a.a.NetworkClient;
import com.ss.android.a.a.a.SettingsProvider;
import com.ss.android.a.a.c.AppInfo;
import com.ss.android.adsdk.api.config.AdStatus;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.DownloadUiFactory;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.a.a.AdDownloadModel;
import com.ss.android.downloadlib.ui.DialogHelper;
import com.ss.android.downloadlib.ui.PermissionHandler;

import org.json.JSONObject;

/**
 * Holds the context, settings and host callbacks of the download library. The host fills them
 * through the configurator ({@link com.ss.android.a.a.DownloadConfigurator}); until then the UI and the permission checks
 * are this library's own. The hooks no host hands in stay null (their callers check) or do nothing.
 */
public class DownloadConfigManager {
    private static Context context;
    private static String stringKey;
    private static SettingsProvider settingsProvider;
    private static EventListener eventListener;
    private static NetworkClient networkClient;
    /**
     * Stays in use until setUiFactory is called. Passing null there replaces it with null.
     */
    private static DownloadUiFactory uiFactory = new DialogHelper();
    private static DownloadPermissionChecker permissionChecker = new PermissionHandler();
    private static AppInfo appInfo;
    private static AdStatus adStatus;
    /**
     * adStatus, adStatusListener, installListener and downloadEventListener have no setter in this
     * class, so their getters return null.
     */
    private static AdStatusListener adStatusListener;
    private static InstallListener installListener;
    private static DownloadEventListener downloadEventListener;
    private static final ActionHandler actionHandler = new ActionHandler() {
        @Override
        public void handleAction(Context context, DownloadModel model, AdConfig config, AdEvent event, String info) {
        }
    };
    private static final EventSender eventSender = new EventSender() {
        @Override
        public void sendEvent(Context context, String tag, Object extra, int type) {
        }
    };
    private static final AdDownloadListener adDownloadListener = new AdDownloadListener() {
        @Override
        public void startDownload(Context context, AdDownloadModel adInfo, AdEvent event, AdConfig config, int code) {
        }
    };

    public interface AdStatusListener {
        boolean isRestricted();
    }

    public interface InstallListener {
        boolean handleInstall(boolean installed);
    }

    public interface DownloadEventListener {
        void onCleanStart();
    }

    public interface ActionHandler {
        void handleAction(Context context, DownloadModel model, AdConfig config, AdEvent event, String info);
    }

    public interface EventSender {
        void sendEvent(Context context, String tag, Object extra, int type);
    }

    public interface AdDownloadListener {
        void startDownload(Context context, AdDownloadModel adInfo, AdEvent event, AdConfig config, int code);
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            // Keeps the application context, so no activity is retained. A null argument leaves
            // the earlier context in place.
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setStringKey(String key) {
        stringKey = key;
    }

    public static String getStringKey() {
        return stringKey;
    }

    public static void setSettingsProvider(SettingsProvider provider) {
        settingsProvider = provider;
    }

    public static JSONObject getSettings() {
        // Queried on each call and never cached. A missing provider or a null result gives a new
        // empty object, so every switch below falls back to its default.
        JSONObject settings = settingsProvider == null ? null : settingsProvider.getSettings();
        return settings == null ? new JSONObject() : settings;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static EventListener getEventListener() {
        return eventListener;
    }

    public static void setNetworkClient(NetworkClient client) {
        networkClient = client;
    }

    public static NetworkClient getNetworkClient() {
        return networkClient;
    }

    public static void setUiFactory(DownloadUiFactory factory) {
        uiFactory = factory;
    }

    public static DownloadUiFactory getUiFactory() {
        return uiFactory;
    }

    public static void setPermissionChecker(DownloadPermissionChecker checker) {
        permissionChecker = checker;
    }

    public static DownloadPermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public static void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static AdStatus getAdStatus() {
        return adStatus;
    }

    public static AdStatusListener getAdStatusListener() {
        return adStatusListener;
    }

    public static InstallListener getInstallListener() {
        return installListener;
    }

    public static DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }

    public static ActionHandler getActionHandler() {
        return actionHandler;
    }

    public static EventSender getEventSender() {
        return eventSender;
    }

    public static AdDownloadListener getAdDownloadListener() {
        return adDownloadListener;
    }

    public static String getCachedValue() {
        // Calls StringDecoder.decode on each call; no field holds the result.
        return StringDecoder.decode("");
    }

    public static String getEventTag() {
        return StringDecoder.decode("");
    }

    public static boolean isAdEnabled() {
        // Defaults to enabled: a missing value reads as 1. Any other stored number disables it.
        return getSettings().optInt(StringDecoder.decode(""), 1) == 1;
    }

    public static boolean isSecondaryMode() {
        // Off unless the setting is exactly 1; a missing value or 2 both give false.
        return getSettings().optInt(StringDecoder.decode(""), 0) == 1;
    }

    public static boolean isSizeBasedCountEnabled() {
        return getSettings().optInt(StringDecoder.decode(""), 0) == 1;
    }

    // Connections for a download of the given size in megabytes: one per started 50 MB, at most 4.
    public static int countForSize(int sizeMb) {
        // For example, 0 MB gives 1, 120 MB gives 120/50+1 = 3, and 400 MB gives 9, capped to 4.
        // -60 MB gives 0, raised to 1 by the max.
        return Math.max(1, Math.min(4, sizeMb / 50 + 1));
    }

    public static long getTimeoutMillis() {
        // 0 when absent, and read fresh from the settings on every call.
        return getSettings().optLong(StringDecoder.decode(""), 0L);
    }

    public static long getShortTimeoutMillis() {
        return getSettings().optLong(StringDecoder.decode(""), 0L);
    }
}
