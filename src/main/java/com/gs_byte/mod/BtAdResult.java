/*
 * The six outcome values the host's listener receives for an ad.
 */
package com.gs_byte.mod;

/** The host's ad result type, handed to {@code AdResultListener.onResult}. */
public enum BtAdResult {
    SHOW,
    CLICK,
    ERROR,
    DOWNLOAD_FAILED,
    DOWNLOAD_FINISHED,
    INSTALLED
}
