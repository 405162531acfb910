/*
 * Converts an int to bytes, for example 0x01020304 gives {1, 2, 3, 4}.
 */
package com.ta.utdid2.common.util;

public class ByteUtils {

	/**
	 * int转为4字节(高位在前)
	 */
	public static byte[] getBytes(int value) {
		return new byte[] {
			(byte) (value >> 24),
			(byte) (value >> 16),
			(byte) (value >> 8),
			(byte) value
		};
	}
}
