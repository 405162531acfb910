/*
 * Lighter AppDownloadManager that builds a download model from a key and extra data and binds it
 * to the shared downloader without a status callback. It binds on construction and on activate,
 * unbinds by key on release, and passes dispatchDownload and retry to the downloader by key. The
 * other interface methods do nothing, and isInstalled, performAction and tryOpenApp always return
 * false.
 */
package com.bd.sdk.opensdk.downloadnew.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.downloadnew.controller.builder.DownloadBuilderFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.ss.android.download.api.model.DownloadModel;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleDownloadController implements AppDownloadManager {
    private DownloadModel downloadTask;
    private WeakReference<Context> contextRef;
    /**
     * True while bound; cancelDownload only unbinds while it is set.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private String downloadKey;
    private String extraData;

    public SimpleDownloadController(Context context, String downloadKey, String extraData) {
        this.contextRef = new WeakReference<>(context);
        this.downloadKey = downloadKey;
        this.extraData = extraData;
        this.downloadTask = DownloadBuilderFactory.createModelBuilder(downloadKey, extraData).build();
        this.bind();
    }

    private Context getContext() {
        return this.contextRef != null && this.contextRef.get() != null ? this.contextRef.get() : AppContext.get();
    }

    /**
     * Synchronized with beginDownload; unbinds by key alone, with no instance id, unlike
     * DownloadController.
     */
    private synchronized void cancelDownload() {
        if (this.running.get()) {
            this.running.set(false);
            DownloadHelper.getDownloader().unbind(this.downloadKey);
        }

    }

    /**
     * Binds with a null listener, so no progress reaches this object; each call binds again.
     */
    private synchronized void beginDownload() {
        this.running.set(true);
        DownloadHelper.getDownloader().bind(this.getContext(), null, this.downloadTask);
    }

    @Override
    public boolean isInstalled() {
        return false;
    }

    @Override
    public boolean performAction() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void bind() {
        this.beginDownload();
    }

    @Override
    public void addListener(int id, AppDownloadManager.DownloadEventCallback callback) {
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void activate() {
        this.beginDownload();
    }

    @Override
    public void deactivate() {

    }

    /**
     * Unbinds, then drops the context so later getContext calls fall back to AppContext.
     */
    @Override
    public void release() {
        this.cancelDownload();
        if (this.contextRef != null) {
            this.contextRef.clear();
            this.contextRef = null;
        }

    }

    @Override
    public void dispatchDownload() {
        DownloadHelper.getDownloader().dispatchEvent(this.downloadKey);
    }

    @Override
    public void retry() {
        this.restartDownload(0L);
    }

    /**
     * Re-enables events for the key in the downloader without binding again.
     */
    public void restartDownload(long value) {
        DownloadHelper.getDownloader().setEventEnabled(this.downloadKey, true);
    }

    @Override
    public boolean tryOpenApp() {
        return false;
    }

}
