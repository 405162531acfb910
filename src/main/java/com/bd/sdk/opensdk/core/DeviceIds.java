/*
 * Returns the utdid from UTDevice for the given context, or null when the context is null or the
 * library call throws anything.
 */
package com.bd.sdk.opensdk.core;

import android.content.Context;

import com.ta.utdid2.device.UTDevice;

/** The device id the SDK reports with: the utdid of com.ta.utdid2. */
public class DeviceIds {
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return UTDevice.getUtdid(context);
        } catch (Throwable e) {
            return null;
        }
    }
}
