package com.bd.sdk.opensdk.core.d;

/** A cached splash ad: the answer, its ad and the image bytes. */
public class PayloadEnvelope {
    private final ApiResponse response;
    private final SessionConfig payload;
    private final byte[] rawBytes;

    public PayloadEnvelope(ApiResponse response, SessionConfig payload, byte[] rawBytes) {
        this.response = response;
        this.payload = payload;
        this.rawBytes = rawBytes;
    }

    public ApiResponse getResponse() { return response; }

    public SessionConfig getPayload() { return payload; }

    public byte[] getRawBytes() { return rawBytes; }
}
