/*
 * Maps the active connection to one small int code and derives a WiFi check and a text label from
 * that code. A null context, a missing service, no connected network or any thrown error gives 0.
 * Mobile subtypes not listed in the switch, and connection types that are neither WiFi nor mobile,
 * give 1. isWebUrl is a separate prefix check.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network type codes: 0 none, 1 mobile (unknown), 2 2G, 3 3G, 4 WiFi, 5 4G. */
public class NetworkUtil {

    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and a null active network both lead to the 0 result below.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 4;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Example: an LTE subtype gives 5 and EDGE gives 2, while HSPA is not listed and
                // falls to the default 1.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    default:
                        return 1;
                }
            }
            return 1;
        } catch (Throwable e) {
            // Catching Throwable also covers the SecurityException raised without the
            // network-state permission, which is reported as no network.
            return 0;
        }
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == 4;
    }

    public static String getNetworkInfo(Context context) {
        switch (getNetworkType(context)) {
            case 0: return "none";
            case 2: return "2g";
            case 3: return "3g";
            case 4: return "wifi";
            case 5: return "4g";
            // Code 1 and any other unexpected code both read as "mobile".
            default: return "mobile";
        }
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
