/*
 * A process-wide singleton that counts nested start and stop calls, so one measurement spans from
 * the first startSampling to the last matching stopSampling.
 */
package com.ss.android.socialbase.downloader.network;

import android.net.TrafficStats;
import android.os.SystemClock;

// Measures the bytes received between startSampling and stopSampling and hands the rate to NetworkQualityMonitor.
public class BandwidthSampler {
    private static final BandwidthSampler INSTANCE = new BandwidthSampler();
    private int samplers;
    private long startBytes;
    private long startTime;

    public static BandwidthSampler getInstance() {
        return INSTANCE;
    }

    public synchronized void startSampling() {
        // Only the first of overlapping samplers records the starting byte count and time.
        if (samplers++ == 0) {
            startBytes = TrafficStats.getTotalRxBytes();
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stopSampling() {
        // An unmatched stop is ignored, and inner stops only decrement the counter.
        if (samplers == 0 || --samplers > 0) {
            return;
        }
        long bytes = TrafficStats.getTotalRxBytes() - startBytes;
        long ms = SystemClock.elapsedRealtime() - startTime;
        // TrafficStats returns a negative value when unsupported, so such a start is discarded.
        // For example, 250000 bytes in 1000 ms gives 2000 bits per ms, which is kilobits per
        // second.
        if (startBytes >= 0 && bytes > 0 && ms > 0) {
            NetworkQualityMonitor.getInstance().addSample(bytes * 8.0 / ms);
        }
    }
}
