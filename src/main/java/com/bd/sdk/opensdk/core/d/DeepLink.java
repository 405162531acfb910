/*
 * Plain holder of an ad's deep link, fallback web url and order. SessionConfig.getPageUrl returns
 * its web url, and SessionConfig.toJson writes all three fields.
 */
package com.bd.sdk.opensdk.core.d;

/** Deep link of an ad: fallback image/page and the link that opens the app. */
public class DeepLink {
    private String webUrl;
    private String deepLinkUrl;
    private int order;

    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }

    public void setDeepLinkUrl(String deepLinkUrl) { this.deepLinkUrl = deepLinkUrl; }

    public void setOrder(int order) { this.order = order; }

    public String getWebUrl() { return webUrl; }

    public int getOrder() { return order; }

    public String getDeepLinkUrl() { return deepLinkUrl; }
}
