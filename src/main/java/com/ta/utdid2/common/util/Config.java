/*
 * Reads integer settings by reflection on a class loaded by name. init resolves that class and its
 * methods once into static fields, and getInt falls back to the caller's default on any failure.
 */
package com.ta.utdid2.common.util;

import com.landarix.feiji.StringDecoder;

import java.lang.reflect.Method;

public class Config {
    public static boolean debug = (getInt(StringDecoder.decode(""), 0) == 1);
    /**
     * These null initializers run after debug's initializer, so they clear the handles its getInt
     * stored, and the next getInt resolves them again.
     */
    private static Class<?> sysPropsClass = null;
    private static Method getStringMethod = null;
    private static Method getIntMethod = null;

    private static void init() {
        try {
            // Once sysPropsClass is set, a later lookup failure is never retried, and getIntMethod
            // stays null.
            if (sysPropsClass == null) {
                Class<?> cls = Class.forName(StringDecoder.decode(""));
                sysPropsClass = cls;
                getStringMethod = cls.getDeclaredMethod(StringDecoder.decode(""), String.class);
                getIntMethod = sysPropsClass.getDeclaredMethod(StringDecoder.decode(""), String.class, Integer.TYPE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int getInt(String key, int defVal) {
        int result = defVal;
        init();
        try {
            result = ((Integer) getIntMethod.invoke(sysPropsClass, key, defVal)).intValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
