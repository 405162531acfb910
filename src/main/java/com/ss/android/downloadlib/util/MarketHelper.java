/*
 * Supplies the app store package name, decoded anew on each call.
 */
package com.ss.android.downloadlib.util;

import com.landarix.feiji.StringDecoder;

public class MarketHelper {
    // The package of the device's app store (a hidden name).
    public static String getMarketPackage() {
        return StringDecoder.decode("");
    }
}
