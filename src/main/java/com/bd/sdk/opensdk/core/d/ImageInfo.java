/*
 * Plain holder of one ad image; getImageUrl and getUrl return the same field.
 * SessionConfig.isReady checks the first image's url, and imageJson writes its url, type and
 * width.
 */
package com.bd.sdk.opensdk.core.d;

/** An image of an ad: its url, image type and width. */
public class ImageInfo {
    private String url;
    private int imageType;
    private int width;

    public void setUrl(String url) { this.url = url; }

    public void setImageType(int imageType) { this.imageType = imageType; }

    public void setWidth(int width) { this.width = width; }

    public String getUrl() { return url; }

    public String getImageUrl() { return url; }

    public int getImageType() { return imageType; }

    public int getWidth() { return width; }
}
