/*
 * Plain holder of a download ad's app details. Rating and review count start at 4 and 6870 when
 * never set, and level starts at 0. getRequestId always returns null, as no request id is stored.
 */
package com.bd.sdk.opensdk.core.d;

/** App info of a download ad: name, download url, package, rating and review count. */
public class AppInfo {
    private String appName;
    private String downloadUrl;
    private String packageName;
    /**
     * These defaults are what SessionConfig.toJson writes unless setRating or setReviewCount
     * replaced them.
     */
    private int rating = 4;
    private int reviewCount = 6870;
    private int level;

    public void setAppName(String appName) { this.appName = appName; }

    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public void setRating(int rating) { this.rating = rating; }

    public void setReviewCount(int reviewCount) { this.reviewCount = reviewCount; }

    public void setLevel(int level) { this.level = level; }

    public int getLevel() { return level; }

    public String getAppName() { return appName; }

    public String getDownloadUrl() { return downloadUrl; }

    public String getPackageName() { return packageName; }

    public String getRequestId() { return null; }

    public int getRating() { return rating; }

    public int getReviewCount() { return reviewCount; }
}
