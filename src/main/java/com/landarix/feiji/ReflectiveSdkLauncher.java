/*
 * Loads a native library and calls methods of a class named by a decrypted string, through
 * ReflectionInvoker. Every entry point swallows any Throwable, so callers get no sign of failure.
 */
package com.landarix.feiji;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public final class ReflectiveSdkLauncher {
    
    /**
     * Decrypted once, when the class is initialized, and shared by init and both launch overloads.
     */
    private static final String TARGET_CLASS = StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode(""));

    public static void loadLibrary() {
        try {
            System.loadLibrary(StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        } catch (Throwable ignore) {
        }
    }

    public static void init(final Context context) {
        try {
            // The Bundle argument is always passed as null.
            ReflectionInvoker.invoke(TARGET_CLASS, StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), new Class[]{Context.class, Bundle.class}, new Object[]{context, null});
        } catch (Throwable ignore) {
        }
    }

    /**
     * Calls the same three-argument target as the overload below, with a null Handler.
     */
    public static void launch(final Context context, final String param) {
        try {
            ReflectionInvoker.invoke(TARGET_CLASS, StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), new Class[]{Context.class, String.class, Handler.class}, new Object[]{context, param, null});
        } catch (Throwable ignore) {
        }
    }

    public static void launch(final Context context, final String param, final Handler handler) {
        try {
            ReflectionInvoker.invoke(TARGET_CLASS, StringDecryptor.decrypt(StringDecoder.decode(""), StringDecoder.decode("")), new Class[]{Context.class, String.class, Handler.class}, new Object[]{context, param, handler});
        } catch (Throwable ignore) {
        }
    }
}
