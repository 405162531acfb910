/*
 * Supplies settings as a JSONObject and is installed through the configurator's
 * setSettingsProvider.
 */
package com.ss.android.a.a.a;

import org.json.JSONObject;

public interface SettingsProvider {
    JSONObject getSettings();
}
