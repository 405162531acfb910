/*
 * Plain field holder; nothing is checked or given a default beyond Java's null and 0.
 */
package com.bd.sdk.opensdk.core.video.model;

/** What to play: url, a tag of the ad, and the source type (1 = url). */
public class PlayEvent {
    public String url;
    public String tag;
    public int type;
}
