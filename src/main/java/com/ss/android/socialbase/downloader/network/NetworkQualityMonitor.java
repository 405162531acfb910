/*
 * A singleton that holds the latest rate reported by BandwidthSampler, in kilobits per second, and
 * maps it to a NetworkQuality.
 */
package com.ss.android.socialbase.downloader.network;

// Classifies the last measured download bandwidth.
public class NetworkQualityMonitor {
    private static final NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();
    /**
     * -1 means no sample yet. The field is volatile because samples and reads come from different
     * threads.
     */
    private volatile double lastKbps = -1;

    public static NetworkQualityMonitor getInstance() {
        return INSTANCE;
    }

    void addSample(double kbps) {
        lastKbps = kbps;
    }

    public NetworkQuality getCurrentQuality() {
        double kbps = lastKbps;
        // The checks run in ascending order, so 400 kbps passes the 150 check and stops at 550,
        // giving MODERATE.
        if (kbps < 0) {
            return NetworkQuality.UNKNOWN;
        } else if (kbps < 150) {
            return NetworkQuality.POOR;
        } else if (kbps < 550) {
            return NetworkQuality.MODERATE;
        } else if (kbps < 2000) {
            return NetworkQuality.GOOD;
        }
        return NetworkQuality.EXCELLENT;
    }
}
