/*
 * A request hook installed through the configurator. Results return through RequestCallback's
 * success or error method.
 */
package com.ss.android.a.a.a;

import java.util.Map;

public interface NetworkClient {
    void request(String method, String url, Map<String, Object> params, RequestCallback callback);
}
