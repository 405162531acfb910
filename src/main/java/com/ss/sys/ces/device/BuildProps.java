/*
 * Builds a JSON object of build-related values for the device report, but only when
 * ConfigSwitches.buildPropsEnabled is nonzero. It parses one key/value text file into a map, takes
 * two entries from that map, and adds the first lines of two other files. Every read catches its
 * own failures, so the result may be empty or partly filled but is never null.
 * DeviceInfo.getDeviceInfoJson nests this object under one of its own keys.
 */
package com.ss.sys.ces.device;

import android.content.Context;

import com.landarix.feiji.StringDecoder;
import com.ss.sys.ces.ConfigSwitches;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BuildProps {

    private static String lastValue = "";

    /**
     * Pattern.matches must match the whole file name, not just part of it.
     */
    private static final FileFilter fileNameFilter = new FileFilter() {
        @Override
        public final boolean accept(File file) {
            return Pattern.matches(StringDecoder.decode(""), file.getName());
        }
    };

    /**
     * Returns only the first line of the file, or null if the file is empty, because readLine
     * gives null at end of stream. If opening or reading fails, it returns a decoded fallback
     * string instead. Errors while closing are ignored.
     */
    private static String readFirstLine(String fname) {
        String strLine = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(fname);
            bufferedReader = new BufferedReader(fileReader);
            strLine = bufferedReader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
            strLine = StringDecoder.decode("");
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Throwable e2) {
            }
        }
        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (Throwable e3) {
            }
        }
        return strLine;
    }

    /**
     * HashMap.get returns null for a missing key, so callers must turn null into "" themselves.
     */
    private static String getMapValue(HashMap<String, String> map, String key) {
        String value = "";
        try {
            value = map.get(key);
        } catch (Throwable th) {
        }
        return value;
    }

    /**
     * Reads the file line by line into a map. If a read error happens partway, the entries parsed
     * so far are still returned.
     */
    private static HashMap<String, String> readBuildProps() {
        HashMap<String, String> map = new HashMap();
        FileReader fr = null;
        BufferedReader bf = null;
        try {
            fr = new FileReader(StringDecoder.decode(""));
            bf = new BufferedReader(fr);
            while (true) {
                String str = bf.readLine();
                if (str == null) {
                    break;
                }
                // String.split treats the separator as a regular expression. The limit of 2 cuts
                // only at the first match, so for a separator S the line "k S v S w" gives key "k"
                // and value "v S w". Lines without the separator give one element and are skipped.
                String[] res = str.split(StringDecoder.decode(""), 2);
                if (res != null && res.length >= 2) {
                    String key = res[0].trim();
                    String value = res[1].trim();
                    // The first value seen for a key is kept, and later duplicate keys are
                    // ignored.
                    String oldValue = map.get(key);
                    if (oldValue == null) {
                        map.put(key, value);
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (bf != null) {
            try {
                bf.close();
            } catch (Throwable th2) {
            }
        }
        if (fr != null) {
            try {
                fr.close();
            } catch (Throwable th3) {
            }
        }
        return map;
    }

    public static JSONObject getBuildInfoJson(Context context) {
        JSONObject buildJson = new JSONObject();
        try {
            // When the switch is zero, no file is read and an empty object is returned.
            if (ConfigSwitches.buildPropsEnabled != 0) {
                HashMap<String, String> map = readBuildProps();
                String versionIncremental = getMapValue(map, StringDecoder.decode(""));
                if (versionIncremental == null) {
                    versionIncremental = "";
                }
                buildJson.put(StringDecoder.decode(""), versionIncremental);
                // readFirstLine gives null for an empty file, and org.json's put with a null value
                // removes or omits the key.
                buildJson.put(StringDecoder.decode(""), readFirstLine(StringDecoder.decode("")));
                buildJson.put(StringDecoder.decode(""), readFirstLine(StringDecoder.decode("")));
                String buildVersionSecurityPatch = getMapValue(map, StringDecoder.decode(""));
                if (buildVersionSecurityPatch == null) {
                    buildVersionSecurityPatch = "";
                }
                buildJson.put(StringDecoder.decode(""), buildVersionSecurityPatch);
            }
        } catch (Throwable e) {
            // A failing put stops the remaining entries, but entries already added stay in the
            // object.
            e.printStackTrace();
        }
        return buildJson;
    }

}
