package com.ss.android.a.a.a;

public interface j {
    void onSuccess(String result);

    void onError(Throwable error);
}
