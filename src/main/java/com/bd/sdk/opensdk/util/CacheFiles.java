/*
 * Resolves a named subdirectory of the app cache directory, and files inside it, creating the
 * subdirectory when it is missing.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;

import java.io.File;

/** Files under the app's cache directory, one sub directory per kind. */
public class CacheFiles {

    public static File getCacheSubdir(Context context, String dir) {
        if (context == null) {
            return null;
        }
        // A null dir name falls back to the cache directory itself; a null context, or a null name
        // in getCacheFile, gives null.
        File sub = new File(context.getCacheDir(), dir == null ? "" : dir);
        if (!sub.exists()) {
            sub.mkdirs();
        }
        return sub;
    }

    public static File getCacheFile(Context context, String dir, String name) {
        File sub = getCacheSubdir(context, dir);
        return sub == null || name == null ? null : new File(sub, name);
    }
}
