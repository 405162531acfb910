/*
 * Collects device hardware details and identifiers into JSON objects for a larger report. Brand,
 * model and board are looked up in three tiers: a prefix match in a properties file, then the
 * output of a spawned command, then the matching Build field. The lookup stops at the first
 * non-empty result. getDeviceInfoJson combines these with results from ScreenInfo, BuildProps and
 * StorageInfo. getIdentifiersJson adds phone, settings and network identifiers, each gated by its
 * own ConfigSwitches flag. Most methods catch their own failures and return "" rather than null,
 * while androidId and imei keep values in static fields between calls.
 */
package com.ss.sys.ces.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;
import com.ss.sys.ces.ConfigSwitches;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfo {
    private static String androidId = "";
    private static String subscriberId = "";
    private static String imei = "";

    /**
     * Tries the file, then the command output, then Build.MODEL. The final null check only matters
     * when all three come back null.
     */
    public static String getModel () {
        String model = null;

        model = readPropertyFromFile(StringDecoder.decode(""));

        if (TextUtils.isEmpty(model)) {
            model = readShellProperty(StringDecoder.decode(""));

            if (TextUtils.isEmpty(model)) {
                model = Build.MODEL;
            }
        }
        if (model == null) {
            model = "";
        }

        return model;
    }

    public static String getBrand() {
        String brand = null;

        brand = readPropertyFromFile(StringDecoder.decode(""));

        if (TextUtils.isEmpty(brand)) {
            brand = readShellProperty(StringDecoder.decode(""));

            if (TextUtils.isEmpty(brand)) {
                brand = Build.BRAND;
            }
        }
        if (brand == null) {
            brand = "";
        }

        return brand;
    }

    /**
     * Writes the shared static field on every call. If getSystemService or getDeviceId throws, for
     * example a SecurityException without the phone permission, the field keeps its earlier value.
     * So a failure after an earlier success still returns the old number.
     */
    @SuppressLint({"MissingPermission"})
    public static String getImei(Context context) {
        try {
            imei = ((TelephonyManager) context.getSystemService(StringDecoder.decode(""))).getDeviceId();
        } catch (Throwable e) {
        }
        if (imei == null || imei.length() <= 0) {
            imei = "";
        }
        return imei;
    }

    /**
     * Uses a local variable, so nothing is cached: any failure, null or empty result gives "".
     */
    @SuppressLint({"MissingPermission"})
    public static String getImsi(Context context) {
        String imsi = "";
        try {
            imsi = ((TelephonyManager) context.getSystemService(StringDecoder.decode(""))).getSubscriberId();
        } catch (Throwable e) {
        }
        if (imsi == null || imsi.length() <= 0) {
            return "";
        }
        return imsi;
    }

    /**
     * Builds the prefix from the trimmed name plus a decoded suffix and scans for the first line
     * that starts with it. The rest of that line, trimmed, is the result. For example, prefix P
     * and line "P value " give "value". A missing file, a read error or no matching line all give
     * "".
     */
    private static String readPropertyFromFile (String propertyName) {
        String result = "";
        String contentLine = "";
        String propertyPrefix = propertyName.trim() + StringDecoder.decode("");

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(StringDecoder.decode(""));
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            while((contentLine = br.readLine()) != null) {
                if (contentLine.startsWith(propertyPrefix)) {
                    result = contentLine.substring(propertyPrefix.length());
                    break;
                }
            }
            if (result != null) {
                result = result.trim();
            }
        } catch (Throwable e) {

        } finally {
            // Closes the readers in reverse order of opening, and each close error is ignored so
            // the next close still runs.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Runs a decoded command and scans its output for the first line starting with a decoded
     * prefix built around the property name. The value is the text between the last occurrence of
     * one decoded marker and the last occurrence of another, trimmed.
     */
    public static String readShellProperty(String propertyName) {
        String result="";
        BufferedReader br = null;
        try {
            String propertyPrefix = StringDecoder.decode("") + propertyName+StringDecoder.decode("");
            String contentLine = "";
            Process process = null;

                ProcessBuilder processBuilder = new ProcessBuilder(StringDecoder.decode(""));
                // Error output is merged into the same stream, so error text is scanned too but
                // only matters if it starts with the prefix.
                processBuilder.redirectErrorStream(true);
                process = processBuilder.start();

                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while ((contentLine = br.readLine()) != null) {
                    if (contentLine.startsWith(propertyPrefix)) {
                        int begin = contentLine.lastIndexOf(StringDecoder.decode("")) + 1;
                        int end = contentLine.lastIndexOf(StringDecoder.decode(""));
                        // Skips a line when the opening marker is missing (begin becomes 0), when
                        // the closing marker is missing (end is -1), or when they are in the wrong
                        // order. If begin equals end, the substring is "", the loop still breaks,
                        // and "" is returned.
                        if (begin > end || begin == 0 || -1 == end) {
                            continue;
                        }
                        result = contentLine.substring(begin, end);
                        if (result != null) {
                            result = result.trim();
                        }
                        break;
                    }
                }

                // Because the loop can break early, the command may still be running. exitValue
                // throws IllegalThreadStateException in that case, and the process is then
                // destroyed.
                if (process != null) {
                    try {
                        process.exitValue();
                    } catch (IllegalThreadStateException ed) {
                        process.destroy();
                    }
                }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Same three tiers as getModel, falling back to Build.BOARD last.
     */
    public static String getBoard() {
        String board = null;

        board = readPropertyFromFile(StringDecoder.decode(""));
        if (TextUtils.isEmpty(board)) {
            board = readShellProperty(StringDecoder.decode(""));

            if (TextUtils.isEmpty(board)) {
                board = Build.BOARD;
            }
        }
        if (board == null) {
            board = "";
        }

        return board;
    }

    /**
     * Looks up the setting only while the cached field is empty, so a later call reuses a found
     * value. A null result, or one equal to a decoded rejected value, is blanked and retried on
     * the next call. Any exception clears the cache. The value is trimmed on every return.
     */
    public static String getAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure
                        .getString(context.getContentResolver(),
                                StringDecoder.decode(""));
                if (androidId == null) {
                    androidId = "";
                } else if (StringDecoder.decode("").equals(androidId)) {
                    androidId = "";
                }
            }
        } catch (Exception e) {
            androidId = "";
        }
        if (androidId == null) {
            androidId = "";
        } else {
            androidId = androidId.trim();
        }
        return androidId;
    }

    /**
     * Only two tiers and no Build field fallback, so the result is "" when both the file and the
     * command miss.
     */
    public static String getHardware(){
        String hardware = "";
        try {
            hardware = readPropertyFromFile(StringDecoder.decode(""));
            if(TextUtils.isEmpty(hardware)) {
                hardware = readShellProperty(StringDecoder.decode(""));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (hardware == null) {
            hardware = "";
        }

        return hardware;
    }

    /**
     * The result is lowercased. A null address from WifiInfo gives "", and an exception leaves the
     * initial "".
     */
    public static String getMacAddress(Context context){
        if(!TextUtils.isEmpty("")) {
            return "";
        }
        String macAddress = "";
        try{
            if(!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }

            macAddress = ((WifiManager)context.getSystemService(StringDecoder.decode(""))).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(macAddress != null) {
            return macAddress.toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Fields are added in order. If one step throws, the entries already added stay and the rest
     * are skipped.
     */
    public static JSONObject getDeviceInfoJson (Context context) {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put(StringDecoder.decode(""), getBrand());
            deviceJson.put(StringDecoder.decode(""), getModel());
            deviceJson.put(StringDecoder.decode(""), getBoard());
            deviceJson.put(StringDecoder.decode(""), Build.DEVICE);
            deviceJson.put(StringDecoder.decode(""), Build.PRODUCT);
            deviceJson.put(StringDecoder.decode(""), Build.BOOTLOADER);
            // collect refreshes the static fields read on the next two lines. Without it they
            // would hold 0 or values from an earlier call.
            ScreenInfo.collect(context);
            // Width and height are joined into one string with a decoded separator between them.
            deviceJson.put(StringDecoder.decode(""), ScreenInfo.screenWidth + StringDecoder.decode("") + ScreenInfo.screenHeight);
            deviceJson.put(StringDecoder.decode(""), ScreenInfo.densityDpi);
            // intValue truncates toward zero, so 2.7 becomes 2. A failed reflective read gives 0.
            deviceJson.put(StringDecoder.decode(""), readReflectiveDouble(context).intValue());
            deviceJson.put(StringDecoder.decode(""), BuildProps.getBuildInfoJson(context));
            deviceJson.put(StringDecoder.decode(""), StorageInfo.getStorageJson(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    /**
     * Every identifier key is written even when its switch is 0, in which case the value is "".
     * value is reset before each block so a disabled switch never reuses the previous identifier.
     */
    public static JSONObject getIdentifiersJson(Context context) {
        JSONObject identifiersJson = new JSONObject();
        try {
            String value;
            //imei
            value = "";
            if (ConfigSwitches.imeiEnabled != 0) {
                value = getImei(context);
            }
            identifiersJson.put(StringDecoder.decode(""), value);
            //imsi

            value = "";
            if(ConfigSwitches.imsiEnabled != 0) {
                value = getImsi(context);
            }
            identifiersJson.put(StringDecoder.decode(""), value);
            value = "";
            if(ConfigSwitches.androidIdEnabled != 0) {
                value = getAndroidId(context);
            }
            identifiersJson.put(StringDecoder.decode(""), value);
            value = "";
            if (ConfigSwitches.macEnabled != 0) {
                value = getMacAddress(context);
            }
            identifiersJson.put(StringDecoder.decode(""), value);
            value = "";
            if (ConfigSwitches.serialEnabled != 0) {
                value = Build.SERIAL;
            }
            identifiersJson.put(StringDecoder.decode(""), value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return identifiersJson;
    }

    /**
     * Unlike most getters here, this does not replace null: WifiInfo.getBSSID can return null when
     * there is no connection. An exception leaves "".
     */
    public static String getBssid(Context context){
        String bssid = "";

        try{
            WifiManager wifiMgr = (WifiManager)context.getSystemService(StringDecoder.decode(""));
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            bssid = wifiInfo.getBSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    /**
     * Collects the names of every interface that is up and checks whether a decoded interface name
     * is among them. An exception keeps the names gathered so far, and with no names the answer is
     * false.
     */
    public static boolean isWlanUp(Context context){
        List<String> interfaces = new ArrayList<>();

        try{
            for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if(intf.isUp()) {
                    interfaces.add(intf.getName());
                }
            }
        } catch (Exception e){
        }

        return interfaces.contains(StringDecoder.decode(""));
    }

    /**
     * Considers only enabled providers, preferring the first decoded provider over the second. The
     * result puts longitude before latitude, joined by a decoded separator. A null last location,
     * or any exception, gives "".
     */
    public static String getLocation(Context context) {
        String loc = "";
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(StringDecoder.decode(""));
            String locProvider = "";
            List allProvider = locationManager.getProviders(true);
            if(allProvider.contains(StringDecoder.decode(""))) {
                locProvider = StringDecoder.decode("");
            } else if(allProvider.contains(StringDecoder.decode(""))) {
                locProvider = StringDecoder.decode("");
            }
            Location location = locationManager.getLastKnownLocation(locProvider);
            if (location != null) {
                loc = location.getLongitude() + StringDecoder.decode("") + location.getLatitude();
            } else {
                loc = "";
            }
        }catch (Exception e){
            loc = "";
        }
        return loc;
    }

    /**
     * Works only below Lollipop; on newer versions it returns an empty list. It reads the top
     * activity of up to 100 tasks and leaves out this app's own package. The same package can
     * appear more than once if several tasks share it.
     */
    public static ArrayList<String> getRunningPackages(Context context){
        ArrayList<String> packages = new ArrayList<>();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(StringDecoder.decode(""))).getRunningTasks(100);
                if (tasks.size() > 0) {
                    String self = context.getPackageName();
                    for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
                        ComponentName topActivity = taskInfo.topActivity;
                        String packageName = topActivity.getPackageName();
                        if (!self.equals(packageName)) {
                            packages.add(packageName);
                        }
                    }
                }
            } catch (Throwable e){
            }
        }
        return packages;
    }

    /**
     * Loads a class by decoded name, builds it with the Context, and calls a declared method that
     * takes one String. getDeclaredMethod finds only methods declared on that exact class, not
     * inherited ones. A null result fails when unboxed, and that failure, like any other, leaves
     * 0.0.
     */
    private static Double readReflectiveDouble(Context context) {
        double cpuNumeric = 0.0;
        try{
            Class cpuUtilsClass = Class.forName(StringDecoder.decode(""));
            Constructor ctor = cpuUtilsClass.getConstructor(Context.class);
            Object cpuUtils = ctor.newInstance(context);
            Method getCpuNumeric = cpuUtilsClass.getDeclaredMethod(StringDecoder.decode(""), String.class);
            getCpuNumeric.setAccessible(true);
            cpuNumeric = (Double) getCpuNumeric.invoke(cpuUtils, StringDecoder.decode(""));
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return cpuNumeric;
    }
}
