/*
 * An empty marker interface with no methods to implement.
 */
package com.ss.android.download.api;

public interface AppDownloadListener {
}
