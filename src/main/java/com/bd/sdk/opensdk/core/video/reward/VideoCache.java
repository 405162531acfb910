/*
 * Singleton that stores reward video ads per code id and downloads their video files. Ad data (a
 * flag, a write timestamp and the ad JSON) sits in a per-code SharedPreferences file, or in
 * RemotePrefs when SdkFlags.isMultiProcess() is true. Slot JSON sits in one shared store keyed by
 * code id. Video files are named by the MD5 hex of the URL, inside a subdirectory built from the
 * ad's log-extra event code and the process mode, so getCachedPath and downloadVideo must derive
 * the same key. getCachedAd returns an ad only if it is younger than three hours, its flag is
 * false and its video file exists.
 */
package com.bd.sdk.opensdk.core.video.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.opensdk.prefs.RemotePrefs;
import com.android.opensdk.provider.SdkFlags;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bd.sdk.opensdk.AdSlot;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.AdSlotJsonUtils;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.CacheFiles;
import com.bd.sdk.opensdk.util.HexHash;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class VideoCache {

    @SuppressLint("StaticFieldLeak")
    private static volatile VideoCache instance;

    private Context context;

    private CacheStore store = new CacheStore();

    /**
     * Every read and write branches on SdkFlags.isMultiProcess(): RemotePrefs when true, local
     * SharedPreferences otherwise, under the same file name in both cases.
     */
    class CacheStore {

        private SharedPreferences getPrefs(String codeId) {
            return context.getSharedPreferences(prefsName(codeId), Context.MODE_PRIVATE);
        }

        private String prefsName(String codeId) {
            // A null or empty code id is replaced by a fixed suffix, so all such codes share one
            // prefs file.
            String suffix = TextUtils.isEmpty(codeId) ? StringDecoder.decode("") : codeId;
            return StringDecoder.decode("") + suffix;
        }

        String readAdJson(String codeId) {
            if (SdkFlags.isMultiProcess()) {
                return RemotePrefs.getString(prefsName(codeId), StringDecoder.decode(""), null);
            }
            return getPrefs(codeId).getString(StringDecoder.decode(""), null);
        }

        /**
         * A null slot or an empty code id is ignored, since the code id is the storage key.
         */
        void writeSlot(AdSlot adSlot) {
            if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
                return;
            }
            String json = AdSlotJsonUtils.toJson(adSlot);
            if (SdkFlags.isMultiProcess()) {
                RemotePrefs.putString(StringDecoder.decode(""), adSlot.getCodeId(), json);
            } else {
                context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE)
                        .edit()
                        .putString(adSlot.getCodeId(), json)
                        .apply();
            }
        }

        /**
         * Writes the flag as false together with the current time and the JSON, which makes the
         * entry eligible for getCachedAd for three hours.
         */
        void writeAd(String codeId, String configJson) {
            if (SdkFlags.isMultiProcess()) {
                RemotePrefs.putBoolean(prefsName(codeId), StringDecoder.decode(""), false);
                RemotePrefs.putLong(prefsName(codeId), StringDecoder.decode(""), System.currentTimeMillis());
                RemotePrefs.putString(prefsName(codeId), StringDecoder.decode(""), configJson);
            } else {
                getPrefs(codeId)
                        .edit()
                        .putBoolean(StringDecoder.decode(""), false)
                        .putLong(StringDecoder.decode(""), System.currentTimeMillis())
                        .putString(StringDecoder.decode(""), configJson)
                        .apply();
            }
        }

        long readTimestamp(String codeId) {
            if (SdkFlags.isMultiProcess()) {
                return RemotePrefs.getLong(prefsName(codeId), StringDecoder.decode(""), 0L);
            }
            return getPrefs(codeId).getLong(StringDecoder.decode(""), 0L);
        }

        /**
         * Defaults to true, so a code with no stored entry is treated as unusable by getCachedAd.
         */
        boolean readFlag(String codeId) {
            if (SdkFlags.isMultiProcess()) {
                return RemotePrefs.getBoolean(prefsName(codeId), StringDecoder.decode(""), true);
            }
            return getPrefs(codeId).getBoolean(StringDecoder.decode(""), true);
        }

        void clearAd(String codeId) {
            if (SdkFlags.isMultiProcess()) {
                RemotePrefs.clear(prefsName(codeId));
            } else {
                getPrefs(codeId).edit().clear().apply();
            }
        }

        /**
         * Reads from the shared slot store keyed by code id, not from the per-code ad file that
         * clearAd empties.
         */
        AdSlot readSlot(String codeId) {
            String json;
            if (SdkFlags.isMultiProcess()) {
                json = RemotePrefs.getString(StringDecoder.decode(""), codeId, null);
            } else {
                json = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE).getString(codeId, null);
            }
            return AdSlotJsonUtils.parseAdSlot(json);
        }
    }

    private VideoCache(Context context) {
        this.context = context == null ? AppContext.getContext() : context.getApplicationContext();
    }

    public static VideoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCache.class) {
                if (instance == null) {
                    instance = new VideoCache(context);
                }
            }
        }
        return instance;
    }


    /**
     * The prefix depends on the process mode, so a file cached in one mode is not found under the
     * other mode's key.
     */
    private static String buildKey(final String code, boolean fromRemote) {
        StringBuilder sb = new StringBuilder();
        if (fromRemote) {
            sb.append(StringDecoder.decode(""));
        } else {
            sb.append(StringDecoder.decode(""));
        }
        sb.append(code);
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }

    private File getCacheFile(Context context, String subDir, String fileName) {
        return CacheFiles.getCacheFile(context, subDir, fileName);
    }


    private void storeFile(File file) {
        try {
            SdkConfig.getInstance().getVideoFileCache().addFile(file);
        } catch (IOException e) {
            Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + e.toString());
        }
    }

    /**
     * Returns null when there is no video URL. Otherwise it derives the key from the log extra's
     * event code as a string, matching downloadVideo.
     */
    public String getCachedPath(SessionConfig data) {
        if (data == null || data.getVideoInfo() == null || TextUtils.isEmpty(data.getVideoInfo().getVideoUrl())) {
            return null;
        }
        return getCachedVideoPath(data.getVideoInfo().getVideoUrl(), String.valueOf(AppUtils.getEventCode(data.getLogExtra())));
    }

    public String getCachedVideoPath(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Naming by the URL hash maps the same URL under the same key to one file.
        String name = HexHash.md5Hex(url);
        String dir = buildKey(String.valueOf(key), SdkFlags.isMultiProcess());
        File file = getCacheFile(context, dir, name);
        // A path is returned only for an existing regular file; a missing file or a directory
        // gives null.
        if (file != null && file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public void saveSlot(AdSlot slot) {
        store.writeSlot(slot);
    }

    /**
     * The slot is saved even when data is null. An exception while serializing is swallowed,
     * leaving no ad entry written.
     */
    public void cacheAd(AdSlot slot, SessionConfig data) {
        saveSlot(slot);
        if (data == null) return;
        try {
            String codeId = slot.getCodeId();
            store.writeAd(codeId, data.toJson().toString());
        } catch (Exception ignored) {
        }
    }

    public void downloadVideo(SessionConfig data, final Callback<Object> callback) {
        // Without a video URL the callback gets false at once, synchronously, and nothing is
        // downloaded.
        if (data == null || data.getVideoInfo() == null || TextUtils.isEmpty(data.getVideoInfo().getVideoUrl())) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        AQuery aq = new AQuery(context);


        String url = data.getVideoInfo().getVideoUrl();

        String cacheName = HexHash.md5Hex(url);

        // Kept final so the download callback's loadCached can rebuild the same directory key.
        final int cacheId = AppUtils.getEventCode(data.getLogExtra());
        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("FUMBLVBI") + cacheId);
        String keyName = buildKey(String.valueOf(cacheId), SdkFlags.isMultiProcess());

        Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + keyName);

        File targetFile = getCacheFile(context, keyName, cacheName);

        aq.download(url, targetFile, new AjaxCallback() {

            // Set by loadCached on a file-cache hit, so success then skips the isDownloadComplete
            // check.
            private boolean fromCache = false;

            public void onDownloaded(String url, File file, AjaxStatus status) {

                super.callback(url, file, status);


                boolean success = fromCache || AppUtils.isDownloadComplete(file, status);
                // Even a cached file still needs status code 200 and a non-null file to count as
                // success.
                if (success && status.getCode() == 200 && file != null) {
                    if (callback != null) {
                        callback.onResult(true, null);
                    }
                    // The file is registered with the video file cache after the caller is told of
                    // success; an IOException there is only logged.
                    storeFile(file);

                } else {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }

            // Reuses an already cached file from the cache directory when present.
            private File loadCached(String url) {

                try {
                    String filename = HexHash.md5Hex(url);
                    String keyName = buildKey(String.valueOf(cacheId), SdkFlags.isMultiProcess());
                    File targetDir = CacheFiles.getCacheSubdir(context, keyName);
                    if (targetDir != null && targetDir.exists()) {
                        File cached = SdkConfig.getInstance().getVideoFileCache().getFile(filename, targetDir);
                        fromCache = cached != null;
                        return cached;
                    }

                } catch (IOException e) {
                    Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode("") + e.toString());
                }

                return (File) super.datastoreGet(url);
            }

            @Override
            public void callback(String url, Object object, AjaxStatus status) {
                onDownloaded(url, (File) object, status);
            }

            @Override
            public Object datastoreGet(String url) {
                return loadCached(url);
            }
        });
    }

    public void removeSlot(String codeId) {
        store.clearAd(codeId);
    }

    public AdSlot getSlot(String codeId) {
        return store.readSlot(codeId);
    }

    /**
     * Example: an entry written 10,799,999 ms ago is returned, but one written exactly 10,800,000
     * ms ago is not, because the check uses >=. A missing entry reads timestamp 0 and flag true,
     * so it is rejected on both counts.
     */
    public SessionConfig getCachedAd(String codeId) {
        long ts = store.readTimestamp(codeId);
        boolean shown = store.readFlag(codeId);
        // cached ads expire after three hours
        if (System.currentTimeMillis() - ts >= 3 * 60 * 60 * 1000L || shown) {
            return null;
        }
        try {
            String configJson = store.readAdJson(codeId);
            // Empty JSON, an unparsable item, a missing video URL or a video file not on disk each
            // give null, and parse exceptions are swallowed.
            if (TextUtils.isEmpty(configJson)) return null;
            SessionConfig cfg = ResponseParser.parseItem(new JSONObject(configJson));
            if (cfg == null || cfg.getVideoInfo() == null || TextUtils.isEmpty(cfg.getVideoInfo().getVideoUrl())) {
                return null;
            }
            String path = getCachedPath(cfg);
            if (TextUtils.isEmpty(path)) return null;
            return cfg;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reports success with an optional result; every call in this class passes null as the result.
     */
    interface Callback<T> {
        void onResult(boolean success, T result);
    }
}
