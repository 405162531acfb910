/*
 * Mutable model of one ad, filled field by field through setters and add methods and read by the
 * rest of the SDK through getters. toJson turns it back into JSON so it can be stored, as
 * SplashCacheManager does, and parsed again later. Its lists are created empty and never replaced,
 * so their getters never return null but expose the live lists. isReady decides whether the ad has
 * enough media to show: a video ad needs a video url, and any other ad needs a first image with a
 * url.
 */
package com.bd.sdk.opensdk.core.d;

import android.text.TextUtils;

import com.bd.sdk.opensdk.FilterWord;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One ad as the server gives it (parsed by ResponseParser.parseItem, written back by toJson). */
public class SessionConfig {
    private int interactionType;
    private String title;
    private String key;
    private String code;
    /**
     * Starts at -200 rather than 0, so an ad whose priority is never set writes -200 in toJson.
     */
    private int priority = -200;
    private boolean enabled;
    private ImageInfo icon;
    private final List<ImageInfo> images = new ArrayList<>();
    /**
     * Tags and labels have no add methods; they change only through the lists their getters
     * return, and toJson writes them as JSON arrays.
     */
    private final List<String> tags = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private String description;
    private String subtitle;
    private String remark;
    private String buttonText;
    private String logExtra;
    private int materialType;
    private AppInfo appInfo;
    private DeepLink deepLink;
    private final List<FilterWord> filters = new ArrayList<>();
    private int orientation;
    private long timestamp;
    private MediaInfo video;
    private Policy policy;
    /**
     * May be null; toJson writes it as a JSON object only when set.
     */
    private Map<String, Object> extras;
    private boolean visible;

    public void setInteractionType(int interactionType) { this.interactionType = interactionType; }

    public void setTitle(String title) { this.title = title; }

    public void setKey(String key) { this.key = key; }

    public void setCode(String code) { this.code = code; }

