package com.ss.android.a.a.a;

import java.util.Map;

public interface f {
    void request(String method, String url, Map<String, Object> params, j callback);
}
