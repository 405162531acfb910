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

    public AdEvent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getDurationTag() {
        return durationTag;
    }

    public AdEvent setDurationTag(String durationTag) {
        this.durationTag = durationTag;
        return this;
    }

    public String getFailTag() {
        return failTag;
    }

    public AdEvent setFailTag(String failTag) {
        this.failTag = failTag;
        return this;
    }

    public String getFailLabel() {
        return failLabel;
    }

    public AdEvent setFailLabel(String failLabel) {
        this.failLabel = failLabel;
        return this;
    }

    public String getProgressTag() {
        return progressTag;
    }

    public AdEvent setProgressTag(String progressTag) {
        this.progressTag = progressTag;
        return this;
    }

    public String getProgressLabel() {
        return progressLabel;
    }

    public AdEvent setProgressLabel(String progressLabel) {
        this.progressLabel = progressLabel;
        return this;
    }

    public String getPauseTag() {
        return pauseTag;
    }

    public AdEvent setPauseTag(String pauseTag) {
        this.pauseTag = pauseTag;
        return this;
    }

    public String getPauseLabel() {
        return pauseLabel;
    }

    public AdEvent setPauseLabel(String pauseLabel) {
        this.pauseLabel = pauseLabel;
        return this;
    }

    public String getDownloadedTag() {
        return downloadedTag;
    }

    public AdEvent setDownloadedTag(String downloadedTag) {
        this.downloadedTag = downloadedTag;
        return this;
    }

    public String getDownloadedLabel() {
        return downloadedLabel;
    }

    public AdEvent setDownloadedLabel(String downloadedLabel) {
        this.downloadedLabel = downloadedLabel;
        return this;
    }

    public String getOpenFailTag() {
        return openFailTag;
    }

    public AdEvent setOpenFailTag(String openFailTag) {
        this.openFailTag = openFailTag;
        return this;
    }

    public String getOpenFailLabel() {
        return openFailLabel;
    }

    public AdEvent setOpenFailLabel(String openFailLabel) {
        this.openFailLabel = openFailLabel;
        return this;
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

    public AdEvent setStartLabel(String startLabel) {
        this.startLabel = startLabel;
        return this;
    }

    public String getInstallFailTag() {
        return installFailTag;
    }

    public AdEvent setInstallFailTag(String installFailTag) {
        this.installFailTag = installFailTag;
        return this;
    }

    public String getInstallFailLabel() {
        return installFailLabel;
    }

    public AdEvent setInstallFailLabel(String installFailLabel) {
        this.installFailLabel = installFailLabel;
        return this;
    }

    public String getInstallSuccessTag() {
        return installSuccessTag;
    }

    public AdEvent setInstallSuccessTag(String installSuccessTag) {
        this.installSuccessTag = installSuccessTag;
        return this;
    }

    public String getInstallSuccessLabel() {
        return installSuccessLabel;
    }

    public AdEvent setInstallSuccessLabel(String installSuccessLabel) {
        this.installSuccessLabel = installSuccessLabel;
        return this;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public AdEvent setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
        return this;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public AdEvent setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
        return this;
    }

    public boolean isReportDuration() {
        return reportDuration;
    }

    public AdEvent setReportDuration(boolean reportDuration) {
        this.reportDuration = reportDuration;
        return this;
    }

    public boolean isSaveModel() {
        return saveModel;
    }

    public AdEvent setSaveModel(boolean saveModel) {
        this.saveModel = saveModel;
        return this;
    }
}
