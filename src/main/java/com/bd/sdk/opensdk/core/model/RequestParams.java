/*
 * Request parameters kept in public fields. Every instance, including subclasses such as
 * AdRequestParams, gets a fresh id from AppUtils.generateUuid when it is built.
 */
package com.bd.sdk.opensdk.core.model;

import com.bd.sdk.opensdk.util.AppUtils;

/** Parameters of one ad request; each request gets its own id. */
public class RequestParams {
    public String requestId;

    public RequestParams() {
        requestId = AppUtils.generateUuid();
    }
}
