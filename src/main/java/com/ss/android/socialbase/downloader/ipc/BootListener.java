/*
 * Two no-argument notifications, onInit and onReady, each returning nothing.
 */
package com.ss.android.socialbase.downloader.ipc;

public interface BootListener {
    void onInit();

    void onReady();
}
