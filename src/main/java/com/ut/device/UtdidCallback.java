/*
 * A single-method listener through which an asynchronous utdid request reports a status code and a
 * value.
 */
package com.ut.device;

/**
 * Result of an asynchronous utdid request.
 * code: 1000 started, 1001 result, 1002 error, 1003 no network.
 */
public interface UtdidCallback {
	void onResult(int code, String utdid);
}
