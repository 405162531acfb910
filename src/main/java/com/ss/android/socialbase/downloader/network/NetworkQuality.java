package com.ss.android.socialbase.downloader.network;

/**
 * Bandwidth classes from worst to best, with UNKNOWN before any sample exists.
 */
public enum NetworkQuality {
    UNKNOWN, POOR, MODERATE, GOOD, EXCELLENT
}
