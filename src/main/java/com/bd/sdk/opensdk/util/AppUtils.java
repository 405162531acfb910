/*
 * Static helpers for an SDK that read facts about the app and device, inspect and launch other
 * packages, pull numeric fields out of a JSON log-extra string, and check downloaded files.
 * Package name, version code, version name and process name are looked up lazily and kept in
 * static fields. The two version getters fill both version fields from one lookup. Each numeric
 * JSON getter goes through parseJson, so null or malformed input yields 0 instead of an exception.
 * isDownloadComplete hands a file it rejects to deleteCacheFile, and getCachedFileValue stores the
 * result of findValueInFile in the preference store.
 */
package com.bd.sdk.opensdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.PreferenceStore;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.landarix.feiji.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Lazily filled caches; an empty or null value means not yet loaded, so the matching getter
     * retries the lookup on its next call.
     */
    private static String packageName;
    private static String versionCode;
    private static String versionName;
    private static String processName;

    /**
     * On API 17 and later this uses availableProcessors. Older releases count the entries of a
     * decoded directory whose names match a decoded regex. A result of 0 is raised to 1, and a
     * missing directory, a null listing or any throwable also gives 1.
     */
    public static int getCpuCoreCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Math.max(Runtime.getRuntime().availableProcessors(), 1);
        } else {
            try {
                File dir = new File(StringDecoder.decode(""));
                if (dir.exists()) {
                    // count the directory entries whose names match the pattern
                    File[] files = dir.listFiles(new FilenameFilter() {
                        // The pattern is compiled once per filter instance, so once per call, not
                        // once per file name.
                        private Pattern pattern = Pattern.compile(StringDecoder.decode(""));

                        @Override
                        public boolean accept(File dir, String filename) {
                            return pattern.matcher(filename).matches();
                        }
                    });
                    if (files != null) {
                        return Math.max(files.length, 1);
                    }
                }
            } catch (Throwable e) {
                return 1;
            }
            return 1;
        }
    }

    // Maps a type key to its numeric code; unknown keys map to 1
    public static int mapTypeCode(String type) {
        int typeCode;
        // equals is called on the argument, so a null type throws NullPointerException. The keys
        // are compared in order and the first match wins.
        if (type.equals(StringDecoder.decode(""))) {
            typeCode = 1;
        } else if (type.equals(StringDecoder.decode(""))) {
            typeCode = 6;
        } else if (type.equals(StringDecoder.decode(""))) {
            typeCode = 2;
        } else if (type.equals(StringDecoder.decode(""))) {
            typeCode = 3;
        } else if (type.equals(StringDecoder.decode(""))
                || type.equals(StringDecoder.decode(""))) {
            // Two different keys share code 4, so getTypeName cannot recover which of them was
            // passed.
            typeCode = 4;
        } else if (type.equals(StringDecoder.decode(""))) {
            typeCode = 5;
        } else if (type.equals(StringDecoder.decode(""))) {
            typeCode = 7;
        } else {
            // Unknown keys fall back to 1, the same code as the first key, so the two cases cannot
            // be told apart from the result.
            typeCode = 1;
        }
        return typeCode;
    }

    /**
     * Returns null when the package has no launchable activity. Otherwise the intent is adjusted
     * so it can be started from any context.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            return null;
        }
        if (!i.hasCategory(StringDecoder.decode(""))) {
            i.addCategory(StringDecoder.decode(""));
        }
        // Clearing the package keeps the component that getLaunchIntentForPackage set, so the
        // intent still targets the launcher activity.
        i.setPackage(null);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // NEW_TASK is required when startActivity is called from a non-Activity context, and the
        // caller's context type is not known here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Reads a system property, or a decoded default if reading throws, and treats null as empty.
     * Language and country from the default locale are inserted right after the last occurrence of
     * a decoded marker, and the text after the marker is kept as the suffix.
     */
    public static String getSystemInfo() {
        String userAgent;
        try {
            userAgent = System.getProperty(StringDecoder.decode(""));
        } catch (Exception e) {
            userAgent = StringDecoder.decode("");
        }
        StringBuilder sb = new StringBuilder();
        if (userAgent == null) {
            userAgent = "";
        } else {
            int offset = userAgent.lastIndexOf(StringDecoder.decode(""));
            if (offset != -1 && userAgent.length() > offset) {
                String prefix = userAgent.substring(0, offset + 1);
                String suffix = userAgent.substring(offset + 1);
                prefix = prefix + " " + Locale.getDefault().getLanguage() + StringDecoder.decode("")
                        + Locale.getDefault().getCountry() + StringDecoder.decode("");
                userAgent = prefix.concat(suffix);
            }
        }

        // escape every character outside the printable ASCII range
        int length = userAgent.length();
        for (int i = 0; i < length; ++i) {
            char ch = userAgent.charAt(i);
            // Only codes 32 to 126 pass through unchanged. Any other char, such as a tab (9) or
            // 'é' (233), is replaced by the decoded format applied to its int value.
            if (ch > 31 && ch < 127) {
                sb.append(ch);
            } else {
                sb.append(String.format(StringDecoder.decode(""), (int) ch));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a URI from a decoded prefix plus the URI-encoded package name and starts it with a
     * decoded action. Any exception, including when no activity can handle the intent, is turned
     * into false.
     */
    public static boolean startPackageIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(StringDecoder.decode("") + Uri.encode(packageName));
            Intent intent = new Intent(StringDecoder.decode(""), uri);
            // An Activity can start activities in its own task; any other context needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    // Maps a numeric code back to its type key
    public static String getTypeName(int code) {
        String type;
        // Codes outside 1 to 7 return null before any decoding; a matched code's string is decoded
        // on return.
        switch (code) {
            case 1:
                type = "";
                break;
            case 2:
                type = "";
                break;
            case 3:
                type = "";
                break;
            case 4:
                type = "";
                break;
            case 5:
                type = "";
                break;
            case 6:
                type = "";
                break;
            case 7:
                type = "";
                break;
            default:
                return null;
        }

        return StringDecoder.decode(type);
    }

    /**
     * A null config, or a log extra that is missing or not JSON, gives type code 0 and so false.
     */
    public static boolean isType7(SessionConfig config) {
        if (config == null) {
            return false;
        }

        int typeCode = getTypeCode(config.getLogExtra());
        return typeCode == 7;
    }

    /**
     * The code is read straight from the JSON rather than from mapTypeCode, which is why values
     * such as 9, outside mapTypeCode's range of 1 to 7, can occur.
     */
    public static boolean isType9(SessionConfig config) {
        if (config == null) {
            return false;
        }
        int typeCode = getTypeCode(config.getLogExtra());
        return typeCode == 9;
    }

    /**
     * Returns 0 for null or malformed JSON, and optInt also returns 0 when the key is missing or
     * its value cannot be read as a number.
     */
    public static int getTypeCode(String logExtra) {
        JSONObject info = parseJson(logExtra);
        if (info == null) {
            return 0;
        }
        return info.optInt(StringDecoder.decode(""), 0);
    }

    /**
     * Returns null, never an empty string, when the config, its app info, or the request id is
     * null or empty.
     */
    public static String getRequestId(SessionConfig config) {
        if (config == null || config.getAppInfo() == null || TextUtils.isEmpty(config.getAppInfo().getRequestId())) {
            return null;
        }
        return config.getAppInfo().getRequestId();
    }

    /**
     * Follows the same rules as getTypeCode but reads a long, giving 0 for null input, bad JSON or
     * a missing key.
     */
    public static long getLongFromJson(String uid) {
        JSONObject info = parseJson(uid);
        if (info == null) {
            return 0;
        }
        return info.optLong(StringDecoder.decode(""), 0);
    }

    /**
     * Uses the same zero-on-failure rules as getTypeCode.
     */
    public static int getIntValue(String uid) {
        JSONObject info = parseJson(uid);
        if (info == null) {
            return 0;
        }
        return info.optInt(StringDecoder.decode(""), 0);
    }

    public static double getDoubleFromJson(String logExtra) {
        JSONObject info = parseJson(logExtra);
        if (info == null) {
            return 0;
        }
        // optDouble falls back to 0 when the key is absent or its value is not numeric.
        return info.optDouble(StringDecoder.decode(""), 0);
    }

    public static int getEventCode(String logExtra) {
        JSONObject info = parseJson(logExtra);
        if (info == null) {
            return 0;
        }
        // Reads the same decoded key that reportEvent uses for its type argument.
        return info.optInt(StringDecoder.decode("FUMB"), 0);
    }

    /**
     * Null input returns null silently. Malformed input, including an empty string, prints a stack
     * trace and returns null.
     */
    public static JSONObject parseJson(String json) {
        if (null != json) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Synchronized on the class, as are the version getters. While AppContext has no context this
     * returns null without caching, so a later call can still fill the value.
     */
    public static synchronized String getPackageName() {
        if (TextUtils.isEmpty(packageName) && AppContext.getContext() != null) {
            try {
                packageName = AppContext.getContext().getPackageName();
            } catch (Throwable t) {
                Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
            }
        }
        return packageName;
    }

    /**
     * Removes a file together with a sibling file. If the name ends with a decoded suffix, the
     * sibling is the name cut at the last occurrence of a decoded marker. Otherwise the sibling is
     * the name with a decoded suffix appended. Directories and missing files are left alone.
     */
    private static void deleteCacheFile(File file) {
        Logger.error(StringDecoder.decode(""));
        if (file == null) {
            return;
        }
        if (file.isFile() && file.exists()) {
            String name = file.getName();
            try {
                file.delete();
            } catch (Throwable e) {
            }

            if (name.endsWith(StringDecoder.decode(""))) {
                String resName = name.substring(0, name.lastIndexOf(StringDecoder.decode("")));
                File resFile = new File(file.getParentFile(), resName);

                try {
                    resFile.delete();
                } catch (Throwable e) {
                }
            } else {
                try {
                    File resFile = new File(file.getParentFile(), name + StringDecoder.decode(""));
                    resFile.delete();
                } catch (Throwable e) {
                }
            }
        }

    }

    /**
     * MATCH_DEFAULT_ONLY limits matches to activities that an implicit startActivity could pick.
     * The context must be non-null.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list =
                pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    // Compares the file size with the length header; deletes the file when they differ
    public static boolean isDownloadComplete(File file, AjaxStatus status) {
        boolean complete = false;
        // The do/while(false) lets every failed check break to the single cleanup step. A missing
        // file, null status, absent header, unparseable number or size mismatch all leave complete
        // false. For example, a header of 1024 with a 1000-byte file fails and the file is
        // deleted.
        do {
            if (file == null || !file.exists() || !file.isFile()) {
                break;
            }
            if (status == null) {

                break;
            }
            String lengthStr = status.getHeader(StringDecoder.decode(""));
            if (TextUtils.isEmpty(lengthStr)) {

                break;
            }

            try {
                // A non-numeric header throws NumberFormatException, which is swallowed, so the
                // file is treated as incomplete.
                long length = Long.valueOf(lengthStr);
                if (file.length() == length) {
                    complete = true;
                }
            } catch (Throwable e) {
            }
        } while (false);

        if (!complete) {
            deleteCacheFile(file);
        }
        return complete;
    }

    /**
     * Get current processName
     *
     * @param cxt
     * @return Process name
     */
    public static String getProcessName(Context cxt) {
        // The cached name is returned first, so the lookups below run only until a non-empty name
        // has been stored.
        String processName = AppUtils.processName;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)
                    cxt.getSystemService(StringDecoder.decode(""));
            // A null process list throws inside the loop, is caught, and falls through to reading
            // the file.
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.pid == pid) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + procInfo.processName);
                    }

                    AppUtils.processName = procInfo.processName;
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fallback when the running process list gives no match
        processName = readProcessNameFromFile();
        // A null result is cached too, and TextUtils.isEmpty treats it as empty, so the next call
        // repeats both lookups.
        AppUtils.processName = processName;

        return processName;
    }

    /**
     * Opens a file whose path is built from a decoded prefix, the current pid and a decoded
     * suffix, and reads it with a decoded charset. Reading stops at end of file (-1) or at the
     * first NUL char (0), so only the text before a NUL is returned. Any failure closes the reader
     * and returns null.
     */
    private static String readProcessNameFromFile() {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(StringDecoder.decode("") + android.os.Process.myPid() + StringDecoder.decode("")),
                    StringDecoder.decode("")));
            int c = 0;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }

            if (Logger.isDebugEnabled()) {
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + processName.toString());
            }
            result = processName.toString();
        } catch (Throwable ignore) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        try {
            reader.close();
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Config and view must be non-null, since both are dereferenced without checks. When the log
     * extra is not JSON, nothing is reported. Otherwise the type (default 0), an extra string
     * (default "") and a bitmap of the view's root view are passed to the uploader with the config
     * key.
     */
    public static void reportEvent(SessionConfig config, View view) {
        JSONObject json = parseJson(config.getLogExtra());
        if (json != null) {
            int type = json.optInt(StringDecoder.decode("FUMB"), 0);
            String extra = json.optString(StringDecoder.decode(""), "");
            AppContext.getReportUploader().report(type, extra, config.getKey(), ViewUtils.getDrawingBitmap(view.getRootView()));
        }
    }

    public static boolean isAppInForeground(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
            // Before Lollipop the top activity of the most recent task is compared. From Lollipop
            // on, the first process with foreground importance decides the result, using only the
            // first entry of its package list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
                if (!tasksInfo.isEmpty()) {
                    ComponentName topActivity = tasksInfo.get(0).topActivity;
                    if (topActivity != null && packageName.equals(topActivity.getPackageName())) {
                        return true;
                    }
                }
            } else {
                for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return packageName.equals(appProcess.pkgList[0]);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    // Generate Random Hex String
    public static String generateRandomHex() {
        // Eight random bytes are drawn and hex-encoded by HexHash; an exception yields null.
        SecureRandom sr = new SecureRandom();
        byte[] randomBytes = new byte[8];
        try {
            sr.nextBytes(randomBytes);
            return HexHash.toHex(randomBytes);
        } catch (Exception e) {
            return null;
        }
    }

    // Reads the value from preferences, loading it from the file on first use
    public static String getCachedFileValue(Context context){
        // A null from findValueInFile is still passed to put, so what a later call reads depends
        // on how the store keeps a null.
        String value = PreferenceStore.getInstance(context).get(StringDecoder.decode(""), null);
        if (null == value) {
            value = findValueInFile(context, StringDecoder.decode(""));
            PreferenceStore.getInstance(context).put(StringDecoder.decode(""), value);
        }

        return value;
    }

    // Returns the second token of the first line containing the key, or null
    public static String findValueInFile(Context context, String lookup_key) {

        try {
            // Reads a fixed decoded path with a 4 KB buffer. The key matches anywhere in a line,
            // and that line is split on a decoded regex. The context argument is not used. A
            // missing file or an I/O error prints a trace and returns null.
            FileReader f = new FileReader(StringDecoder.decode(""));
            BufferedReader in = new BufferedReader(f, 4 * 1024);
            String line;
            while ((line = in.readLine()) != null) {

                if (line.contains(lookup_key)) {
                    // The reader is closed before returning the match; when no line matches, it is
                    // closed after the loop instead.
                    in.close();

                    String[] tokens = line.split(StringDecoder.decode(""));
                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + tokens[1]);

                    return tokens[1];
                }
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static synchronized String getVersionCode() {
        // One PackageInfo lookup fills versionCode and versionName together, so a call to either
        // getter caches both. Calling the synchronized getPackageName while holding the same class
        // lock is allowed because the lock is reentrant.
        if (TextUtils.isEmpty(versionCode) && AppContext.getContext() != null) {
            try {
                String packageName = getPackageName();
                PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
                versionCode = String.valueOf(info.versionCode);
                versionName = info.versionName;
            } catch (Throwable t) {
                Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
            }
        }
        return versionCode;
    }

    public static synchronized String getVersionName() {
        // If the package declares no versionName, the field stays empty and this lookup runs again
        // on every call.
        if (TextUtils.isEmpty(versionName) && AppContext.getContext() != null) {
            try {
                String packageName = getPackageName();
                PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
                versionCode = String.valueOf(info.versionCode);
                versionName = info.versionName;
            } catch (Throwable t) {
                Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
            }
        }
        return versionName;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            final PackageManager pm = context.getPackageManager();
            try {
                // A missing package makes getPackageInfo throw NameNotFoundException, which is
                // logged and turned into false.
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                return (pkgInfo != null);
            } catch (Throwable t) {
                Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), t);
            }
        }

        return false;
    }
}
