/*
 * Receives a percent progress value for a key and its url.
 */
package com.bd.sdk.opensdk.download;

public interface ProgressListener {
    void onProgress(String key, String url, int percent);
}
