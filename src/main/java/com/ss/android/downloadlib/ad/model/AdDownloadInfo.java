/*
 * Holds an ad id, a log extra string, an ad flag and an extra long value. The nested Builder fills
 * them, and plain getters read them.
 */
package com.ss.android.downloadlib.ad.model;

public class AdDownloadInfo {
    private long adId;
    private String logExtra;
    private boolean isAd;
    private long extValue;

    public long getAdId() {
        return adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public boolean isAd() {
        return isAd;
    }

    public long getExtValue() {
        return extValue;
    }

    /**
     * Writes straight into one instance. Fields never set keep 0, null or false.
     */
    public static class Builder {
        private final AdDownloadInfo info = new AdDownloadInfo();

        public Builder setAdId(long adId) {
            info.adId = adId;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            info.logExtra = logExtra;
            return this;
        }

        public Builder setIsAd(boolean isAd) {
            info.isAd = isAd;
            return this;
        }

        public Builder setExtValue(long extValue) {
            info.extValue = extValue;
            return this;
        }

        /**
         * Returns the instance it has been filling, so a second build, or a setter called after
         * build, changes the object already handed out.
         */
        public AdDownloadInfo build() {
            return info;
        }
    }
}
