/*
 * Turns an ad's SessionConfig, or a bare url and name, into the download library's model, event
 * and controller objects. Both model builders use the download url as the key. The ad builder also
 * packs a DownloadInfo JSON into extra, so events can give back the tag and session.
 */
package com.bd.sdk.opensdk.downloadnew.controller.builder;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.AppInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.controller.model.DownloadInfo;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.download.api.info.ReportRequest;
import com.ss.android.downloadad.a.a.AdDownloadModel;

/**
 * Builds what the download library takes for an ad's app (model, event config, controller config) or a plain url.
 * The model's key is its download url: the controllers address the library's task by that url.
 */
public class DownloadBuilderFactory {

    public static AdDownloadModel.Builder createModelBuilder(String tag, SessionConfig config) {
        AppInfo app = config.getAppInfo();
        AdDownloadModel.Builder builder = new AdDownloadModel.Builder().setKey(app.getDownloadUrl()).setDownloadUrl(app.getDownloadUrl())
                .setName(app.getAppName()).setPackageName(app.getPackageName()).setLogExtra(config.getLogExtra())
                .setExtra(new DownloadInfo(tag, config).toJson());
        // An ad id that is not numeric leaves the ad id unset instead of failing the build.
        try {
            builder.setAdId(Long.parseLong(config.getKey()));
        } catch (NumberFormatException ignore) {
        }
        // Icon and deep link are optional; each is set only when the config has one.
        if (config.getIcon() != null) {
            builder.setIconUrl(config.getIcon().getUrl());
        }
        if (config.getDeepLink() != null) {
            // The deep-link request pairs the deep-link url with the config's page url and title.
            builder.setDeepLink(new ReportRequest(config.getDeepLink().getDeepLinkUrl(), config.getPageUrl(), config.getTitle()));
        }
        return builder;
    }

    public static AdDownloadModel.Builder createModelBuilder(String url, String name) {
        return new AdDownloadModel.Builder().setKey(url).setDownloadUrl(url).setName(name);
    }

    /**
     * Attaches the config object itself, not a JSON copy of it.
     */
    public static AdEvent createEventConfigBuilder(SessionConfig config) {
        return new AdEvent().setExtraObject(config);
    }

    /** The install prompt is queued for the SDK's install-on-exit prompt (DownloadFactory.tryExitInstall) when that is on. */
    public static AdConfig createControllerBuilder(SessionConfig config, String tag) {
        return new AdConfig().setShowPrompt(AppContext.getInstallState().isExitInstallEnabled());
    }
}
