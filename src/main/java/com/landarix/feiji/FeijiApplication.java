package com.landarix.feiji;

import android.app.Application;

public class FeijiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ReflectiveSdkLauncher.loadLibrary();
        ReflectiveSdkLauncher.init(this);
    }
}
