/*
 * Carries the outcome of an attempt to open something as a checked exception. It holds a type
 * code, an optional numeric code and optional text, all fixed at construction.
 */
package com.ss.android.downloadlib.ad.exception;

/**
 * How an attempt to open a link, an app or the app store ended: 0 failed, 1 link opened,
 * 2 app launched, 3 store opened, 4 store failed.
 */
public class AppJumpException extends Exception {
    private final int type;
    private final int code;
    private final String info;

    /**
     * The code defaults to 0 and info to null.
     */
    public AppJumpException(int type) {
        this(type, 0, null);
    }

    public AppJumpException(int type, int code) {
        this(type, code, null);
    }

    public AppJumpException(int type, int code, String info) {
        this.type = type;
        this.code = code;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode, widened to long.
     */
    public long getExtraValue() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
