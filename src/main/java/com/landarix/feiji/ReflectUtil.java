package com.landarix.feiji;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {
    public static Object callStaticMethod(String className, String methodName, Class<?>[] clsArr, Object[] objArr) {
        Method declaredMethod;
        try {
            declaredMethod = Class.forName(className).getDeclaredMethod(methodName, clsArr);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(null, objArr);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object callMethod(String str, Object obj, Class<?>[] clsArr, Object[] objArr) {
        try {
            Method method = ReflectLookup.findMethod(obj, str, clsArr);
            method.setAccessible(true);
            return method.invoke(obj, objArr);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static Object callMethod(Object obj, String str) {
        return callMethod(str, obj, new Class[0], new Object[0]);
    }

    public static Object getFieldValue(Object obj, String str) {
        try {
            Field field = ReflectLookup.findField(obj, str);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
