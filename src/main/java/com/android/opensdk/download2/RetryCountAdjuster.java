package com.android.opensdk.download2;

import com.android.opensdk.download.service.ErrorHandler;
import com.ss.android.socialbase.downloader.network.NetworkQuality;

public class RetryCountAdjuster implements ErrorHandler {
    @Override
    public int adjustRetryCount(int retryLimit, NetworkQuality error) {
        if (error.ordinal() <= NetworkQuality.POOR.ordinal()) {
            retryLimit = 1;

        } else if (error == NetworkQuality.MODERATE) {
            retryLimit--;

        }
        return retryLimit;
    }
}
