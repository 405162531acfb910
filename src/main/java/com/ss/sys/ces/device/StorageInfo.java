/*
 * Measures total RAM and storage sizes and formats them as readable strings for the device report.
 * Each loader writes public static fields and catches its own failures, so a failed step leaves
 * its fields at "" or at an earlier result. getStorageJson, when the storage switch is nonzero,
 * runs all three loaders before copying the RAM, data and external totals into JSON. The
 * free-space fields are filled but not copied.
 */
package com.ss.sys.ces.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.landarix.feiji.StringDecoder;
import com.ss.sys.ces.ConfigSwitches;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class StorageInfo {
    public static String totalMemory = "";
    public static String dataTotal = "";
    public static String dataFree = "";
    public static String externalTotal = "";
    public static String externalFree = "";

    /**
     * Reads the first line of a decoded file path and splits it with a decoded regular expression.
     * The second part is the size in kilobytes, multiplied by 1024 in long arithmetic: 3,906,252
     * kB becomes 4,000,002,048 bytes. A part that is not a plain int throws, is caught, and leaves
     * totalMemory unchanged.
     */
    public static String getTotalMemory(Context context) {
        try {
            String path = StringDecoder.decode("SFoHC1ddWTtYWQlMGg==");
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String[] parts = reader.readLine().split(StringDecoder.decode("O1le"));
            long memoryKb = Integer.valueOf(parts[1]).longValue();
            reader.close();
            totalMemory = Formatter.formatFileSize(context, memoryKb * 1024L);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    public static void loadDataStorage(Context context) {
        try {
            File dataDir = Environment.getDataDirectory();
            if (dataDir != null) {
                StatFs stat = new StatFs(dataDir.getPath());
                long blockSize;
                long blockCount;
                long availCount;
                // From API 18 the File space methods are used. Older versions multiply block size
                // by block counts in long, so 4096-byte blocks times 1,000,000 blocks gives
                // 4,096,000,000 bytes. The older free value counts only available blocks, while
                // getFreeSpace counts all free bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    dataTotal = Formatter.formatFileSize(context, dataDir.getTotalSpace());
                    dataFree = Formatter.formatFileSize(context, dataDir.getFreeSpace());
                } else {
                    blockSize = stat.getBlockSize();
                    blockCount = stat.getBlockCount();
                    availCount = stat.getAvailableBlocks();
                    dataTotal = Formatter.formatFileSize(context, blockSize * blockCount);
                    dataFree = Formatter.formatFileSize(context, blockSize * availCount);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void loadExternalStorage(Context context) {
        try {
            String state = Environment.getExternalStorageState();
            // Measures only when the storage state equals a decoded value. Otherwise the external
            // fields keep their previous contents.
            if (state.equals(StringDecoder.decode("CkUACkAXUA=="))) {
                File extDir = Environment.getExternalStorageDirectory();
                if (extDir != null) {
                    StatFs stat = new StatFs(extDir.getPath());
                    long blockSize;
                    long blockCount;
                    long availCount;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        externalTotal = Formatter.formatFileSize(context, extDir.getTotalSpace());
                        externalFree = Formatter.formatFileSize(context, extDir.getFreeSpace());
                    } else {
                        blockSize = stat.getBlockSize();
                        blockCount = stat.getBlockCount();
                        availCount = stat.getAvailableBlocks();
                        externalTotal = Formatter.formatFileSize(context, blockSize * blockCount);
                        externalFree = Formatter.formatFileSize(context, blockSize * availCount);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getStorageJson(Context context) {
        JSONObject storageJson = new JSONObject();
        try {
            if (ConfigSwitches.storageEnabled != 0) {
                // The loaders must run before the puts, because the puts read the static fields
                // they fill.
                getTotalMemory(context);
                loadDataStorage(context);
                loadExternalStorage(context);
                storageJson.put(StringDecoder.decode("FUsY"), totalMemory);
                storageJson.put(StringDecoder.decode("FUUY"), dataTotal);
                storageJson.put(StringDecoder.decode("FE4="), externalTotal);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return storageJson;
    }
}
