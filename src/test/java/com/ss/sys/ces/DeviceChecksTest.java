/*
 * Runs the device builders under Robolectric with the test application as context and checks that
 * their JSON gets filled, then that the static ConfigSwitches flags blank out the parts they
 * guard. The second test changes shared static state, so it puts the flags back before it ends.
 */
package com.ss.sys.ces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Build;

import com.ss.sys.ces.device.DeviceInfo;
import com.ss.sys.ces.device.StorageInfo;
import com.ss.sys.ces.hookcheck.EnvironmentChecker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON keys are hidden (all ""), so each builder's JSON holds the last value it put. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonBuildersCollectTheDevice() throws Exception {
        // The builder nests an object under the key "", and that object must hold a non-empty
        // string under "FUUY".
        JSONObject storage = DeviceInfo.getDeviceInfoJson(context).getJSONObject("");
        assertFalse(storage.getString("FUUY").isEmpty());
        assertEquals(Build.SERIAL, DeviceInfo.getIdentifiersJson(context).getString(""));
        JSONObject environment = EnvironmentChecker.buildEnvironmentJson(context);
        // One entry is all the object can hold, because every key is "".
        assertEquals(1, environment.length());
        // The expected value comes from the same Codec call with the same files dir and package
        // name, so the test follows whatever Codec returns.
        assertEquals(Codec.buildPathInfo(context.getFilesDir().getAbsolutePath(), context.getPackageName()),
                environment.get(""));
    }

    @Test
    public void switchedOffPartsAreLeftEmpty() throws Exception {
        // A value of 0 switches a part off: the serial becomes an empty string and the storage
        // JSON has no entries at all.
        ConfigSwitches.serialEnabled = 0;
        ConfigSwitches.storageEnabled = 0;
        try {
            assertEquals("", DeviceInfo.getIdentifiersJson(context).getString(""));
            assertEquals(0, StorageInfo.getStorageJson(context).length());
        } finally {
            // The flags are static and stay set after this test, so the finally block restores 1
            // even when an assertion fails; otherwise a later test would run with the parts off.
            ConfigSwitches.serialEnabled = 1;
            ConfigSwitches.storageEnabled = 1;
        }
    }
}
