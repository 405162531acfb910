/*
 * Returns the input's bytes in the platform default charset, unchanged. A null input throws
 * NullPointerException.
 */
package com.landarix.feiji;

/** Stands in for the app's hidden byte decoder: the strings stay hidden, so it gives the bytes of what it is given. */
public final class ByteStringDecoder {

    public static byte[] decode(final String encoded) {
        return encoded.getBytes();
    }
}
