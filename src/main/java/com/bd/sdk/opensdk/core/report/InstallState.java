/*
 * Three flags of the app-download part, read and written from any thread. Each is volatile, so a
 * write is seen by later reads on other threads, but the three are never updated together as one
 * step. Downloads start enabled; the exit-install prompt and debug mode start off.
 */
package com.bd.sdk.opensdk.core.report;

/** Switches of the app-download part: downloads enabled, install-on-exit prompt, debug. */
public class InstallState {
    private volatile boolean enabled = true;
    private volatile boolean exitInstallEnabled;
    private volatile boolean debugMode;

    public boolean isEnabled() { return enabled; }

    public boolean isExitInstallEnabled() { return exitInstallEnabled; }

    public boolean isDebugMode() { return debugMode; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setExitInstallEnabled(boolean exitInstallEnabled) { this.exitInstallEnabled = exitInstallEnabled; }

    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
}
