package com.landarix.feiji;

import android.app.Application;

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
        ReflectiveSdkLauncher.loadLibrary();
        ReflectiveSdkLauncher.init(this);
    }
}
