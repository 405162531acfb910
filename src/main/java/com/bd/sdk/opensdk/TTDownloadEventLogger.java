/*
 * Receives each event payload through onEvent or onV3Event, and is asked shouldFilterOpenSdkLog as
 * a filter flag.
 */
package com.bd.sdk.opensdk;

import com.ss.android.event.payload.EventPayload;

/** Given by the host app (SdkConfig.setEventLogger) to receive the download library's events. */
public interface TTDownloadEventLogger {

    boolean shouldFilterOpenSdkLog();

    void onEvent(EventPayload payload);

    void onV3Event(EventPayload payload);
}
