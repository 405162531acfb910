package com.ss.android.a.a;

import com.ss.android.a.a.a.e;
import com.ss.android.a.a.a.f;
import com.ss.android.a.a.a.h;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.DownloadUiFactory;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

/**
 * Fluent configurator the host gets from DownloadFacade.getConfigurator(); each call fills
 * DownloadConfigManager.
 */
public class a_2 {
    public a_2 setPermissionChecker(DownloadPermissionChecker checker) {
        DownloadConfigManager.setPermissionChecker(checker);
        return this;
    }

    public a_2 setEventListener(e listener) {
        DownloadConfigManager.setEventListener(listener);
        return this;
    }

    public a_2 setUiFactory(DownloadUiFactory factory) {
        DownloadConfigManager.setUiFactory(factory);
        return this;
    }

    public a_2 setNetworkClient(f client) {
        DownloadConfigManager.setNetworkClient(client);
        return this;
    }

    public a_2 setSettingsProvider(h provider) {
        DownloadConfigManager.setSettingsProvider(provider);
        return this;
    }

    public a_2 setAppInfo(com.ss.android.a.a.c.a info) {
        DownloadConfigManager.setAdConfig(info);
        return this;
    }

    public a_2 setStringKey(String key) {
        DownloadConfigManager.setStringKey(key);
        return this;
    }
}
