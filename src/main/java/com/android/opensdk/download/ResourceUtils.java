/*
 * Resolves resource names to integer ids through Resources.getIdentifier, in the app's own package
 * or in a given one. Each lookup method passes its own decoded resource type, and the named
 * getters at the end just delegate to them. A zero result means not found: getIdentifier returns 0
 * for an unknown name, and any exception is printed and also mapped to 0, so callers must check
 * for 0 before using an id.
 */
package com.android.opensdk.download;

import android.content.Context;

import com.landarix.feiji.StringDecoder;

public class ResourceUtils {

    public static int findResourceId(final Context context, final String key) {
        try {
            // A null context throws here and is caught below, giving 0 rather than a crash.
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same as the method above, but searches the given package instead of the caller's, so the
     * name can refer to a resource another installed package declares.
     */
    public static int findResourceIdInPackage(final Context context, final String key, final String pkg) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), pkg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The body matches the methods around it; only the decoded type string can differ, which is
     * what makes the lookup return a string, layout, view or color id.
     */
    public static int lookupResourceId(final Context context, final String key) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int lookupResourceIdInPackage(final Context context, final String key, final String pkg) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), pkg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int resolveResourceId(final Context context, final String key) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int fetchResourceId(final Context context, final String key) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int queryResourceId(final Context context, final String key) {
        try {
            return context.getResources().getIdentifier(key, StringDecoder.decode(""), context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // The notification's lookups: one name each for the lookups above, whose kinds the code hides.
    public static int getStringId(final Context context, final String key) {
        return lookupResourceId(context, key);
    }

    public static int getLayoutId(final Context context, final String key) {
        return findResourceId(context, key);
    }

    public static int getViewId(final Context context, final String key) {
        return resolveResourceId(context, key);
    }

    public static int getColorId(final Context context, final String key) {
        return fetchResourceId(context, key);
    }
}
