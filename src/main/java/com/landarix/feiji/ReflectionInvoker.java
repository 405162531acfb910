/*
 * Calls a method by class and method name through reflection, opening access even to private
 * methods, and rethrows any failure unchanged.
 */
package com.landarix.feiji;

import java.lang.reflect.Method;

public final class ReflectionInvoker {
    
    public static Object invoke(final String className, final String methodName, final Class<?>[] parameterTypes, final Object[] args) {
        try {
            final Class<?> clazz = Class.forName(className);
            final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // The Class object is passed as the receiver, which Method.invoke ignores only for
            // static methods.
            return method.invoke(clazz, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
        // rethrown still wrapped. The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

}
