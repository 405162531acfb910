/*
 * Looks up one cached ad model by id in SharedPreferences and rebuilds it from its JSON. Any
 * failure returns null.
 */
package com.ss.android.downloadlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

import org.json.JSONObject;

/**
 * Reads the ad models that AdCacheManager keeps in its SharedPreferences.
 */
public class AdModelStore {
    public static AdModel getAdModel(long adId) {
        Context context = DownloadConfigManager.getContext();
        // Ids of zero or below are never looked up.
        if (context == null || adId <= 0) {
            return null;
        }
        try {
            // Each model is stored under its id written as a decimal string.
            String json = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE).getString(String.valueOf(adId), "");
            // An empty or missing entry gives null; malformed JSON is caught below and also gives
            // null.
            return TextUtils.isEmpty(json) ? null : AdModel.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
