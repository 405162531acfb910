package com.android.opensdk.download2;

import com.android.opensdk.download.service.ErrorHandler;

public class RetryCountAdjuster implements ErrorHandler {
    @Override
    public int adjustRetryCount(int retryLimit, com.ss.android.socialbase.downloader.g.h error) {
        if (error.ordinal() <= com.ss.android.socialbase.downloader.g.h.b.ordinal()) {
            retryLimit = 1;

        } else if (error == com.ss.android.socialbase.downloader.g.h.c) {
            retryLimit--;

        }
        return retryLimit;
    }
}
