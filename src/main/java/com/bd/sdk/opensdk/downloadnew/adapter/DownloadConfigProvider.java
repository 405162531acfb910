package com.bd.sdk.opensdk.downloadnew.adapter;

import android.content.Context;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.report.InstallState;
import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.a.SettingsProvider;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadConfigProvider implements SettingsProvider {
    private static boolean enabled = true;
    private static boolean debugMode = false;
    
    static {
        loadSettings();
    }

    private WeakReference<Context> contextRef;

    public DownloadConfigProvider(Context context) {
        contextRef = new WeakReference<>(context);
        loadSettings();
    }

    @Override
    public JSONObject getSettings() {
        loadSettings();
        return buildConfig();
    }

    private static void loadSettings() {
        try {
            InstallState state = AppContext.getInstallState();
            if (state != null) {
                enabled = state.isEnabled();
                debugMode = state.isDebugMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject buildConfig() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject();
            json.put(StringDecoder.decode(""), debugMode ? 1 : 0);
            json.put(StringDecoder.decode(""), 2);
            json.put(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            json.put(StringDecoder.decode(""), 0);
            json.put(StringDecoder.decode(""), 10000);
            json.put(StringDecoder.decode(""), 10000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
