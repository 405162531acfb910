package com.landarix.feiji;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtil {
    public static int getViewId(Context context, String str) {
        Resources resources = context.getResources();
        return resources.getIdentifier(str, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), context.getPackageName());
    }

    public static int getLayoutId(Context context, String str) {
        Resources resources = context.getResources();
        return resources.getIdentifier(str, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), context.getPackageName());
    }
}
