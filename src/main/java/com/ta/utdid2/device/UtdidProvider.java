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
	private PersistentStore encryptedStore = null;
	private PersistentStore localStore = null;
	private static final String storageDirPath = new StringBuilder(StringDecoder.decode("")).append(File.separator).append(StringDecoder.decode(""))
			.toString();
	private Pattern rejectPattern = Pattern.compile(StringDecoder.decode(""));

	public UtdidProvider(Context ctx) {
		mContext = ctx;
		this.localStore = new PersistentStore(ctx, storageDirPath, StringDecoder.decode(""), false, true);
		this.encryptedStore = new PersistentStore(ctx, StringDecoder.decode(""), StringDecoder.decode(""), false, true);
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
		byte[] randomBytes = ByteUtils.getBytes(random);

		bao.write(timestampBytes, 0, 4);
		bao.write(randomBytes, 0, 4);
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
		int signatureHash = StringUtils.hash(hmacResult);
		byte[] signatureHashBytes = ByteUtils.getBytes(signatureHash);
		bao.write(signatureHashBytes);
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
		if (this.localStore != null) {
			boolean dirty = false;
			if (StringUtils.isEmpty(this.localStore.getString(StringDecoder.decode("")))) {
				String legacy = this.localStore.getString(StringDecoder.decode(""));
				if (!StringUtils.isEmpty(legacy)) {
					persistLocal(legacy);
				}
			}
			if (!StringUtils.isEmpty(this.localStore.getString(StringDecoder.decode("")))) {
				this.localStore.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (!StringUtils.isEmpty(this.localStore.getString(StringDecoder.decode("")))) {
				this.localStore.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (!StringUtils.isEmpty(this.localStore.getString(StringDecoder.decode("")))) {
				this.localStore.remove(StringDecoder.decode(""));
				dirty = true;
			}
			if (dirty)
				this.localStore.commit();
		}
	}

	private void persistLocal(String utdid) {
		if (isValidUtdid(utdid)) {
			if (utdid.endsWith("\n")) {
				utdid = utdid.substring(0, utdid.length() - 1);
			}
			if (utdid.length() == 24)
				if (this.localStore != null) {
					this.localStore.putString(StringDecoder.decode(""), utdid);
					this.localStore.commit();
				}
		}
	}

	private String readFromLocalStore() {
		if (this.localStore != null) {
			String utdid = this.localStore.getString(StringDecoder.decode(""));
			if (!StringUtils.isEmpty(utdid))

				if (crypto.encrypt(utdid) != null) {
					return utdid;
				}
		}
		return null;
	}

	private void saveToEncryptedStore(String utdid) {
		if ((utdid != null) && (this.encryptedStore != null))
			if (!utdid.equals(this.encryptedStore.getString(utdidPrefKey))) {
				this.encryptedStore.putString(utdidPrefKey, utdid);
				this.encryptedStore.commit();
			}
	}

	private void savePlainToSettings(String utdid) {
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

	private void saveEncryptedToSettings(String utdid) {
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

	private void saveEncryptedToSettingsIfPermitted(String utdid) {
		if ((mContext.checkCallingOrSelfPermission(StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) && (utdid != null))

			saveEncryptedToSettings(utdid);
	}

	public synchronized String getValue() {
		if (cachedUtdid != null) {
			return cachedUtdid;
		}

		return getUtdid();
	}

	public synchronized String getUtdid() {
		String settingsUtdid = "";

		try {
			settingsUtdid = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
		} catch (Exception ignored) {
		}

		if (isValidUtdid(settingsUtdid)) {
			return settingsUtdid;
		}

		UtdidDecoder decoder = new UtdidDecoder();
		String encryptedUtdid = null;

		boolean noEncryptedSetting = false;

		try {
			encryptedUtdid = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
		} catch (Exception ignored) {
		}

		if (!StringUtils.isEmpty(encryptedUtdid)) {
			String decodedUtdid = decoder.decryptToString(encryptedUtdid);

			if (isValidUtdid(decodedUtdid)) {

				savePlainToSettings(decodedUtdid);
				return decodedUtdid;
			}

			String decoderUtdid = decoder.decrypt(encryptedUtdid);
			if (isValidUtdid(decoderUtdid)) {
				String reEncrypted = crypto.encrypt(decoderUtdid);
				if (!StringUtils.isEmpty(reEncrypted)) {
					saveEncryptedToSettingsIfPermitted(reEncrypted);
					try {
						encryptedUtdid = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder.decode(""));
					} catch (Exception ignored) {
					}
				}
			}
			String decryptedUtdid = crypto.decrypt(encryptedUtdid);
			if (isValidUtdid(decryptedUtdid)) {
				this.cachedUtdid = decryptedUtdid;
				persistLocal(this.cachedUtdid);
				saveToEncryptedStore(encryptedUtdid);
				savePlainToSettings(this.cachedUtdid);
				return this.cachedUtdid;
			}

		} else {
			noEncryptedSetting = true;
		}

		String storedUtdid = readFromLocalStore();

		if (isValidUtdid(storedUtdid)) {
			String encrypted = crypto.encrypt(storedUtdid);
			if (noEncryptedSetting) {
				saveEncryptedToSettingsIfPermitted(encrypted);
			}
			savePlainToSettings(storedUtdid);
			saveToEncryptedStore(encrypted);
			this.cachedUtdid = storedUtdid;
			return this.cachedUtdid;
		}

		storedUtdid = this.encryptedStore.getString(utdidPrefKey);
		if (!StringUtils.isEmpty(storedUtdid)) {
			String decryptedUtdid = decoder.decrypt(storedUtdid);
			if (!isValidUtdid(decryptedUtdid)) {
				decryptedUtdid = crypto.decrypt(storedUtdid);
			}
			if (isValidUtdid(decryptedUtdid)) {
				String encrypted = crypto.encrypt(decryptedUtdid);
				if (!StringUtils.isEmpty(decryptedUtdid)) {
					this.cachedUtdid = decryptedUtdid;
					if (noEncryptedSetting) {
						saveEncryptedToSettingsIfPermitted(encrypted);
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
				String encrypted = crypto.encryptBytes(data);
				if (encrypted != null) {
					if (noEncryptedSetting) {
						saveEncryptedToSettingsIfPermitted(encrypted);
					}
					saveToEncryptedStore(encrypted);
				}
				return this.cachedUtdid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
