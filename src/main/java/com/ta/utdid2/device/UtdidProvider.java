package com.ta.utdid2.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import com.landarix.feiji.StringDecoder;
import com.ta.utdid2.common.util.ByteUtils;
import com.ta.utdid2.common.util.PhoneInfoUtils;
import com.ta.utdid2.common.util.StringUtils;
import com.ta.utdid2.storage.persistent.PersistentStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the device token from the system settings, then from the local and
 * shared stores, and otherwise generates and persists a new one.
 */
public class UtdidProvider {

	private static final Object instanceLock = new Object();
	private static volatile UtdidProvider instance = null;
	private Context mContext = null;
	private String cachedUtdid = null;
	private UtdidCrypto crypto = null;

	private String utdidPrefKey = StringDecoder.decode("");
	private String altPrefKey = StringDecoder.decode("");
	private PersistentStore spStore = null;
	private PersistentStore sharedPrefs = null;
	private static final String storageDirPath = new StringBuilder(StringDecoder.decode("")).append(File.separator).append(StringDecoder.decode(""))
			.toString();
	private Pattern rejectPattern = Pattern.compile(StringDecoder.decode(""));

	public UtdidProvider(Context ctx) {
		mContext = ctx;
		this.sharedPrefs = new PersistentStore(ctx, storageDirPath, StringDecoder.decode(""), false, true);
		this.spStore = new PersistentStore(ctx, StringDecoder.decode(""), StringDecoder.decode(""), false, true);
		crypto = new UtdidCrypto();
		this.utdidPrefKey = String.format(StringDecoder.decode(""), StringUtils.hash(utdidPrefKey));
		this.altPrefKey = String.format(StringDecoder.decode(""), StringUtils.hash(altPrefKey));
	}

	public static UtdidProvider getInstance(Context ctx) {
		if (ctx != null) {
			if (instance == null) {
				synchronized (instanceLock) {
					if (instance == null) {
						instance = new UtdidProvider(ctx);
						instance.cleanupLegacy();
					}
				}
			}
		}
		return instance;
	}

	private final byte[] generateUtdid() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		int random = new Random().nextInt();
		byte[] timestampBytes = ByteUtils.getBytes(timestamp);
		byte[] ranBytes = ByteUtils.getBytes(random);

		bao.write(timestampBytes, 0, 4);
		bao.write(ranBytes, 0, 4);
		bao.write(3);
		bao.write(0);
		String deviceId;
		try {
			deviceId = PhoneInfoUtils.getImei(mContext);
		} catch (Exception e) {
			deviceId = "" + new Random().nextInt();
		}

		byte[] deviceIdBytes = ByteUtils.getBytes(StringUtils.hash(deviceId));
		bao.write(deviceIdBytes, 0, 4);

		byte[] partial = bao.toByteArray();

