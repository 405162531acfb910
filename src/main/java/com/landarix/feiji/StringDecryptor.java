/*
 * Turns an encoded string back into text by Base64-decoding it, XOR-ing the bytes with a repeating
 * key, and building a String from the result.
 */
package com.landarix.feiji;

import java.io.UnsupportedEncodingException;

public final class StringDecryptor {
    
    public static String decrypt(final String encodedString, final String key) {
        try {
            // The charset name is itself decoded at runtime. If it is not supported, the same
            // bytes are decoded again with the platform default charset.
            return new String(xor(Base64Decoder.decode(encodedString), key), StringDecoder.decode(""));
        } catch (UnsupportedEncodingException ignore) {
        }
        return new String(xor(Base64Decoder.decode(encodedString), key));
    }

    // XORs the data in place with the repeated key
    private static byte[] xor(final byte[] dataBytes, final String key) {
        // The key wraps around. Example: key "ab" over five bytes uses a, b, a, b, a. Only each
        // char's low byte affects the result, and an empty key with non-empty data makes charAt
        // throw.
        int keyLength = key.length();
        for (int i = 0, j = 0, len = dataBytes.length; i < len; i++, j++) {
            if (j >= keyLength) {
                j = 0;
            }
            dataBytes[i] ^= key.charAt(j);
        }
        return dataBytes;
    }
}
