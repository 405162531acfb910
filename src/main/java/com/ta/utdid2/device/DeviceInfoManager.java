package com.ta.utdid2.device;

import android.content.Context;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.PhoneInfoUtils;
import com.ta.utdid2.common.util.StringUtils;

import java.util.zip.Adler32;

/**
 * Manager for the basic info
 * */
public class DeviceInfoManager {
	static String signingKey = StringDecoder.decode("");
	static final Object lock = new Object();
	private static DeviceInfo cachedInfo;

	static long computeChecksum(DeviceInfo deviceInfo) {
		long checksum = 0L;
		if (null != deviceInfo) {
			String rawInfo = String.format(StringDecoder.decode(""), deviceInfo.getUtdid(), deviceInfo.getDeviceId(), deviceInfo.getTimestamp(), deviceInfo.getMac(),
					deviceInfo.getImei());
			if (!StringUtils.isEmpty(rawInfo)) {
				Adler32 adler = new Adler32();
				adler.reset();
				adler.update(rawInfo.getBytes());
				checksum = adler.getValue();
			}
		}
		return checksum;
	}

	/**
	 * 
	 * @param context
	 * @return DeviceInfo which Include: utdId.timeStamp.mac.imei.checksum
	 */
	private static DeviceInfo createDeviceInfo(Context context) {
		DeviceInfo deviceInfo = null;
		if (null != context) {
			synchronized (lock) {
				UtdidProvider provider = UtdidProvider.getInstance(context);
				String utdid = provider.getValue();
				if (!StringUtils.isEmpty(utdid)) {
					if (utdid.endsWith("\n")) {
						utdid = utdid.substring(0, utdid.length() - 1);
					}
					deviceInfo = new DeviceInfo();
					long timestamp = System.currentTimeMillis();
					String imei = PhoneInfoUtils.getImei(context);
					String mac = PhoneInfoUtils.getMac(context);
					deviceInfo.setImei(imei);
					deviceInfo.setDeviceId(imei);
					deviceInfo.setTimestamp(timestamp);
					deviceInfo.setMac(mac);
					deviceInfo.setUtdid(utdid);
					deviceInfo.setChecksum(computeChecksum(deviceInfo));
				} else
					return null;
			}
		}
		return deviceInfo;
	}

	/**
	 * 
	 * @param context
	 * @return The DeviceInfo cache
	 */
	public synchronized static DeviceInfo getDeviceInfo(Context context) {
		if (cachedInfo != null)
			return cachedInfo;
		if (context != null) {
			cachedInfo = createDeviceInfo(context);
			return cachedInfo;
		}
		return null;
	}
}
