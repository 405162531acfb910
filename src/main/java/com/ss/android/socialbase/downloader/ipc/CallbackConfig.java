/*
 * Single-method interface: checkAlive takes no arguments and returns one boolean.
 */
package com.ss.android.socialbase.downloader.ipc;

// Asked before a task runs; true stops it.
public interface CallbackConfig {
    boolean checkAlive();
}
