/*
 * Names the store's load stages; declared order gives ordinals NONE 0, INIT 1, READY 2.
 */
package com.ss.android.socialbase.downloader.constants;

// The store's load state: INIT when loading starts, READY once the records are loaded.
public enum BootState {
    NONE, INIT, READY
}
