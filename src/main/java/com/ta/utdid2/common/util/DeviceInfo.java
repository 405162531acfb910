/*
 * Supplies device and subscriber identifiers from the telephony service, and substitutes a newly
 * generated random ID when a lookup gives an empty result. Both getters handle a null context, a
 * null service and any exception the same way: they leave the value null and fall through to a new
 * random ID.
 */
package com.ta.utdid2.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.landarix.feiji.StringDecoder;

import java.util.Random;

public class DeviceInfo {
	
	/**
	 * 获取设备的deviceId
	 * <br /> 它要求设备具体通话功能
	 * <br /> 如果deviceId不可用，则生成一个随机ID做为它的替代品
	 */
	public static String getDeviceId(final Context context) {
		String deviceId = null;

		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
				if (tm != null)
					deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
		}

		// Reached for null or empty results, including after a swallowed exception.
		if (StringUtils.isEmpty(deviceId)) {
			// 如果deviceId不可用，则生成一个随机ID做为它的替代品
			deviceId = generateRandomId();
		}

		return deviceId;
	}

	/**
	 * 获取SIM卡的IMSI
	 * @return IMSI
	 */
	public static String getSubscriberId(final Context context) {
		String subscriberId = null;

		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
				if (tm != null)
					subscriberId = tm.getSubscriberId();
			}
		} catch (Exception e) {
		}

		if (StringUtils.isEmpty(subscriberId)) {
			// 如果IMSI码不可用，则生成一个随机ID做为它的替代品
			subscriberId = generateRandomId();
		}
		
		return subscriberId;
	}
	
	/**
	 * 生成一个随机值
	 * <br />规则: base64(time(32) + nanotime(32) + random(32) + random(32))
	 */
	public static final String generateRandomId() {
		// Whole seconds since the epoch, truncated to int.
		int seconds = (int) (System.currentTimeMillis() / 1000);
		// Keeps the low 32 bits of the nanosecond counter.
		int nanos = (int) (System.nanoTime());
		int firstRandom = (new Random()).nextInt();
		int secondRandom = (new Random()).nextInt();
		
		byte[] secondsBytes = ByteUtils.getBytes(seconds);
		byte[] nanosBytes = ByteUtils.getBytes(nanos);
		byte[] firstRandomBytes = ByteUtils.getBytes(firstRandom);
		byte[] secondRandomBytes = ByteUtils.getBytes(secondRandom);
		
		byte[] idBytes = new byte[16];
		System.arraycopy(secondsBytes, 0, idBytes, 0, 4);
		System.arraycopy(nanosBytes, 0, idBytes, 4, 4);
		System.arraycopy(firstRandomBytes, 0, idBytes, 8, 4);
		System.arraycopy(secondRandomBytes, 0, idBytes, 12, 4);
		// Flag 2 is Base64.NO_WRAP, so the 16 bytes become one 24-character line ending in two
		// padding characters.
		return Base64.encodeToString(idBytes, 2);
	}
	
}
