/*
 * Checked error of the cache proxy; I/O failures are wrapped as its cause.
 */
package com.bd.sdk.opensdk.download;

public class ProxyException extends Exception {

    public ProxyException(String message) {
        super(message);
    }

    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
