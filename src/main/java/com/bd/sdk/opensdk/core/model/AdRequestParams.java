/*
 * Adds a load type to the request parameters and inherits a fresh request id from RequestParams.
 */
package com.bd.sdk.opensdk.core.model;

/** Parameters of a reward video request: loadType 1 = load, 2 = preload. */
public class AdRequestParams extends RequestParams {
    public int loadType;
}
