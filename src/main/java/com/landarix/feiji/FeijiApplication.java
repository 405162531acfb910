/*
 * At process start, sets up crash logging with a header that holds the package name, then sets the
 * ad SDK's app key and server URL. It then initializes the SDK, marks the holder as initialized,
 * and only after that loads and initializes the reflective launcher.
 */
package com.landarix.feiji;

import android.app.Application;

import com.bd.sdk.opensdk.TTAdSdk;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.ss.android.crash.log.CrashInit;

import java.util.HashMap;
import java.util.Map;

public class FeijiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashInit.getInstance(this).init(new CrashInit.HeaderProvider() {
            @Override
            public Map<String, Object> getHeader() {
                Map<String, Object> header = new HashMap<>();
                header.put("package", getPackageName());
                return header;
            }
        }, true, true, true);
        SdkConfig.getInstance().setAppKey(getString(R.string.ad_app_key))
                .setServerUrl(System.getProperty("sdk.ad.server", SdkConfig.DEFAULT_SERVER_URL));
        TTAdSdk.init(this);
        AdManagerHolder.initialized = true;
        ReflectiveSdkLauncher.loadLibrary();
        ReflectiveSdkLauncher.init(this);
    }
}
