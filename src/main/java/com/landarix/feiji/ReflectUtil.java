/*
 * Calls methods and reads fields by reflection, overriding access checks. Every failure becomes a
 * printed stack trace and a null result. Instance lookups go through ReflectLookup, while the
 * static call resolves the class by name and considers only methods declared directly on it. A
 * null return therefore means either a failure or a member that itself returned null.
 */
package com.landarix.feiji;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {
    public static Object callStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Method declaredMethod;
        try {
            // getDeclaredMethod finds only the class's own methods, not inherited ones; invoke
            // gets null as its target because the method is static.
            declaredMethod = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(null, args);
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

    public static Object callMethod(String methodName, Object target, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = ReflectLookup.findMethod(target, methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Shortcut for a no-argument instance call that uses empty type and argument arrays.
     */
    public static Object callMethod(Object target, String methodName) {
        return callMethod(methodName, target, new Class[0], new Object[0]);
    }

    /**
     * Returns the field's current value, boxed for primitive fields, or null when lookup or access
     * fails.
     */
    public static Object getFieldValue(Object target, String fieldName) {
        try {
            Field field = ReflectLookup.findField(target, fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
