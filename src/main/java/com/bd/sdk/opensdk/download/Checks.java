/*
 * Throws a NullPointerException with no message at the first null argument; calling it with no
 * arguments checks nothing.
 */
package com.bd.sdk.opensdk.download;

public final class Checks {

    private Checks() {
    }

    public static void checkNotNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                throw new NullPointerException();
            }
        }
    }
}