    public void setPriority(int priority) { this.priority = priority; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setIcon(ImageInfo icon) { this.icon = icon; }

    public void addImage(ImageInfo image) { images.add(image); }

    public void setDescription(String description) { this.description = description; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setButtonText(String buttonText) { this.buttonText = buttonText; }

    public void setLogExtra(String logExtra) { this.logExtra = logExtra; }

    public void setMaterialType(int materialType) { this.materialType = materialType; }

    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    public void setDeepLink(DeepLink deepLink) { this.deepLink = deepLink; }

    public void addFilter(FilterWord filter) { filters.add(filter); }

    public void setOrientation(int orientation) { this.orientation = orientation; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setVideo(MediaInfo video) { this.video = video; }

    public void setPolicy(Policy policy) { this.policy = policy; }

    public void setExtras(Map<String, Object> extras) { this.extras = extras; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public int getInteractionType() { return interactionType; }

    public String getTitle() { return title; }

    public String getKey() { return key; }

    public String getCode() { return code; }

    public int getPriority() { return priority; }

    public boolean isEnabled() { return enabled; }

    public ImageInfo getIcon() { return icon; }

    public List<ImageInfo> getImages() { return images; }

    public List<String> getTags() { return tags; }

    public List<String> getLabels() { return labels; }

    public String getDescription() { return description; }

    public String getSubtitle() { return subtitle; }

    public String getRemark() { return remark; }

    public String getButtonText() { return buttonText; }

    public String getLogExtra() { return logExtra; }

    public int getMaterialType() { return materialType; }

    public AppInfo getAppInfo() { return appInfo; }

    public DeepLink getDeepLink() { return deepLink; }

    public List<FilterWord> getFilters() { return filters; }

    public int getOrientation() { return orientation; }

    public long getTimestamp() { return timestamp; }

    public MediaInfo getVideoInfo() { return video; }

    public MediaInfo getVideo() { return video; }

    public boolean isVisible() { return visible; }

    /**
     * Null when no deep link is set; otherwise the deep link's web url, which may itself be null.
     */
    public String getPageUrl() { return deepLink == null ? null : deepLink.getWebUrl(); }

    /** An ad can be shown: a splash needs its first image, a video ad its video url. */
    public boolean isReady() {
        // A video, when present, decides on its own: an ad with a video but an empty url is not
        // ready even if it has images. Example: video url "" plus one image with a url gives
        // false.
        if (video != null) {
            return !TextUtils.isEmpty(video.getVideoUrl());
        }
        // Only the first image counts: if the first entry is null or has an empty url, the ad is
        // not ready even when later images have urls.
        return !images.isEmpty() && images.get(0) != null && !TextUtils.isEmpty(images.get(0).getUrl());
    }

    /**
     * Same result as toJson, a fresh object on every call.
     */
    public JSONObject getJson() {
        return toJson();
    }

    /** Writes the ad under the keys ResponseParser.parseItem reads, in the same order. */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Every put happens inside one try, so an exception stops writing at that key, and the
        // object returned holds only the keys written before it.
        try {
            obj.put(StringDecoder.decode(""), interactionType);
            // putOpt skips null values, so a missing string or object leaves its key out instead
            // of writing JSON null; put is used for primitives, which always have a value.
            obj.putOpt(StringDecoder.decode(""), title);
            obj.putOpt(StringDecoder.decode(""), key);
            obj.putOpt(StringDecoder.decode(""), code);
            obj.put(StringDecoder.decode(""), priority);
            // imageJson returns null for a missing icon, so putOpt drops the key.
            obj.putOpt(StringDecoder.decode(""), imageJson(icon));
            obj.put(StringDecoder.decode(""), enabled);
            JSONArray array = new JSONArray();
            for (ImageInfo image : images) {
                // A null image gives a null element in the array rather than being skipped.
                array.put(imageJson(image));
            }
            obj.put(StringDecoder.decode(""), array);
            // The lists are copied into new arrays at this moment, so later changes to them do not
            // reach this JSON.
            obj.put(StringDecoder.decode(""), new JSONArray(tags));
            obj.put(StringDecoder.decode(""), new JSONArray(labels));
            obj.putOpt(StringDecoder.decode(""), description);
            obj.putOpt(StringDecoder.decode(""), subtitle);
            obj.putOpt(StringDecoder.decode(""), remark);
            obj.putOpt(StringDecoder.decode(""), buttonText);
            obj.putOpt(StringDecoder.decode(""), logExtra);
            obj.put(StringDecoder.decode(""), materialType);
            // The nested objects for app info, deep link, video and policy are written only when
            // set; a missing one leaves its key out.
            if (appInfo != null) {
                JSONObject appInfoJson = new JSONObject();
                appInfoJson.putOpt(StringDecoder.decode(""), appInfo.getAppName());
                appInfoJson.putOpt(StringDecoder.decode(""), appInfo.getDownloadUrl());
                appInfoJson.putOpt(StringDecoder.decode(""), appInfo.getPackageName());
                appInfoJson.put(StringDecoder.decode(""), appInfo.getRating());
                appInfoJson.put(StringDecoder.decode(""), appInfo.getReviewCount());
                appInfoJson.put(StringDecoder.decode(""), appInfo.getLevel());
                obj.put(StringDecoder.decode(""), appInfoJson);
            }
            if (deepLink != null) {
                JSONObject deepLinkJson = new JSONObject();
                deepLinkJson.putOpt(StringDecoder.decode(""), deepLink.getWebUrl());
                deepLinkJson.putOpt(StringDecoder.decode(""), deepLink.getDeepLinkUrl());
                deepLinkJson.put(StringDecoder.decode(""), deepLink.getOrder());
                obj.put(StringDecoder.decode(""), deepLinkJson);
            }
            JSONArray words = new JSONArray();
            for (FilterWord w : filters) {
                words.put(w.toJson());
            }
            obj.put(StringDecoder.decode(""), words);
            obj.put(StringDecoder.decode(""), orientation);
            obj.put(StringDecoder.decode(""), timestamp);
            if (video != null) {
                JSONObject videoJson = new JSONObject();
                videoJson.put(StringDecoder.decode(""), video.getLevel());
                videoJson.put(StringDecoder.decode(""), video.getQuality());
                videoJson.putOpt(StringDecoder.decode(""), video.getTitle());
                videoJson.put(StringDecoder.decode(""), video.getDuration());
                // JSONObject rejects NaN, so a NaN ratio is written as 0; otherwise the put would
                // throw and cut the object short. Example: ratio NaN writes 0, and ratio 1.5
                // writes 1.5.
                videoJson.put(StringDecoder.decode(""), Double.isNaN(video.getRatio()) ? 0 : video.getRatio());
                videoJson.putOpt(StringDecoder.decode(""), video.getUrl());
                videoJson.putOpt(StringDecoder.decode(""), video.getThumbnail());
                videoJson.putOpt(StringDecoder.decode(""), video.getAuthor());
                obj.put(StringDecoder.decode(""), videoJson);
            }
            if (policy != null) {
                JSONObject policyJson = new JSONObject();
                policyJson.put(StringDecoder.decode(""), policy.getFlag());
                policyJson.put(StringDecoder.decode(""), policy.getDelay());
                policyJson.put(StringDecoder.decode(""), policy.getCount());
                obj.put(StringDecoder.decode(""), policyJson);
            }
            if (extras != null) {
                // new JSONObject(Map) copies the entries now, so later changes to extras are not
                // reflected.
                obj.put(StringDecoder.decode(""), new JSONObject(extras));
            }
        } catch (Exception ignored) {
        }
        // Returned even after a failure, so callers always get an object, possibly a partial one.
        return obj;
    }

    /**
     * Null input gives null, which callers pass to putOpt (key dropped) or to JSONArray.put (null
     * element). Otherwise the url, type and width go into a new object, with the url left out when
     * null.
     */
    private static JSONObject imageJson(ImageInfo image) throws Exception {
        if (image == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.putOpt(StringDecoder.decode(""), image.getUrl());
        json.put(StringDecoder.decode(""), image.getImageType());
        json.put(StringDecoder.decode(""), image.getWidth());
        return json;
    }
}
