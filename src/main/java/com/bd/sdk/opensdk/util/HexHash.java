/*
 * Turns bytes into lowercase hex, two characters per byte, and hashes a string to MD5 hex.
 */
package com.bd.sdk.opensdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HexHash {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because >> keeps the sign: byte 0xAB is -85, -85 >> 4 is -6, and
            // -6 & 0xf is 10, which gives a, then b.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static String md5Hex(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes into 32 hex characters; null input or any failure gives null.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
