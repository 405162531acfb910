package com.ss.android.a.a.a;

import com.ss.android.event.payload.EventPayload;

public interface e {
    void onEvent(EventPayload payload);
}
