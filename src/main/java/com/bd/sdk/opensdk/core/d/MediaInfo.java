/*
 * Plain holder of an ad's video details, filled by setters and written back by
 * SessionConfig.toJson. Two getters are aliases: getVideoUrl returns url and getLandingUrl returns
 * author.
 */
package com.bd.sdk.opensdk.core.d;

/** Video of an ad. */
public class MediaInfo {
    private int level;
    private int quality;
    private String title;
    private long duration;
    /**
     * SessionConfig.toJson writes a NaN ratio as 0.
     */
    private double ratio;
    private String url;
    private String thumbnail;
    private String author;

    public void setLevel(int level) { this.level = level; }

    public void setQuality(int quality) { this.quality = quality; }

    public void setTitle(String title) { this.title = title; }

    public void setDuration(long duration) { this.duration = duration; }

    public void setRatio(double ratio) { this.ratio = ratio; }

    public void setUrl(String url) { this.url = url; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public void setAuthor(String author) { this.author = author; }

    public int getLevel() { return level; }

    public int getQuality() { return quality; }

    public String getTitle() { return title; }

    public long getDuration() { return duration; }

    public double getRatio() { return ratio; }

    public String getUrl() { return url; }

    public String getThumbnail() { return thumbnail; }

    public String getAuthor() { return author; }

    /**
     * SessionConfig.isReady uses this: an empty url makes a video ad not ready.
     */
    public String getVideoUrl() { return url; }

    public String getLandingUrl() { return author; }
}
