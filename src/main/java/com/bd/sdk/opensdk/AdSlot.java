/*
 * Immutable holder of the slot's code id, passed to every TTAdNative load call.
 */
package com.bd.sdk.opensdk;

public class AdSlot {
    private final String codeId;

    public AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
