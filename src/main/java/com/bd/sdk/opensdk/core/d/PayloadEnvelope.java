package com.bd.sdk.opensdk.core.d;

/** A cached splash ad: its ad and the image bytes. */
public class PayloadEnvelope {
    private final SessionConfig payload;
    private final byte[] rawBytes;

    public PayloadEnvelope(ApiResponse response, SessionConfig payload, byte[] rawBytes) {
        this.payload = payload;
        this.rawBytes = rawBytes;
    }

    public SessionConfig getPayload() { return payload; }

    public byte[] getRawBytes() { return rawBytes; }
}
