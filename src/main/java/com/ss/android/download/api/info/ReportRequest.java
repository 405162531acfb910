/*
 * Plain holder for an ad report. It carries an ad id, an extra numeric value and a log extra, plus
 * an open URL with a web URL and a title.
 */
package com.ss.android.download.api.info;

public class ReportRequest {
    private long adId;
    private long extValue;
    private String logExtra;
    private String openUrl;
    private String webUrl;
    private String webTitle;

    public ReportRequest() {
    }

    /**
     * AdDownloadModel.fromJson uses this constructor with empty web URL and title. adId and
     * extValue stay 0 and logExtra stays null until their setters are called.
     */
    public ReportRequest(String openUrl, String webUrl, String webTitle) {
        this.openUrl = openUrl;
        this.webUrl = webUrl;
        this.webTitle = webTitle;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public long getExtValue() {
        return extValue;
    }

    public void setExtValue(long extValue) {
        this.extValue = extValue;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * webUrl and webTitle have no setters, so only the three-argument constructor fills them.
     */
    public String getWebUrl() {
        return webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }
}
