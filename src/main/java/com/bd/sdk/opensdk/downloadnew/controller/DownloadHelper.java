/*
 * Static, process-wide holder for the download library. getDownloader lazily runs init, which
 * keeps the application context, picks the download directory and configures the DownloadFacade
 * once. It also keeps a map from id to DownloadEventCallback that controllers fill through
 * addListener and removeListener, and dispatchToListeners sends an event to every entry.
 */
package com.bd.sdk.opensdk.downloadnew.controller;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadConfig;
import com.android.opensdk.download.service.DownloadManager;
import com.android.opensdk.retry.RetryManager;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.adapter.DownloadConfigProvider;
import com.bd.sdk.opensdk.downloadnew.adapter.DownloadEventDispatcher;
import com.bd.sdk.opensdk.downloadnew.adapter.HttpRequester;
import com.bd.sdk.opensdk.downloadnew.adapter.PermissionRequester;
import com.bd.sdk.opensdk.downloadnew.adapter.PromptHandler;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadlib.DownloadFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadHelper {

    /**
     * Set only after initDownloader succeeds, so a failed setup is tried again on the next
     * getDownloader or init call.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Starts as the public Downloads directory and is replaced by the app's own external Downloads
     * directory when init can get one.
     */
    public static String downloadDir;
    private static Map<Integer, AppDownloadManager.DownloadEventCallback> listenerMap;
    private static Context appContext;

    static {
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    private DownloadHelper() {
    }

    public static DownloadFacade getDownloader() {
        // If init returns early or fails, the facade is still fetched with whatever getAppContext
        // returns.
        if (!initialized.get()) {
            init(AppContext.get());
        }

        return DownloadFacade.getInstance(getAppContext());
    }


    /**
     * 移除下载事件监听器
     *
     * @param id 监听器 id
     */
    public static void removeListener(int id) {
        if (listenerMap != null) {
            listenerMap.remove(Integer.valueOf(id));
        }
    }

    /**
     * 添加下载事件监听器
     *
     * @param id       监听器 id
     * @param callback 监听器
     */
    public static void addListener(int id, AppDownloadManager.DownloadEventCallback callback) {
        if (callback != null) {
            if (listenerMap == null) {
                // Wrapped with Collections.synchronizedMap so single put, remove and entry copy
                // calls are synchronized; created on first add.
                listenerMap = Collections.synchronizedMap(new HashMap<>());
            }

            listenerMap.put(id, callback);
        }
    }


    public static void init(Context context) {
        if (context == null) {
            context = AppContext.get();
        }

        if (context == null) {
            return;
        }

        appContext = context.getApplicationContext();
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception is swallowed and the earlier directory stays.
            downloadDir = getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch (Throwable throwable) {

        }

        // Double-checked on the class lock so concurrent callers configure the downloader once,
        // unless that attempt fails.
        if (!initialized.get()) {
            synchronized (DownloadHelper.class) {
                if (!initialized.get()) {
                    boolean success = initDownloader(appContext);
                    initialized.set(success);
                }

            }
        }
    }


    /**
     * 调用所有下载监听器
     *
     * @return 是否有监听器返回 false
     */
    public static boolean dispatchToListeners(String key, String label, SessionConfig config, Object extra) {
        // Result is true as soon as one non-null callback returns false and stays true. Example:
        // callbacks returning true, false, true give false, true, true, so the method returns
        // true.
        boolean result = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(label) && config != null) {
            Map<Integer, AppDownloadManager.DownloadEventCallback> map = getListenerMap();
            if (map != null) {
                // Iterates over a copy of the entries, so a callback may add or remove listeners
                // without a ConcurrentModificationException.
                Iterator<Map.Entry<Integer, AppDownloadManager.DownloadEventCallback>> iterator = new ArrayList<>(map.entrySet()).iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Integer, AppDownloadManager.DownloadEventCallback> entry = iterator.next();
                    int id = entry.getKey().intValue();
                    AppDownloadManager.DownloadEventCallback callback = entry.getValue();
                    if (callback != null) {
                        boolean handled = callback.onEvent(id, config, key, label, extra);
                        if (!result && handled) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    private static Context getAppContext() {
        return appContext == null ? AppContext.get() : appContext;
    }

    /**
     * Returns false when there is no context or configurator. Otherwise it wires the permission,
     * event, UI, network and settings adapters, an app info and a key built from the package name
     * into the configurator. It then initializes DownloadManager and asks the ad service to clean
     * expired entries.
     */
    private static boolean initDownloader(Context context) {
        if (context == null) {
            return false;
        } else {
            context = context.getApplicationContext();
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                packageName = "";
            }

            com.ss.android.a.a.DownloadConfigurator configurator = DownloadFacade.getInstance(context).getConfigurator();
            if (configurator == null) {
                return false;
            } else {
                com.ss.android.a.a.c.AppInfo info = (new com.ss.android.a.a.c.AppInfo.Builder()).setAppName(StringDecoder.decode("Vh5G")).setAppId(StringDecoder.decode("CFoQCmscUSlG")).setChannel(StringDecoder.decode("VgRMSg1cAQ==")).setVersion("1995").build();
                configurator.setPermissionChecker(new PermissionRequester(context)).setEventListener(new DownloadEventDispatcher(context)).setUiFactory(new PromptHandler(context)).setNetworkClient(new HttpRequester(context)).setSettingsProvider(new DownloadConfigProvider(context)).setAppInfo(info).setStringKey(packageName + StringDecoder.decode("SX4hIl0eUQ5HXxFDEQFG"));
                initAdSdk(context);
                DownloadFacade.getInstance(context).getAdService().cleanExpiredEntries(1);
                return true;
            }
        }
    }

    private static Map<Integer, AppDownloadManager.DownloadEventCallback> getListenerMap() {
        return listenerMap;
    }

    /**
     * Sets a RetryManager as the DownloadManager config's listener before initializing it.
     */
    private static void initAdSdk(Context context) {
        DownloadConfig downloadConfig = new DownloadConfig(context);
        downloadConfig.setListener(new RetryManager());
        DownloadManager.initialize(downloadConfig);
    }
}
