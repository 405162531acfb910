/*
 * Builds one string once, when the class is first loaded, by joining decoded fixed fragments with
 * the device's OS release, model and build id, and exposes it read-only as userAgent. Each
 * optional value is appended only when non-empty, so a missing value leaves out its own value
 * text.
 */
package com.android.opensdk.device;

import android.os.Build;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;

public class DeviceInfo {

    // Builds the string from the release, model and build id of the device.
    static {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(""));

        // Records whether the release is present so that the later segment can append it again
        // after its own fragment.
        boolean hasOsVersionName = false;
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            hasOsVersionName = true;
            sb.append(StringDecoder.decode(""));
            sb.append(Build.VERSION.RELEASE);
        }
        sb.append(StringDecoder.decode(""));
        if (hasOsVersionName) {
            sb.append(" ");
            sb.append(Build.VERSION.RELEASE);
        }
        // The model is included only when the codename equals the decoded value and the model is
        // non-empty; the enclosing block runs if the model or the build id will be written, so its
        // leading fragment is dropped when neither is.
        boolean appendMoreInfo = StringDecoder.decode("").equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        if (appendMoreInfo || !TextUtils.isEmpty(Build.ID)) {
            sb.append(StringDecoder.decode(""));
            if (appendMoreInfo) {
                sb.append(" ");
                sb.append(Build.MODEL);
            }
            if (!TextUtils.isEmpty(Build.ID)) {
                sb.append(StringDecoder.decode(""));
                sb.append(Build.ID);
            }
        }
        sb.append(StringDecoder.decode(""));

        userAgent = sb.toString();
    }

    public final static String userAgent;
}
