package com.ta.utdid2.device;

import android.content.Context;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.StringUtils;

/**
 * Gives access to the device token (UTDID) of this device.
 * */
public class UTDevice {
	/**
	 * Returns the device token of the cached device info.
	 * @param context
	 * the context used to read the device info
	 * @return the device token, or a fixed fallback value when none is available
	 * */
	public static String getUtdid(Context context) {
		DeviceInfo deviceInfo = DeviceInfoManager.getDeviceInfo(context);
		if (deviceInfo != null && !StringUtils.isEmpty(deviceInfo.getUtdid())) {
			return deviceInfo.getUtdid();
		}
		return StringDecoder.decode("");
	}

	public static String getUtdidForUpdate(Context context) {
		UtdidProvider provider = UtdidProvider.getInstance(context);
		String utdid = provider.getUtdid();
		if (utdid == null || StringUtils.isEmpty(utdid)) {
			utdid = StringDecoder.decode("");
		}
		return utdid;
	}
}
