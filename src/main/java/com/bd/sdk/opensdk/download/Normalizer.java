/*
 * Reverses the UTF-8 URLEncoder step of FileCache.getProxyUrl: %3A and %2F become : and / again,
 * and + becomes a space.
 */
package com.bd.sdk.opensdk.download;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Turns the url path of a proxy request back into the origin url.
 */
final class Normalizer {

    private Normalizer() {
    }

    static String normalize(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
