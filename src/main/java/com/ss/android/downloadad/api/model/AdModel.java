/*
 * Persistable snapshot of an ad download. It is built from a DownloadModel with state 1 and the
 * current time, or restored by fromJson, and toJson writes it back with the same key names.
 * getEventExtra hands out an independent copy of extra, so event code can add fields without
 * touching the stored object.
 */
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.model.DownloadModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AdModel {
    private long adId;
    private long extValue;
    private String logExtra;
    private String packageName;
    private String downloadUrl;
    private boolean isAd;
    private int versionCode;
    private String versionName;
    private int state;
    private long timestamp;
    private JSONObject extra;

    public AdModel() {
    }

    /**
     * state starts at 1 and timestamp is the wall-clock time at construction. model must be
     * non-null, since every field is read from it.
     */
    public AdModel(DownloadModel model) {
        adId = model.getId();
        extValue = model.getExtraValue();
        logExtra = model.getLogExtra();
        packageName = model.getPackageName();
        downloadUrl = model.getDownloadUrl();
        isAd = model.isAd();
        versionCode = model.getVersionCode();
        versionName = model.getVersionName();
        extra = model.getExtra();
        state = 1;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Missing keys take org.json defaults: 0 for numbers, false for isAd, an empty string for
     * strings and null for extra.
     */
    public static AdModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdModel ad = new AdModel();
        ad.adId = json.optLong("adId");
        ad.extValue = json.optLong("extValue");
        ad.logExtra = json.optString("logExtra");
        ad.packageName = json.optString("packageName");
        ad.downloadUrl = json.optString("downloadUrl");
        ad.isAd = json.optBoolean("isAd");
        ad.versionCode = json.optInt("versionCode");
        ad.versionName = json.optString("versionName");
        ad.state = json.optInt("state");
        ad.timestamp = json.optLong("timestamp");
        ad.extra = json.optJSONObject("extra");
        return ad;
    }

    /**
     * putOpt skips a null extra, and fromJson reads that back as null. A null string field is not
     * stored by put, so it comes back from fromJson as an empty string: a null logExtra
     * round-trips to "".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adId", adId).put("extValue", extValue).put("logExtra", logExtra)
                    .put("packageName", packageName).put("downloadUrl", downloadUrl).put("isAd", isAd)
                    .put("versionCode", versionCode).put("versionName", versionName).put("state", state)
                    .put("timestamp", timestamp).putOpt("extra", extra);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned rather than null.
            e.printStackTrace();
        }
        return json;
    }

    // A copy of the model's extra, for callers that add their own fields to it.
    public static JSONObject getEventExtra(AdModel ad) {
        // Round-trips through text so the result shares no nested objects with ad.extra. A null
        // extra or a parse failure yields a new empty object. ad itself must be non-null.
        try {
            return ad.extra == null ? new JSONObject() : new JSONObject(ad.extra.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAd() {
        return isAd;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
