/*
 * Keeps one mutable SlotSettings per ad slot code id, plus a global buffer timeout. Lookups create
 * default settings on first request, so every code id, even null, gets an entry. getSlotConfig,
 * getSlotStatus and isSkipCountdownEnabled all go through getSlotSettings.
 */
package com.bd.sdk.opensdk.core;

import java.util.HashMap;
import java.util.Map;

/** Per-slot and global ad settings; defaults until the host changes them. */
public class SdkSettings {
    private final Map<String, SlotSettings> slots = new HashMap<>();
    private int bufferTimeout = 10;

    public static class SlotSettings {
        /** 1: preloaded videos are cached on WiFi only. */
        public int cacheStrategy = 1;
        /** Percent of a reward video to play before the reward is verified. */
        public int percent = 80;
        public int status = 1;
        public boolean skipCountdown;
    }

    /**
     * Synchronized so that two threads asking for a new code id share one instance; callers then
     * change its public fields directly, outside this lock.
     */
    public synchronized SlotSettings getSlotSettings(String codeId) {
        SlotSettings s = slots.get(codeId);
        if (s == null) {
            s = new SlotSettings();
            slots.put(codeId, s);
        }
        return s;
    }

    public SlotSettings getSlotConfig(String codeId) {
        return getSlotSettings(codeId);
    }

    public int getSlotStatus(String codeId) {
        return getSlotSettings(codeId).status;
    }

    public boolean isSkipCountdownEnabled(String codeId) {
        return getSlotSettings(codeId).skipCountdown;
    }

    /** Seconds of buffering after which the player reports a timeout. */
    public int getBufferTimeout() {
        return bufferTimeout;
    }

    public void setBufferTimeout(int seconds) {
        bufferTimeout = seconds;
    }
}
