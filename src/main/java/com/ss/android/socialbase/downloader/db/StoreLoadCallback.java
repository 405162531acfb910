/*
 * Has one method, onLoaded, which takes no arguments and returns nothing.
 */
package com.ss.android.socialbase.downloader.db;

// Told once the store has loaded its records.
public interface StoreLoadCallback {
    void onLoaded();
}
