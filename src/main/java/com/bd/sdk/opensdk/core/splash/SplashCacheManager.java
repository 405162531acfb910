/*
 * Keeps at most one splash ad on disk as two files, its JSON from SessionConfig.toJson and its
 * image bytes, and reads them back through ResponseParser.parseItem. One process-wide instance
 * guards both files with its own lock, so saves, clears and loads do not interleave. Callers check
 * isCached and isExpired themselves, because loadSplash does not check age. A failed write deletes
 * both files.
 */
package com.bd.sdk.opensdk.core.splash;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bd.sdk.opensdk.core.ResponseParser;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.d.CachedSplash;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.CacheFiles;
import com.bd.sdk.opensdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Keeps one splash ad (its JSON and image bytes) on disk for the next start; it expires after a day. */
public class SplashCacheManager {
    /**
     * 24 h in milliseconds: 86,400,000.
     */
    private static final long LIFETIME_MS = 24 * 60 * 60 * 1000L;
    /**
     * volatile for the double-checked locking in getInstance; the first caller's context decides
     * which cache directory is used.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SplashCacheManager instance;
    private final File adFile;
    private final File imageFile;

    public interface SplashCallback {
        void onData(CachedSplash splash);

        void onNoData();
    }

    private SplashCacheManager(Context context) {
        adFile = CacheFiles.getCacheFile(context, "splash", "ad.json");
        imageFile = CacheFiles.getCacheFile(context, "splash", "image");
    }

    public static SplashCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashCacheManager.class) {
                if (instance == null) {
                    instance = new SplashCacheManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized boolean isCached() {
        return adFile.isFile() && imageFile.isFile();
    }

    public synchronized boolean isExpired() {
        // Measured from the ad file's modification time; a missing file has lastModified 0, so it
        // counts as expired. Example: a file written 25 h ago gives 90,000,000 > 86,400,000, so it
        // is expired.
        return System.currentTimeMillis() - adFile.lastModified() > LIFETIME_MS;
    }

    public synchronized void clearCache() {
        adFile.delete();
        imageFile.delete();
    }

    public synchronized void saveSplash(CachedSplash splash) {
        if (splash == null || splash.getAdInfo() == null || splash.getImageBytes() == null) {
            return;
        }
        // Both streams are opened, which truncates both files, before either one is written.
        try (FileOutputStream ad = new FileOutputStream(adFile); FileOutputStream image = new FileOutputStream(imageFile)) {
            image.write(splash.getImageBytes());
            ad.write(splash.getAdInfo().toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.errorWithThrowable("SplashCacheManager", "splash cache write failed", e);
            clearCache();
        }
    }

    /**
     * The callback runs outside the lock on the calling thread. It gets onNoData both when nothing
     * is cached and when reading or parsing fails.
     */
    public void loadSplash(SplashCallback callback) {
        CachedSplash splash = null;
        synchronized (this) {
            try {
                if (isCached()) {
                    SessionConfig config = ResponseParser.parseItem(
                            new JSONObject(new String(Files.readAllBytes(adFile.toPath()), StandardCharsets.UTF_8)));
                    splash = new CachedSplash(new ApiResponse(), config, Files.readAllBytes(imageFile.toPath()));
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("SplashCacheManager", "splash cache read failed", e);
            }
        }
        if (splash != null) {
            callback.onData(splash);
        } else {
            callback.onNoData();
        }
    }
}
