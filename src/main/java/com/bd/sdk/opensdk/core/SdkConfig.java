/*
 * Process-wide settings singleton whose setters return the instance so they can be chained.
 * EventProcessor reads the app key and server address from it on each request.
 * allowsDirectDownload matches a NetworkUtil network type against the configured list. It also
 * owns one VideoFileCache with a 100 MiB limit that tracks use through file modification times.
 */
package com.bd.sdk.opensdk.core;

import com.bd.sdk.opensdk.TTDownloadEventLogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** Settings the host gives the SDK at start: app key, ad server address, event logger, download rules. */
public class SdkConfig {
    /**
     * Used until setServerUrl is called; paths such as api/ad are appended directly, so the
     * trailing slash matters.
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18080/";
    private static final SdkConfig INSTANCE = new SdkConfig();

    private volatile String appKey;
    private volatile String serverUrl = DEFAULT_SERVER_URL;
    private volatile TTDownloadEventLogger eventLogger;
    private volatile int[] directDownloadNetworkTypes = {4};
    private volatile int titleBarStyle;
    private volatile boolean silentMode;
    /**
     * 100L * 1024 * 1024 is 104,857,600 bytes; the L keeps the product in long arithmetic.
     */
    private final VideoFileCache videoFileCache = new VideoFileCache(100L * 1024 * 1024);

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public SdkConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The ad server's base address, ending with '/'. */
    public SdkConfig setServerUrl(String serverUrl) {
        // Appends '/' when it is missing, so a base x becomes x/ and post's path joins cleanly; a
        // null argument throws NullPointerException.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public SdkConfig setEventLogger(TTDownloadEventLogger eventLogger) {
        this.eventLogger = eventLogger;
        return this;
    }

    public TTDownloadEventLogger getEventLogger() {
        return eventLogger;
    }

    /** Network types (NetworkUtil codes) on which an app download starts without asking. */
    public SdkConfig setDirectDownloadNetworkTypes(int... types) {
        // The array is stored as passed, not copied; a call with no arguments makes
        // allowsDirectDownload false for every type.
        this.directDownloadNetworkTypes = types;
        return this;
    }

    public boolean allowsDirectDownload(int netType) {
        for (int t : directDownloadNetworkTypes) {
            if (t == netType) {
                return true;
            }
        }
        return false;
    }

    public SdkConfig setTitleBarStyle(int titleBarStyle) {
        this.titleBarStyle = titleBarStyle;
        return this;
    }

    public int getTitleBarStyle() {
        return titleBarStyle;
    }

    /** Ads may show over the lock screen and turn the screen on. */
    public SdkConfig setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        return this;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public VideoFileCache getVideoFileCache() {
        return videoFileCache;
    }

    /** Keeps the cached video files under a size limit, dropping the least recently used. */
    public static class VideoFileCache {
        private final long maxBytes;

        VideoFileCache(long maxBytes) {
            this.maxBytes = maxBytes;
        }

        /**
         * Marks the file as just used, then totals the files under its grandparent directory: the
         * contents of each child directory, or the child itself if it is a plain file. While the
         * total exceeds maxBytes, files are deleted oldest first, and the file just added is never
         * deleted.
         */
        public synchronized void addFile(File file) throws IOException {
            if (file == null || !file.exists()) {
                throw new IOException("no file " + file);
            }
            file.setLastModified(System.currentTimeMillis());
            // Files are expected two levels down, with the grandparent holding all cache folders;
            // a file without a grandparent is left as is and nothing is evicted.
            File dir = file.getParentFile() == null ? null : file.getParentFile().getParentFile();
            File[] dirs = dir == null ? null : dir.listFiles();
            if (dirs == null) {
                return;
            }
            java.util.List<File> all = new java.util.ArrayList<>();
            long total = 0;
            for (File d : dirs) {
                File[] files = d.isDirectory() ? d.listFiles() : new File[]{d};
                if (files != null) {
                    for (File f : files) {
                        all.add(f);
                        total += f.length();
                    }
                }
            }
            File[] sorted = all.toArray(new File[0]);
            Arrays.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Example with a 100 MiB limit: files of 60, 50 and 30 MiB, oldest first, total 140,
            // and deleting the 60 MiB file leaves 80, so the loop stops. If the oldest is the new
            // file itself, it is skipped and the next one is deleted.
            for (File f : sorted) {
                if (total <= maxBytes) {
                    break;
                }
                if (!f.equals(file)) {
                    total -= f.length();
                    f.delete();
                }
            }
        }

        /**
         * Returns null when the name is not a file in dir, and throws when dir is not a directory.
         * A hit refreshes the modification time, so addFile treats it as recently used.
         */
        public synchronized File getFile(String name, File dir) throws IOException {
            if (dir == null || !dir.isDirectory()) {
                throw new IOException("no cache dir " + dir);
            }
            File file = new File(dir, name);
            if (!file.isFile()) {
                return null;
            }
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
    }
}
