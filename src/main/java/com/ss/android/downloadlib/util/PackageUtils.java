package com.ss.android.downloadlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.opensdk.activity2.PermissionActivity;
import com.landarix.feiji.StringDecoder;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.exception.AppJumpException;
import com.ss.android.socialbase.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package, intent and file helpers. The launch methods never return normally:
 * they report their outcome by throwing {@link AppJumpException}.
 */
public class PackageUtils {
    private static  Object[] emptyObjects = new Object[0];
    private static  Object[] objectCache = new Object[73];
    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};
    private static String cachedPath = null;

    public static int getTargetSdkVersion(Context context) {
        int targetVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetVersion;
    }

    public static long optLong(JSONObject jsonObject, String name) {
        if (jsonObject == null) {
            return 0;
        }

        long result = 0;
        try {
            result = Long.valueOf(jsonObject.optString(name));
        } catch (Exception e) {

        }

        return result;
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) return null;

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            Drawable icon = null;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }
        return null;
    }

    public static String getFileDigest(File file) {
        FileInputStream digestIs = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode(""));
            if (messageDigest == null) {
                return null;
            }
            digestIs = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = digestIs.read(buffer, 0, 8192)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            return toHex(messageDigest.digest());
        } catch (Exception e) {
        } finally {
            if (digestIs != null) {
                try {
                    digestIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String truncate(String source, int maxLength) {
        if (maxLength == 0) return "";

        return !TextUtils.isEmpty(source) && source.length() > maxLength ?
                source.substring(0, maxLength) : source;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null)
            throw new NullPointerException(StringDecoder.decode(""));
        return toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        if (bytes == null)
            throw new NullPointerException(StringDecoder.decode(""));
        if (offset < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        int strLen = length * 2;
        char[] buffer = new char[strLen];
        int charPos = 0;
        for (int i = 0; i < length; i++) {
            int value = bytes[i + offset] & 0xFF;
            buffer[charPos++] = HEX_DIGITS[value >> 4];
            buffer[charPos++] = HEX_DIGITS[value & 0xF];
        }
        return new String(buffer, 0, strLen);
    }

    public static void finishActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.finish();
    }

    public static void launchAppFromModel(Context context, DownloadModel downloadModel)
            throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(0);
        }
        if (!PackageUtils.isModelInstalled(downloadModel)) {
            throw new AppJumpException(0);
        }

        Intent launchAppIntent = getLaunchIntent(context, downloadModel.getPackageName());
        if (launchAppIntent == null) {
            throw new AppJumpException(0);
        }
        launchAppIntent.putExtra(StringDecoder.decode(""), true);
        try {
            context.startActivity(launchAppIntent);
        } catch (Exception e) {
            throw new AppJumpException(0);
        }

        throw new AppJumpException(2, 0, downloadModel.getPackageName());
    }

    public static void launchOrOpenUrl(Context context, String url, DownloadModel model)
            throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(0);
        }

        if (TextUtils.isEmpty(url)) {
            PackageUtils.launchAppFromModel(context, model);
        } else {
            PackageUtils.openUrl(context, url, model.getPackageName());
        }

        throw new AppJumpException(0);
    }

    public static void copyJson(JSONObject from, JSONObject to) {
        if (from == null || to == null) {
            return;
        }

        try {
            for (Iterator<String> itr = from.keys(); itr.hasNext(); ) {
                String key = itr.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (context == null) {
            context = DownloadConfigManager.getContext();
        }

        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && infos.size() > 0;
    }

    public static boolean isPackageInstalled(Context context, String filePath, String pkgName) {
        return isSameVersionInstalled(context, filePath, pkgName) || isAppInstalled(context, pkgName);
    }

    public static boolean isModelInstalled(DownloadModel downloadModel) {
        if (downloadModel == null) {
            return false;
        }
        return PackageUtils.isInstalledByName(downloadModel.getPackageName(), downloadModel.getVersionCode(),
                downloadModel.getVersionName());
    }

    public static boolean isAdInstalled(AdModel adModel) {
        if (adModel == null) {
            return false;
        }

        return PackageUtils.isInstalledByName(adModel.getPackageName(), adModel.getVersionCode(),
                adModel.getVersionName());
    }

    public static boolean isRetryableException(DownloadException e) {
        int errorCode = e.getCode();
        String errorMessage = e.getMessage();
        if (errorCode == 1006
                || ((errorCode == 1023
                || errorCode == 1039
                || errorCode == 1040)
                && !TextUtils.isEmpty(errorMessage) && errorMessage.contains(StringDecoder.decode("")))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    public static boolean isInstalledByName(String packageName, int versionCode, String versionName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager pm = DownloadConfigManager.getContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    public static byte[] computeHmac(byte[] data, byte[] key, String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        return mac.doFinal(data);
    }

    @Deprecated
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            context = DownloadConfigManager.getContext();
        }

        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            isInstalled = (info != null) ? true : false;
        } catch (Exception e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static boolean isSameVersionInstalled(Context context, String fileAbsPath, String pkgName) {
        if (context == null || TextUtils.isEmpty(fileAbsPath) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        try {
            File file = new File(fileAbsPath);
            if (file.exists()) {
                PackageManager pm = context.getPackageManager();

                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    return false;
                }

                if (!packageInfo.packageName.equals(pkgName)) {
                    return false;
                }

                int versionCode = packageInfo.versionCode;

                PackageInfo appPackageInfo = null;
                try {
                    appPackageInfo = pm.getPackageInfo(pkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (appPackageInfo != null) {
                    int appVersionCode = appPackageInfo.versionCode;

                    if (versionCode == appVersionCode) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean hasFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    @Deprecated
    public static void openUrlOrLaunchLegacy(Context context, String url, String packageName)
            throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(0);
        }
        if (!TextUtils.isEmpty(url)) {
            openUrl(context, url, packageName);
        } else {
            launchAppByPackage(context, packageName);
        }

        throw new AppJumpException(0);
    }

    public static boolean isApkOlderOrEqual(Context context, String fileAbsPath) {
        if (context == null || fileAbsPath == null || TextUtils.isEmpty(fileAbsPath)) {
            return false;
        }
        try {
            File file = new File(fileAbsPath);
            if (file.exists()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    return false;
                }
                String packageName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;

                PackageInfo appPackageInfo = null;
                try {
                    appPackageInfo = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {

                }
                if (appPackageInfo != null) {
                    int appVersionCode = appPackageInfo.versionCode;

                    if (versionCode <= appVersionCode) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean matchesKnownPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        return matchesSecondaryPrefix(url);
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return null;
        }
        if (!launchIntent.hasCategory(StringDecoder.decode(""))) {
            launchIntent.addCategory(StringDecoder.decode(""));
        }
        launchIntent.setPackage(null);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return launchIntent;
    }

    public static void openUrl(Context context, String url, String packageName) throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(0);
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!PackageUtils.canResolveIntent(context, intent)) {
            throw new AppJumpException(0);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.putExtra(StringDecoder.decode(""), url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            PermissionActivity.launchUrl(url);
        }

        throw new AppJumpException(1, 0, packageName);
    }

    public static boolean matchesSecondaryPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        return false;
    }

    public static void openInMarket(Context context, String url) throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(4);
        }
        if (TextUtils.isEmpty(url)) {
            throw new AppJumpException(4);
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!PackageUtils.canResolveIntent(context, intent)) {
            throw new AppJumpException(4, 1);
        }

        String pkgName = MarketHelper.getMarketPackage();
        if (!isAppInstalled(context, pkgName)) {
            throw new AppJumpException(4, 2, pkgName);
        }

        intent.putExtra(StringDecoder.decode(""), url);
        intent.setPackage(pkgName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        throw new AppJumpException(3, 0, pkgName);
    }

    @Deprecated
    public static void launchAppByPackage(Context context, String packageName) throws AppJumpException {
        if (context == null) {
            throw new AppJumpException(0);
        }
        if (!PackageUtils.isAppInstalled(context, packageName)) {
            throw new AppJumpException(0);
        }
        Intent launchAppIntent = getLaunchIntent(context, packageName);
        if (launchAppIntent == null) {
            throw new AppJumpException(0);
        }
        launchAppIntent.putExtra(StringDecoder.decode(""), true);
        try {
            context.startActivity(launchAppIntent);
        } catch (Exception e) {
            throw new AppJumpException(0);
        }

        throw new AppJumpException(2, 0, packageName);
    }

}
