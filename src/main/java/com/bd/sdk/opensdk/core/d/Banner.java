package com.bd.sdk.opensdk.core.d;

/** Deep link of an ad: fallback image/page and the link that opens the app. */
public class Banner {
    private String image;
    private String link;
    private int order;

    public void setImage(String image) { this.image = image; }

    public void setLink(String link) { this.link = link; }

    public void setOrder(int order) { this.order = order; }

    public String getImage() { return image; }

    public String getLink() { return link; }

    public int getOrder() { return order; }

    public String getDeepLinkUrl() { return link; }
}
