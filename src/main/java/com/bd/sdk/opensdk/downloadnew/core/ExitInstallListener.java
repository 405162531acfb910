/*
 * Callback interface with one no-argument method, onExitInstall.
 */
package com.bd.sdk.opensdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
