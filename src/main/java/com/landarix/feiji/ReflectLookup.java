/*
 * Finds a declared method or field by name, searching the target's runtime class first and then
 * each superclass up to Object, so private members of ancestors are found too.
 */
package com.landarix.feiji;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ReflectLookup {

    // Looks the method up on the target's class and then on each superclass
    static Method findMethod(Object target, String name, Class<?>[] params) throws NoSuchMethodException {
        // The nearest declaration wins, so a subclass override hides the superclass one.
        // Interfaces are not searched.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException ignore) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Follows the same class walk for fields. When nothing matches, it throws with only the name
     * as the message.
     */
    static Field findField(Object target, String name) throws NoSuchFieldException {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
