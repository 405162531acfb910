/*
 * Answers two questions about the active network: whether it is connected, and whether its subtype
 * is one of four slow cellular types. Both get the manager from getConnectivityManager, which
 * caches it in a static field, so later calls reuse it whatever context they pass. A missing
 * context, manager or network info, and any exception, is logged and reported as false.
 */
package com.ta.utdid2.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.landarix.feiji.StringDecoder;

public class NetworkUtils {
	
	// CDMA, 1xRTT, EDGE, GPRS
	private static final int[] SLOW_SUBTYPES = new int[] {
		TelephonyManager.NETWORK_TYPE_CDMA,
		TelephonyManager.NETWORK_TYPE_1xRTT,
		TelephonyManager.NETWORK_TYPE_EDGE,
		TelephonyManager.NETWORK_TYPE_GPRS
	};

	private static ConnectivityManager connectivityManager = null;
	
	public static ConnectivityManager getConnectivityManager(final Context context) {
		// A null context returns null even when a manager is already cached.
		if (context == null) {
			Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}
		
		// A null lookup result is not cached, so the lookup is retried on the next call.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
		}
		
		return connectivityManager;
	}
	
	/**
	 * 网络是否有效
	 * <br>WIFI ENABLE或NET ENABLE都被认为是有效
	 */
	public static boolean isNetworkConnected(final Context context) {
		boolean result = false;
		ConnectivityManager cm = getConnectivityManager(context);
		if (cm != null) {
			try {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					result = ni.isConnected();
				}
			} catch (Exception e) {
				Log.e(StringDecoder.decode(""), e.toString());
			}
		} else {
			Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		return result;
	}
	
	/**
	 * 移动网络的类型是否合法
	 * <br>合法列表{@link SLOW_SUBTYPES}
	 * <br>注意: 换句话说WIFI永远是非法的
	 */
	public static boolean isSlowNetwork(final Context context) {
		ConnectivityManager cm = getConnectivityManager(context);
		try {
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					int type = ni.getSubtype();
					if (Config.debug) {
						Log.d(StringDecoder.decode(""),
								new StringBuilder(StringDecoder.decode("")).append(type).append(StringDecoder.decode("")).append(ni.getSubtypeName()).toString());
					}
					// A subtype not in the list, such as one reported for Wi-Fi, falls through to
					// false.
					for (int n : SLOW_SUBTYPES) {
						if (n == type) {
							return true;
						}
					}
				} else {
					Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
				}
				// Reached both after an unmatched subtype and after logging missing network info.
				return false;
			} else {
				Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
				return false;
			}
		} catch (Exception e) {
			Log.e(StringDecoder.decode(""), e.toString());
			return false;
		}
	}
	
}
