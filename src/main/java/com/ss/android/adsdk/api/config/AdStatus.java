/*
 * A single boolean query, isEnabled, for implementers to answer.
 */
package com.ss.android.adsdk.api.config;

public interface AdStatus {
    boolean isEnabled();
}
