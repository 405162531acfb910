package com.bd.sdk.opensdk.core.model;

import java.util.UUID;

/** Parameters of one ad request; each request gets its own id. */
public class RequestParams {
    public String requestId;

    public RequestParams() {
        requestId = UUID.randomUUID().toString();
    }
}
