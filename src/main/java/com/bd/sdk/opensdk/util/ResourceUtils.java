/*
 * Resolves resource names to ids with Resources.getIdentifier against the context's own package,
 * then reads strings, colors and integers through those ids. A null context or name, or a name
 * with no match, yields id 0, which the value getters turn into null or 0.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;

/** Resource ids and values looked up by name in the app's package; 0 or null when the name is unknown. */
public class ResourceUtils {

    private static int lookup(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier returns 0 when nothing matches, the same value the null checks return.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) { return lookup(context, name, "layout"); }

    /**
     * getIdId, getId and getViewId all look up the "id" type and give the same result.
     */
    public static int getIdId(Context context, String name) { return lookup(context, name, "id"); }

    public static int getId(Context context, String name) { return lookup(context, name, "id"); }

    public static int getViewId(Context context, String name) { return lookup(context, name, "id"); }

    public static int getStyleId(Context context, String name) { return lookup(context, name, "style"); }

    public static int getDrawableId(Context context, String name) { return lookup(context, name, "drawable"); }

    public static int getStringId(Context context, String name) { return lookup(context, name, "string"); }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? null : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        int id = lookup(context, name, "color");
        // An unknown name and a color whose value is 0 both give 0. The two-argument getColor
        // needs API level 23.
        return id == 0 ? 0 : context.getResources().getColor(id, null);
    }

    public static int getInteger(Context context, String name) {
        int id = lookup(context, name, "integer");
        // As with colors, a missing name and a stored integer of 0 both return 0.
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }
}
