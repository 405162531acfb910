/*
 * Declares no members of its own, so it supplies only what the AppDownloadListener interface
 * itself provides.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.AppDownloadListener;

public class DefaultAppDownloadListener implements AppDownloadListener {
}
