/*
 * String helpers that accept null instead of throwing.
 */
package com.ta.utdid2.common.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * 字符串的hash值，null为0
	 */
	public static int hash(String str) {
		return str == null ? 0 : str.hashCode();
	}
}
