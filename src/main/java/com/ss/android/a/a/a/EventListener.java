/*
 * A single-method callback that receives an EventPayload. The configurator registers it with
 * DownloadConfigManager.
 */
package com.ss.android.a.a.a;

import com.ss.android.event.payload.EventPayload;

public interface EventListener {
    void onEvent(EventPayload payload);
}
