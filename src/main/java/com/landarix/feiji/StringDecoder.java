package com.landarix.feiji;

/** Stands in for the app's hidden string decoder: the strings stay hidden, so it returns what it is given. */
public final class StringDecoder {

    public static String decode(final String encoded) {
        return encoded;
    }
}
