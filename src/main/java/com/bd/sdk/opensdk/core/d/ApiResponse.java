/*
 * Mutable holder of one ad server response, filled through setters and addSession. getConfigs and
 * getAds return the same live list, not a copy, so adding to the result of either changes the
 * response.
 */
package com.bd.sdk.opensdk.core.d;

import java.util.ArrayList;
import java.util.List;

/** The ad server's answer: request id, code, message and the ads. */
public class ApiResponse {
    private String requestId;
    private int code;
    private String message;
    /**
     * Never null; starts empty.
     */
    private final List<SessionConfig> configs = new ArrayList<>();

    public void setRequestId(String requestId) { this.requestId = requestId; }

    public void setCode(int code) { this.code = code; }

    public void setMessage(String message) { this.message = message; }

    public String getRequestId() { return requestId; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public void addSession(SessionConfig config) { configs.add(config); }

    public List<SessionConfig> getConfigs() { return configs; }

    public List<SessionConfig> getAds() { return configs; }
}
