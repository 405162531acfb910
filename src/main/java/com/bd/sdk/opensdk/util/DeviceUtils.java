/*
 * Builds the device JSON object from the fingerprint library and adds the network type.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;

import com.ss.sys.ces.device.DeviceInfo;

import org.json.JSONObject;

/** Device facts sent with ad requests and events: the device fingerprint of com.ss.sys.ces plus network type. */
public class DeviceUtils {

    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject info = null;
        try {
            // Any Throwable, or a null result from DeviceInfo, falls back to an empty object, so
            // callers always get a JSON object.
            info = DeviceInfo.getDeviceInfoJson(context);
        } catch (Throwable ignored) {
        }
        if (info == null) {
            info = new JSONObject();
        }
        try {
            // network is added in every case and overwrites any network key that DeviceInfo set.
            info.put("network", NetworkUtil.getNetworkType(context));
        } catch (Exception ignored) {
        }
        return info;
    }
}
