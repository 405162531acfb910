/*
 * Returns the input's bytes in the platform default charset, unchanged. A null input throws
 * NullPointerException.
 */
package com.landarix.feiji;

/** Stands in for the app's hidden Base64 step: the strings stay hidden, so it gives the bytes of what it is given. */
public final class Base64Decoder {

    public static byte[] decode(final String encoded) {
        return encoded.getBytes();
    }
}
