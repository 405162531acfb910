package com.bd.sdk.opensdk;

public final class TTAdSdk {
    private static TTAdManager adManager;

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
