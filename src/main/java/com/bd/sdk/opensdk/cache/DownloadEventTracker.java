/*
 * Singleton that forwards one download-ad action of an ad to EventReporter, under the tag
 * download_ad, with the SDK's context.
 */
package com.bd.sdk.opensdk.cache;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;

/** Reports a download-ad event (an app opened by deep link, ...) of an ad to the event queue. */
public class DownloadEventTracker {
    private static final DownloadEventTracker INSTANCE = new DownloadEventTracker();

    public static DownloadEventTracker getInstance() {
        return INSTANCE;
    }

    public void track(SessionConfig config, String action) {
        // Without ad data, nothing is reported.
        if (config == null) {
            return;
        }
        EventReporter.reportDownload(AppContext.getContext(), config, "download_ad", action);
    }
}
