/*
 * DeviceInfo gives static access to identity values: three fixed decoded strings, plus values read
 * from DeviceIds, AppUtils, SdkConfig and NetworkUtil. Nothing is cached, so each call reads its
 * source again.
 */
package com.bd.sdk.opensdk.device;

import android.content.Context;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.DeviceIds;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.landarix.feiji.StringDecoder;

public class DeviceInfo {
    public static String getPlatformTag() {
        return StringDecoder.decode("CFoQCmscUSlG");
    }

    /**
     * Returns the device id from DeviceIds, the same value EventReporter uses for cache stores.
     */
    public static String getAppId(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    public static String getChannelName() {
        return StringDecoder.decode("VhlCVQ==");
    }

    public static String getEndpointKey() {
        return StringDecoder.decode("VgRMSg1cAQ==");
    }

    public static String getSystemInfo() {
        return AppUtils.getVersionName();
    }

    /**
     * Reads the app key from the SdkConfig singleton.
     */
    public static String getConfig() {
        return SdkConfig.getInstance().getAppKey();
    }

    /**
     * Uses the AppContext application context, so no Context argument is needed.
     */
    public static String getDeviceInfo() {
        return NetworkUtil.getNetworkInfo(AppContext.getContext());
    }
}
