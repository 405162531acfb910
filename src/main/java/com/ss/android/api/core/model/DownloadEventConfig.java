/*
 * Three string getters: an event tag, its source, and a default tag.
 */
package com.ss.android.api.core.model;

public interface DownloadEventConfig {
    String getEventTag();

    String getSource();

    String getDefaultEventTag();
}
