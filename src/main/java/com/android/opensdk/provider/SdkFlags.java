/*
 * Works out once whether RewardVideoActivity is declared to run in a process other than the app's
 * default process, and caches the answer in multiProcess.
 */
package com.android.opensdk.provider;

import android.content.ComponentName;
import android.content.Context;

import com.android.opensdk.activity.RewardVideoActivity;
import com.bd.sdk.opensdk.core.AppContext;

/**
 * Whether the SDK runs in multi-process mode: its screens are declared in the manifest
 * in a process of their own, so callbacks and preferences go across processes.
 */
public class SdkFlags {

    private static Boolean multiProcess;

    public static boolean isMultiProcess() {
        // Lazy and unsynchronised: concurrent first calls may each compute the value, and they
        // reach the same result.
        if (multiProcess == null) {
            Context context = AppContext.getContext();
            // With no context the answer is false and is not cached, so a later call made after
            // AppContext is set computes it again.
            if (context == null) {
                return false;
            }
            try {
                String process = context.getPackageManager().getActivityInfo(
                        new ComponentName(context, RewardVideoActivity.class), 0).processName;
                multiProcess = process != null && !process.equals(context.getApplicationInfo().processName);
            } catch (Exception e) {
                multiProcess = false;
            }
        }
        return multiProcess;
    }
}
