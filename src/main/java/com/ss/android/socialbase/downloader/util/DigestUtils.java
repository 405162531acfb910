package com.ss.android.socialbase.downloader.util;

import com.landarix.feiji.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class DigestUtils {

    public static String getFileDigest(File file) {
        FileInputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(""));
            if (md == null) {
                return null;
            }

            is = new FileInputStream(file);
            final int len = 8 * 1024;
            final byte[] buffer = new byte[len];
            int n;
            while ((n = is.read(buffer, 0, len)) > 0) {
                md.update(buffer, 0, n);
            }
            return bytesToHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Converts a byte array to a hexadecimal string.
     *
     * @param bytes bytes given byte array
     * @return a hexadecimal string
     * no seperator, lower case, eg: DigestUtils.bytesToHex(new byte[] {1, 2, 3, 4, 5}) should return "0102030405"
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            throw new NullPointerException(StringDecoder.decode(""));
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * Converts a specified range of a byte array to a hexadecimal string.
     *
     * @param bytes  given byte array
     * @param from   low endpoint (inclusive) of the range
     * @param length number of bytes to convert
     * @return a hexadecimal string
     * no seperator, lower case, eg: DigestUtils.bytesToHexRange(new byte[] {1, 2, 3, 4, 5}, 0, 3) should return "010203"
     */
    public static String bytesToHexRange(byte[] bytes, int from, int length) {
        if (bytes == null)
            throw new NullPointerException(StringDecoder.decode(""));
        if (from < 0 || from + length > bytes.length)
            throw new IndexOutOfBoundsException();
        final int len = length * 2;
        final char[] out = new char[len];
        for (int i = 0, j = 0; i < length; i++) {
            final int v = bytes[i + from] & 0xFF;
            out[j++] = HEX_DIGITS[v >> 4];
            out[j++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(out, 0, len);
    }
}