		String hmacResult = hmacSign(partial);
		int adler = StringUtils.hash(hmacResult);
		byte[] adlerBytes = ByteUtils.getBytes(adler);
		bao.write(adlerBytes);
		return bao.toByteArray();
	}

	private static String hmacSign(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
		String key = StringDecoder.decode("");

		Mac mac = Mac.getInstance(StringDecoder.decode(""));
		mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));
		byte[] result = mac.doFinal(data);

		return Base64.encodeToString(result, 2);
	}

	private boolean isValidUtdid(String utdid) {
		if (utdid != null) {
			if (utdid.endsWith("\n")) {
				utdid = utdid.substring(0, utdid.length() - 1);
			}
			if (24 == utdid.length()) {
				Matcher matcher = rejectPattern.matcher(utdid);
				return !matcher.find();
			}
		}
		return false;
	}

	private void cleanupLegacy() {
		if (this.sharedPrefs != null) {
			boolean dirty = false;
			if (StringUtils.isEmpty(this.sharedPrefs.getString(StringDecoder.decode("")))) {
				String legacy = this.sharedPrefs.getString(StringDecoder.decode(""));
				if (!StringUtils.isEmpty(legacy)) {
					persistLocal(legacy);
				}
			}
			if (!StringUtils.isEmpty(this.sharedPrefs.getString(StringDecoder.decode("")))) {
				this.sharedPrefs.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (!StringUtils.isEmpty(this.sharedPrefs.getString(StringDecoder.decode("")))) {
				this.sharedPrefs.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (!StringUtils.isEmpty(this.sharedPrefs.getString(StringDecoder.decode("")))) {
				this.sharedPrefs.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (dirty)
				this.sharedPrefs.commit();
		}
	}

	private void persistLocal(String utdid) {
		if (isValidUtdid(utdid)) {
			if (utdid.endsWith("\n")) {
				utdid = utdid.substring(0, utdid.length() - 1);
			}
			if (utdid.length() == 24)
				if (this.sharedPrefs != null) {
					this.sharedPrefs.putString(StringDecoder.decode(""), utdid);
					this.sharedPrefs.commit();
				}
		}
	}

	private String readFromPrefs() {
		if (this.sharedPrefs != null) {
			String utdid = this.sharedPrefs.getString(StringDecoder.decode(""));
			if (!StringUtils.isEmpty(utdid))

				if (crypto.encrypt(utdid) != null) {
					return utdid;
				}
		}
		return null;
	}

	private void saveToSpStore(String utdid) {
		if ((utdid != null) && (this.spStore != null))
			if (!utdid.equals(this.spStore.getString(utdidPrefKey))) {
				this.spStore.putString(utdidPrefKey, utdid);
				this.spStore.commit();
			}
	}

	private void saveToSettings(String utdid) {
		if ((mContext.checkCallingOrSelfPermission(StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) && isValidUtdid(utdid)) {

			if (utdid.endsWith("\n")) {
				utdid = utdid.substring(0, utdid.length() - 1);
			}
			if (24 == utdid.length()) {
				String old = null;
				try {
					old = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
				} catch (Exception e) {
				}
				if (!isValidUtdid(old))
					try {
						Settings.System.putString(this.mContext.getContentResolver(), StringDecoder.decode(""), utdid);
					} catch (Exception ignored) {
					}
			}
		}
	}

	private void saveToSystemSettings(String utdid) {
		String old = null;
		try {
			old = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
		} catch (Exception e) {
		}
		if (!utdid.equals(old))
			try {
				Settings.System.putString(this.mContext.getContentResolver(), StringDecoder.decode(""), utdid);
			} catch (Exception ignored) {
			}
	}

	private void saveToSystemSettingsIfPermitted(String utdid) {
		if ((mContext.checkCallingOrSelfPermission(StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) && (utdid != null))

			saveToSystemSettings(utdid);
	}

	public synchronized String getValue() {
		if (cachedUtdid != null) {
			return cachedUtdid;
		}

		return getUtdid();
	}

	public synchronized String getUtdid() {
		String utdAdler32 = "";

		try {
			utdAdler32 = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
		} catch (Exception ignored) {
		}

		if (isValidUtdid(utdAdler32)) {
			return utdAdler32;
		}

		UtdidDecoder decoder = new UtdidDecoder();
		String utdat = null;

		boolean noAltPrefKey = false;

		try {
			utdat = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
		} catch (Exception ignored) {
		}

		if (!StringUtils.isEmpty(utdat)) {
			String decryptUtdPrefKey = decoder.decryptToString(utdat);

			if (isValidUtdid(decryptUtdPrefKey)) {

				saveToSettings(decryptUtdPrefKey);
				return decryptUtdPrefKey;
			}

			String utdidEncrypta = decoder.decrypt(utdat);
			if (isValidUtdid(utdidEncrypta)) {
				String utdidAlt = crypto.encrypt(utdidEncrypta);
				if (!StringUtils.isEmpty(utdidAlt)) {
					saveToSystemSettingsIfPermitted(utdidAlt);
					try {
						utdat = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
					} catch (Exception ignored) {
					}
				}
			}
			String utdidEncrypt = crypto.decrypt(utdat);
			if (isValidUtdid(utdidEncrypt)) {
				this.cachedUtdid = utdidEncrypt;
				persistLocal(this.cachedUtdid);
				saveToSpStore(utdat);
				saveToSettings(this.cachedUtdid);
				return this.cachedUtdid;
			}

		} else {
			noAltPrefKey = true;
		}

		String utdidFromPrefs = readFromPrefs();

		if (isValidUtdid(utdidFromPrefs)) {
			String u1 = crypto.encrypt(utdidFromPrefs);
			if (noAltPrefKey) {
				saveToSystemSettingsIfPermitted(u1);
			}
			saveToSettings(utdidFromPrefs);
			saveToSpStore(u1);
			this.cachedUtdid = utdidFromPrefs;
			return this.cachedUtdid;
		}

		utdidFromPrefs = this.spStore.getString(utdidPrefKey);
		if (!StringUtils.isEmpty(utdidFromPrefs)) {
			String utdidAlt = decoder.decrypt(utdidFromPrefs);
			if (!isValidUtdid(utdidAlt)) {
				utdidAlt = crypto.decrypt(utdidFromPrefs);
			}
			if (isValidUtdid(utdidAlt)) {
				String u = crypto.encrypt(utdidAlt);
				if (!StringUtils.isEmpty(utdidAlt)) {
					this.cachedUtdid = utdidAlt;
					if (noAltPrefKey) {
						saveToSystemSettingsIfPermitted(u);
					}
					persistLocal(this.cachedUtdid);
					return this.cachedUtdid;
				}

			}
		}

		try {
			byte[] data = generateUtdid();
			if (data != null) {
				this.cachedUtdid = Base64.encodeToString(data, 2);
				persistLocal(this.cachedUtdid);
				String str = crypto.encryptBytes(data);
				if (str != null) {
					if (noAltPrefKey) {
						saveToSystemSettingsIfPermitted(str);
					}
					saveToSpStore(str);
				}
				return this.cachedUtdid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
