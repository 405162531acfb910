/*
 * Holds a download mode, a type, an enabled flag and a prompt flag. Only showPrompt has a setter,
 * so the others stay at 0, 0 and true.
 */
package com.ss.android.adsdk.api.model;

public class AdConfig {
    private int downloadMode;
    private int type;
    private boolean enabled = true;
    private boolean showPrompt;

    public int getDownloadMode() {
        return downloadMode;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    public AdConfig setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
        return this;
    }
}
