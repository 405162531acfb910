/*
 * A plain mutable holder for the device identifiers plus the timestamp and checksum stored with
 * them; it does no checking of its own.
 */
package com.ta.utdid2.device;

/**
 * The device info kept by {@link DeviceInfoManager}.
 */
public class DeviceInfo {
	private String utdid;
	private String deviceId;
	private String imei;
	private String mac;
	private long timestamp;
	/**
	 * Has a setter but no getter here, so it is only ever written.
	 */
	private long checksum;

	public String getUtdid() {
		return utdid;
	}

	public void setUtdid(String utdid) {
		this.utdid = utdid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}
}
