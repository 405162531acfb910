/*
 * Resolves resource ids by name in the app's own package, using one decoded resource type for
 * views and another for layouts; getIdentifier returns 0 when no resource matches.
 */
package com.landarix.feiji;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtil {
    public static int getViewId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), context.getPackageName());
    }
}
