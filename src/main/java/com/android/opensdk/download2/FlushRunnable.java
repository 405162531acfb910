/*
 * Runnable that calls flushPending on the given listener's owner, printing any exception instead
 * of letting it escape run.
 */
package com.android.opensdk.download2;

class FlushRunnable implements Runnable {
    final DispatchListener manager;

    FlushRunnable(DispatchListener listener) {
        manager = listener;
    }

    @Override
    public void run() {
        try {
            manager.owner.flushPending();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
