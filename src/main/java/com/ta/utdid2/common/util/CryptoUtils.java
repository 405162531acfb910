/*
 * Encrypts and decrypts strings with a symmetric cipher whose key is parsed from the hex digits in
 * KEY, and passes ciphertext around as hex text. encrypt runs getKey, aesEncrypt and toHex;
 * decrypt runs getKey, fromHex and aesDecrypt. Both use the same static key and a zero-filled IV
 * one cipher block long, and both return null instead of throwing.
 */
package com.ta.utdid2.common.util;

import com.landarix.feiji.StringDecoder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	
	// AES key as 32 hex digits
	public static byte[] KEY = new byte[]{
		'0','0','0','0','0','0','0','0','0','0','0','0',
		'0','0','0','0','0','0','0','0','0','0','0','0',
		'0','0','0','0','0','0','0','0'
	};
	
	/**
	 * Emits two characters per byte, high nibble first, so the output is twice as long as the
	 * input; null gives an empty string.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	private static void appendHex(StringBuffer sb, byte b) {
		StringDecoder.decode("");
		// Masking with 0x0f discards sign extension, so byte -1 yields index 15 twice.
		sb.append(StringDecoder.decode("").charAt((b>>4)&0x0f)).append(StringDecoder.decode("").charAt(b&0x0f));
	}
	
	/**
	 * The length is halved with rounding down, so an odd trailing character is ignored. A pair
	 * like "ff" parses to 255 and narrows to -1, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] fromHex(String hex) {
	    byte[] binary = new byte[hex.length()/2];
	    for(int i=0; i<binary.length; i++) {
	      binary[i] = (byte) Integer.valueOf(hex.substring(2*i, 2*i+2), 16).byteValue();
	    }
	    return binary;
	}
	
	/**
	 * The seed is ignored; the 32 hex digits from KEY give a 16-byte key.
	 */
	private static byte[] getKey(byte[] seed) {
		return fromHex(new String(KEY, 0, 32));
	}
	
	private static byte[] aesEncrypt(byte[] key, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec sks = new SecretKeySpec(key,StringDecoder.decode(""));
		Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
		cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));
		return cipher.doFinal(data);
	}

	private static byte[] aesDecrypt(byte[] key, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec sks = new SecretKeySpec(key,StringDecoder.decode(""));
		Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
		cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));
		return cipher.doFinal(data);
	}

	/**
	 * Plaintext bytes use the default charset, as does decrypt's String constructor, so both ends
	 * must share that charset.
	 */
	public static String encrypt(String seed, String clear) {
		byte[] result = null;
		try {
			byte[] key = getKey(seed.getBytes());
			result = aesEncrypt(key, clear.getBytes());
		} catch (Exception e) {}
		if (result != null) {
			return toHex(result);
		}
		return null;
	}
	
	public static String decrypt(String seed, String encrypted) {
		try {
			byte[] key = getKey(seed.getBytes());
			byte[] enc = fromHex(encrypted);
			byte[] result = aesDecrypt(key, enc);
			return new String(result);
		} catch (Exception e) {
			return null;
		}
	}
	
}
