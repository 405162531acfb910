/*
 * Each setter hands its argument straight to the matching static setter of DownloadConfigManager
 * and returns this, so calls chain. The state lives in DownloadConfigManager, not in this object,
 * so every configurator instance writes the same shared settings and the last call for a setting
 * wins.
 */
package com.ss.android.a.a;

import com.ss.android.a.a.a.EventListener;
import com.ss.android.a.a.a.NetworkClient;
import com.ss.android.a.a.a.SettingsProvider;
import com.ss.android.a.a.c.AppInfo;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.DownloadUiFactory;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

/**
 * Fluent configurator the host gets from DownloadFacade.getConfigurator(); each call fills
 * DownloadConfigManager.
 */
public class DownloadConfigurator {
    public DownloadConfigurator setPermissionChecker(DownloadPermissionChecker checker) {
        // The argument is passed on as is, with no null check here.
        DownloadConfigManager.setPermissionChecker(checker);
        return this;
    }

    public DownloadConfigurator setEventListener(EventListener listener) {
        DownloadConfigManager.setEventListener(listener);
        return this;
    }

    public DownloadConfigurator setUiFactory(DownloadUiFactory factory) {
        DownloadConfigManager.setUiFactory(factory);
        return this;
    }

    public DownloadConfigurator setNetworkClient(NetworkClient client) {
        DownloadConfigManager.setNetworkClient(client);
        return this;
    }

    public DownloadConfigurator setSettingsProvider(SettingsProvider provider) {
        DownloadConfigManager.setSettingsProvider(provider);
        return this;
    }

    public DownloadConfigurator setAppInfo(AppInfo info) {
        DownloadConfigManager.setAppInfo(info);
        return this;
    }

    public DownloadConfigurator setStringKey(String key) {
        // The key is handed over untouched, and no other setter here reads or changes it.
        DownloadConfigManager.setStringKey(key);
        return this;
    }
}
