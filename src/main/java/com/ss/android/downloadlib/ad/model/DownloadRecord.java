/*
 * Holds one ad-linked download (ids, package, app name, log extra, file path and timestamp) and
 * turns it into a JSONObject and back so other code can persist it. toJson writes every field
 * under a decoded key and fromJson reads each field back under the same decoded key, so the two
 * methods must stay in step for a saved record to come back intact.
 */
package com.ss.android.downloadlib.ad.model;

import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadlib.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecord {
    public long adDownloadId;
    public long adId;
    public long extValue;
    public String packageName;
    public String filePath;
    public String appName;
    public String logExtra;
    /**
     * Set only by updateTimestamp or fromJson, so it stays 0 on a record built with the
     * seven-argument constructor.
     */
    public long timestamp;

    /**
     * Takes every field except timestamp, which stays 0 until updateTimestamp is called.
     */
    public DownloadRecord(long downloadId, long adId, long extValue, String packageName, String appName, String logExtra, String filePath) {
        this.adDownloadId = downloadId;
        this.adId = adId;
        this.extValue = extValue;
        this.packageName = packageName;
        this.appName = appName;
        this.logExtra = logExtra;
        this.filePath = filePath;
    }

    /**
     * Used by fromJson, which then fills the fields one by one.
     */
    public DownloadRecord() {
    }

    public static DownloadRecord fromJson(JSONObject obj) {
        // A null input gives null, not an empty record.
        if (obj == null) return null;
        try {
            DownloadRecord record = new DownloadRecord();
            // Long fields go through PackageUtils.optLong and string fields through
            // JSONObject.optString, which returns an empty string for a missing key.
            record.adDownloadId = PackageUtils.optLong(obj, StringDecoder.decode(""));
            record.adId = PackageUtils.optLong(obj, StringDecoder.decode(""));
            record.extValue = PackageUtils.optLong(obj, StringDecoder.decode(""));
            record.packageName = obj.optString(StringDecoder.decode(""));
            record.appName = obj.optString(StringDecoder.decode(""));
            record.logExtra = obj.optString(StringDecoder.decode(""));
            record.filePath = obj.optString(StringDecoder.decode(""));
            record.timestamp = PackageUtils.optLong(obj, StringDecoder.decode(""));
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新记录的时间戳为当前时间
     */
    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * A JSONException on any put is printed, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringDecoder.decode(""), adDownloadId);
            obj.put(StringDecoder.decode(""), adId);
            obj.put(StringDecoder.decode(""), extValue);
            obj.put(StringDecoder.decode(""), packageName);
            obj.put(StringDecoder.decode(""), appName);
            obj.put(StringDecoder.decode(""), logExtra);
            obj.put(StringDecoder.decode(""), filePath);
            obj.put(StringDecoder.decode(""), timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
