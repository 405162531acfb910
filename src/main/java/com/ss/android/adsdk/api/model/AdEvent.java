/*
 * Holds event tag and label strings for download stages (start, progress, pause, downloaded,
 * failure, open failure and install result), plus an extra object and three flags. Only tag,
 * startTag and extraObject have setters, each returning this for chaining. Every other string
 * stays null, reportEnabled stays true, and reportDuration and saveModel stay false.
 */
package com.ss.android.adsdk.api.model;

public class AdEvent {
    private String tag;
    private String durationTag;
    private String failTag;
    private String failLabel;
    private String progressTag;
    private String progressLabel;
    private String pauseTag;
    private String pauseLabel;
    private String downloadedTag;
    private String downloadedLabel;
    private String openFailTag;
    private String openFailLabel;
    private String startTag;
    private String startLabel;
    private String installFailTag;
    private String installFailLabel;
    private String installSuccessTag;
    private String installSuccessLabel;
    private Object extraObject;
    private boolean reportEnabled = true;
    private boolean reportDuration;
    private boolean saveModel;

    public String getTag() {
        return tag;
    }

    /**
     * Returns this so calls chain, for example new
     * AdEvent().setTag(a).setStartTag(b).setExtraObject(c).
     */
    public AdEvent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * No setter exists for this field or for the other getters that lack one, so they return null
     * on every instance.
     */
    public String getDurationTag() {
        return durationTag;
    }

    public String getFailTag() {
        return failTag;
    }

    public String getFailLabel() {
        return failLabel;
    }

    public String getProgressTag() {
        return progressTag;
    }

    public String getProgressLabel() {
        return progressLabel;
    }

    public String getPauseTag() {
        return pauseTag;
    }

    public String getPauseLabel() {
        return pauseLabel;
    }

    public String getDownloadedTag() {
        return downloadedTag;
    }

    public String getDownloadedLabel() {
        return downloadedLabel;
    }

    public String getOpenFailTag() {
        return openFailTag;
    }

    public String getOpenFailLabel() {
        return openFailLabel;
    }

    public String getStartTag() {
        return startTag;
    }

    public AdEvent setStartTag(String startTag) {
        this.startTag = startTag;
        return this;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public String getInstallFailTag() {
        return installFailTag;
    }

    public String getInstallFailLabel() {
        return installFailLabel;
    }

    public String getInstallSuccessTag() {
        return installSuccessTag;
    }

    public String getInstallSuccessLabel() {
        return installSuccessLabel;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    /**
     * The value is stored as given with no type check, so callers must cast what getExtraObject
     * returns.
     */
    public AdEvent setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
        return this;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isReportDuration() {
        // Nothing here sets this flag or saveModel, so both always read false, while reportEnabled
        // always reads true.
        return reportDuration;
    }

    public boolean isSaveModel() {
        return saveModel;
    }
}
