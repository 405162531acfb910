package com.ss.android.adsdk.api.model;

public class AdConfig {
    private int downloadMode;
    private int type;
    private boolean enabled = true;
    private boolean showPrompt;

    public int getDownloadMode() {
        return downloadMode;
    }

    public AdConfig setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
        return this;
    }

    public int getType() {
        return type;
    }

    public AdConfig setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    public AdConfig setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
        return this;
    }
}
