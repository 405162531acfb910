/*
 * Starts splash and banner ad loads by building an AdManager handler bound to the main looper and
 * handing it, with the activity and a decrypted string argument, to ReflectiveSdkLauncher.launch.
 * The handler carries the listener, unit id and activity, plus the container for banners.
 */
package com.landarix.feiji;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

public final class AdLoader {
    
    public static void loadSplash(final Activity activity, final AdResultListener listener, final String unitId) {
        AdManager adManager = AdManager.getInstance();
        // The handler uses the main looper, so any message it receives is handled on the UI
        // thread.
        ReflectiveSdkLauncher.launch(activity, StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), new AdManager.SplashConfigHandler(adManager, Looper.getMainLooper(), listener, unitId, activity));
    }

    public static void loadBanner(final Activity activity, final ViewGroup container, final AdResultListener listener, final String unitId) {
        AdManager adManager = AdManager.getInstance();
        ReflectiveSdkLauncher.launch(activity, StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), new AdManager.BannerConfigHandler(adManager, Looper.getMainLooper(), listener, unitId, activity, container));
    }
}
