/*
 * Process-wide singleton that keeps IBinders by int code in a SparseArray guarded by its own lock;
 * queryBinder returns null for a code with nothing stored.
 */
package com.android.opensdk.util.binder;

import android.content.Context;
import android.os.IBinder;
import android.util.SparseArray;

/**
 * The binders that the app's process publishes for the SDK's screens in multi-process mode, by code.
 */
public class BinderPool {

    private static volatile BinderPool instance;
    private final SparseArray<IBinder> binders = new SparseArray<>();

    /**
     * Double-checked locking on the volatile field makes all callers share the one instance that
     * the first of them creates.
     */
    public static BinderPool getInstance(Context context) {
        if (instance == null) {
            synchronized (BinderPool.class) {
                if (instance == null) {
                    instance = new BinderPool();
                }
            }
        }
        return instance;
    }

    public IBinder queryBinder(int code) {
        synchronized (binders) {
            return binders.get(code);
        }
    }
}
