/*
 * Four public strings, all null until set. The Builder fills one instance in place and build
 * returns that same instance, so setters called after build still change the returned object, and
 * a second build gives the same object.
 */
package com.ss.android.a.a.c;

/**
 * The host app's info handed to the download library by the configurator.
 */
public class AppInfo {
    public String appId;
    public String appName;
    public String channel;
    public String version;

    public static class Builder {
        private final AppInfo info = new AppInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            info.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            info.channel = channel;
            return this;
        }

        public Builder setVersion(String version) {
            info.version = version;
            return this;
        }

        public AppInfo build() {
            return info;
        }
    }
}
