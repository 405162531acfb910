/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.ss.android.socialbase.downloader.ipc;

public interface DownloadTaskHook {
}
