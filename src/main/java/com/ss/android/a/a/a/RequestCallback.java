/*
 * The two outcomes of a NetworkClient request: a result string, or the error thrown.
 */
package com.ss.android.a.a.a;

public interface RequestCallback {
    void onSuccess(String result);

    void onError(Throwable error);
}
