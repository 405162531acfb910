/*
 * Reads device identifiers, returning a fallback value instead of throwing when one is
 * unavailable.
 */
package com.ta.utdid2.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class PhoneInfoUtils {

	/**
	 * IMEI，不可用时为随机ID
	 */
	public static String getImei(Context context) {
		return DeviceInfo.getDeviceId(context);
	}

	/**
	 * WIFI的MAC地址，不可用时为""
	 */
	public static String getMac(Context context) {
		String mac = null;
		try {
			// Any exception here, such as from a null WifiManager, is swallowed and mac stays
			// null.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		return mac == null ? "" : mac;
	}
}
