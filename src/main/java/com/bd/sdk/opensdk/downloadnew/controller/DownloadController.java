/*
 * Drives one app download for a session. The constructor builds a download model, an event config
 * and a controller config from the session's AppInfo, then binds a status callback to the shared
 * downloader from DownloadHelper. That callback records a numeric status and forwards each change
 * to a DownloadStatusDispatcher, which holds the app's TTAppDownloadListeners. A click goes
 * through start: it tries the session's deep link, then launching an already installed package,
 * and only then performAction. performAction either starts at once, asks the user through a
 * dialog, or hands the click to the downloader. Callers pair bind or activate with release, which
 * unbinds and removes the global event listeners this instance added.
 */
package com.bd.sdk.opensdk.downloadnew.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.cache.DownloadEventTracker;
import com.bd.sdk.opensdk.cache.EventReporter;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.AppInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.controller.builder.DownloadBuilderFactory;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.downloadnew.core.DownloadStatusDispatcher;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.DialogHub;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.landarix.feiji.StringDecoder;
import com.ss.android.adsdk.api.event.EventData;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 应用下载控制器：绑定下载状态回调，处理点击下载、打开应用和深度链接
 */
public class DownloadController implements AppDownloadManager {
    private final SessionConfig config;
    private final AppInfo downloadInfo;
    private String downloadKey;
    /**
     * Last status written by downloadListener: 1 idle, 2 started, 3 active, 4 paused, 5 failed, 6
     * finished, 7 installed. It starts at 1, the only value for which performAction asks before
     * downloading.
     */
    private final AtomicInteger status = new AtomicInteger(1);
    private DownloadModel primaryTask;
    private AdEvent installTask;
    private AdConfig resumeTask;
    /**
     * Value returned by isInstalled. Besides the installed callback, it is set true when the user
     * confirms a download, when a deep link or the installed app is opened, or when performAction
     * sees status 6. It is set false on the active and paused callbacks.
     */
    private final AtomicBoolean installed = new AtomicBoolean(false);
    private DownloadStatusDispatcher statusListener;
    /**
     * Set once tryOpenDeepLink has reported a deep link it could not open; while it is set and
     * installed is false, later attempts skip that report.
     */
    private boolean hasPrompted = false;
    /**
     * Holds the id of the latest download event, written through setDelay by every status
     * callback.
     */
    private final AtomicLong delay = new AtomicLong();
    /**
     * True between registerListener and unregisterListener; unregisterListener only unbinds while
     * it is set, so a second release does not unbind twice.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    private boolean active;
    private WeakReference<Context> contextRef;
    private WeakReference<View> viewRef;
    /**
     * Ids passed to addListener, kept so release can remove each of them from DownloadHelper's
     * global map; created on first use.
     */
    private HashSet<Integer> listenerIds;
    private boolean forced = false;
    /**
     * Callback bound to the downloader in registerListener. Each method stores the new status and
     * event id before forwarding to statusListener, so status is already current when a
     * TTAppDownloadListener runs.
     */
    private final DownloadStatusListener downloadListener = new DownloadStatusListener() {
        @Override
        public void onDownloadActive(EventData info, int percent) {
            DownloadController.this.status.set(3);
            // Clears installed so isInstalled reports false while bytes are still arriving.
            DownloadController.this.installed.set(false);
            DownloadController.this.setDelay(info.id);
            logDebug(StringDecoder.decode("") + info.totalBytes + StringDecoder.decode("") + info.currentBytes);
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onDownloadActive(info.totalBytes, info.currentBytes, info.fileName, DownloadController.this.downloadInfo.getAppName());
            }
        }

        @Override
        public void onDownloadPaused(EventData info, int percent) {
            DownloadController.this.status.set(4);
            DownloadController.this.installed.set(false);
            DownloadController.this.setDelay(info.id);
            logDebug(StringDecoder.decode("") + info.totalBytes + StringDecoder.decode("") + info.currentBytes);
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onDownloadPaused(info.totalBytes, info.currentBytes, info.fileName, DownloadController.this.downloadInfo.getAppName());
            }
        }

        @Override
        public void onDownloadFailed(EventData info) {
            DownloadController.this.status.set(5);
            DownloadController.this.setDelay(info.id);
            logDebug(StringDecoder.decode("") + info.totalBytes + StringDecoder.decode("") + info.currentBytes);
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onDownloadFailed(info.totalBytes, info.currentBytes, info.fileName, DownloadController.this.downloadInfo.getAppName());
            }
        }

        @Override
        public void onDownloadFinished(EventData info) {
            DownloadController.this.status.set(6);
            DownloadController.this.setDelay(info.id);
            logDebug(StringDecoder.decode("") + info.totalBytes + StringDecoder.decode("") + info.currentBytes);
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onDownloadFinished(info.totalBytes, info.fileName, DownloadController.this.downloadInfo.getAppName());
            }
        }

        @Override
        public void onInstalled(EventData info) {
            DownloadController.this.status.set(7);
            DownloadController.this.installed.set(true);
            DownloadController.this.setDelay(info.id);
            logDebug(StringDecoder.decode("") + info.totalBytes + StringDecoder.decode("") + info.currentBytes);
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onInstalled(info.fileName, DownloadController.this.downloadInfo.getAppName());
            }
        }

        @Override
        public void onDownloadStart(DownloadModel model, AdEvent eventConfig) {
            DownloadController.this.status.set(2);
            logDebug(StringDecoder.decode("") + model.getId());
            DownloadController.this.setDelay(model.getId());
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onIdle();
            }
        }

        @Override
        public void onIdle() {
            DownloadController.this.status.set(1);
            logDebug(StringDecoder.decode(""));
            if (DownloadController.this.statusListener != null) {
                DownloadController.this.statusListener.onIdle();
            }
        }
    };

    /**
     * Without AppInfo the constructor only logs an error: statusListener, the model and both
     * configs stay null and no binding happens. Later methods that reach the downloader check
     * downloadInfo first.
     */
    public DownloadController(Context context, SessionConfig sessionConfig, String downloadKey) {
        this.contextRef = new WeakReference<>(context);
        this.config = sessionConfig;
        this.downloadInfo = sessionConfig.getAppInfo();
        this.downloadKey = downloadKey;
        logDebug(StringDecoder.decode("") + downloadKey);
        if (this.downloadInfo == null) {
            Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            // Initializes the shared AppContext from the passed context when nothing has set it
            // yet, giving getContext a fallback once the weak reference is cleared.
            if (AppContext.get() == null) {
                AppContext.init(context);
            }

            this.statusListener = new DownloadStatusDispatcher();
            // All three objects are built from the same downloadKey and session. bind must come
            // after them because registerListener passes primaryTask to the downloader.
            this.primaryTask = DownloadBuilderFactory.createModelBuilder(this.downloadKey, this.config).build();
            this.installTask = DownloadBuilderFactory.createEventConfigBuilder(this.config).setTag(this.downloadKey);
            this.resumeTask = DownloadBuilderFactory.createControllerBuilder(this.config, this.downloadKey);
            this.bind();
        }
    }

    /**
     * Only onComplete starts the download; errors and cancels leave every field unchanged. Nothing
     * is shown if the title or message is empty or AppInfo is missing.
     */
    private void reportEvent(String title, String message) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && this.downloadInfo != null) {
            // 无法弹出 AlertDialog 时改用 DialogHub 提示
            DialogHub.show(this.downloadInfo.getDownloadUrl(), title, message, new DialogHub.DialogCallback() {
                @Override
                public void onComplete() {
                    DownloadController.this.onUserConfirmed();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }

            });
        }

    }

    /**
     * 通知所有已注册的下载事件监听器
     *
     * @return 是否有监听器返回 false
     */
    private boolean notifyListeners(String key, String label, SessionConfig sessionConfig) {
        // Passes 1 as the extra value to every registered callback. Callers report a play event
        // through EventReporter only when this returns false, that is when no callback returned
        // false, including when none are registered.
        return DownloadHelper.dispatchToListeners(key, label, sessionConfig, Integer.valueOf(1));
    }

    private static void logDebug(String message) {
        Logger.debugWithTag(StringDecoder.decode(""), message);
    }

    private void releaseResources() {
    }

    /**
     * Synchronized with registerListener so the flag and the downloader binding change together;
     * the binding is identified by the model key and this object's hashCode.
     */
    private synchronized void unregisterListener() {
        logDebug(StringDecoder.decode("") + this.registered.get());
        if (this.downloadInfo != null) {
            if (this.registered.get()) {
                this.registered.set(false);
                DownloadHelper.getDownloader().unbind(this.primaryTask.getKey(), this.hashCode());
            }

        }
    }

    /**
     * Sets the flag and binds downloadListener under this object's hashCode on every call,
     * whatever the flag held before. The context passed is the attached one if still alive, else
     * AppContext.
     */
    private synchronized void registerListener() {
        logDebug(StringDecoder.decode("") + this.registered.get());
        if (this.downloadInfo != null) {
            this.registered.set(true);
            DownloadHelper.getDownloader().bind(this.getContext(), this.hashCode(), this.downloadListener, this.primaryTask);
        }
    }

    /**
     * Prefers the weakly held context; once it is collected or release clears it, AppContext.get()
     * is returned, which is null if nothing initialized it.
     */
    private Context getContext() {
        return this.contextRef != null && this.contextRef.get() != null ? this.contextRef.get() : AppContext.get();
    }

    /**
     * Uses the formatted message with the app name when one is known, else the plain one. An
     * AlertDialog is shown only when the context is an Activity that is neither finishing nor
     * destroyed, since showing on a dead window throws. Otherwise the text goes to reportEvent.
     */
    private void showDownloadDialog() {

        // 弹窗内容
        String message = ResourceUtils.getString(this.getContext(), StringDecoder.decode(""));
        if (this.downloadInfo != null && !TextUtils.isEmpty(this.downloadInfo.getAppName())) {
            message = String.format(ResourceUtils.getString(this.getContext(), StringDecoder.decode("")), this.downloadInfo.getAppName());
        }

        // 弹窗标题
        String title = ResourceUtils.getString(this.getContext(), StringDecoder.decode(""));
        boolean finished = false;
        if (this.getContext() != null && this.getContext() instanceof Activity) {
            Activity activity = (Activity) this.getContext();
            // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                finished = activity.isDestroyed() || activity.isFinishing();
            } else {
                finished = activity.isFinishing();
            }
        }

        if (this.getContext() != null && this.getContext() instanceof Activity && !finished) {
            // The dialog theme resource is picked by API level, one style for Lollipop and later
            // and another below it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? ResourceUtils.getStyleId(this.getContext(), StringDecoder.decode(""))
                            : ResourceUtils.getStyleId(this.getContext(), StringDecoder.decode(""))
            );
            builder.setTitle(title).setMessage(message).setPositiveButton(
                    ResourceUtils.getString(this.getContext(), StringDecoder.decode("")),
                    new DialogInterface.OnClickListener() {
                        // 用户点击确定按钮时调用
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 开始下载
                            onUserConfirmed();
                        }
                    }
            ).setNegativeButton(
                    ResourceUtils.getString(this.getContext(), StringDecoder.decode("")),
                    new DialogInterface.OnClickListener() {
                        // The negative button and cancel only dismiss the dialog, so status stays
                        // 1 and the next click asks again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                // 用户取消弹窗时调用
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.show();
        } else {
            this.reportEvent(title, message);
        }

    }

    /**
     * 用户确认下载后开始下载
     */
    private void onUserConfirmed() {
        this.restartDownloadNow();
        this.installed.set(true);
    }

    private void restartDownloadNow() {
        this.dispatchDownload();
    }

    @Override
    public void bind() {
        this.registerListener();
        this.releaseResources();
    }

    @Override
    public void addListener(int id, AppDownloadManager.DownloadEventCallback callback) {
        if (this.listenerIds == null) {
            this.listenerIds = new HashSet<>();
        }

        this.listenerIds.add(id);
        DownloadHelper.addListener(id, callback);
    }

    public void setDelay(long value) {
        this.delay.set(value);
    }

    @Override
    public void attachActivity(Activity activity) {
        if (activity != null) {
            this.contextRef = new WeakReference<>(activity);
            this.registerListener();
        }
    }

    @Override
    public void attachView(View view) {
        if (view != null) {
            this.viewRef = new WeakReference<>(view);
        }
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        if (listener != null) {
            if (this.statusListener != null) {
                this.statusListener.addListener(listener);
            }

            this.unregisterListener();
            this.registerListener();
        }
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    @Override
    public void activate() {
        if (AppContext.get() == null) {
            AppContext.init(this.getContext());
        }

        this.active = true;
        this.registerListener();
    }

    /**
     * Clears the registered flag without unbinding, turns events back on for the model key in the
     * downloader, then binds again.
     */
    public void restartDownload(long value) {
        if (this.downloadInfo != null) {
            this.registered.set(false);
            DownloadHelper.getDownloader().setEventEnabled(this.primaryTask.getKey(), true);
            this.registerListener();
        }
    }

    @Override
    public void deactivate() {
        this.active = false;
    }

    @Override
    public void release() {
        if (this.statusListener != null) {
            this.statusListener.clear();
        }

        this.unregisterListener();
        if (this.listenerIds != null) {
            Iterator<Integer> iterator = this.listenerIds.iterator();

            // Removes through the iterator so listenerIds ends empty and a second release finds
            // nothing to remove.
            while (iterator.hasNext()) {
                DownloadHelper.removeListener(iterator.next().intValue());
                iterator.remove();
            }
        }

        if (this.contextRef != null) {
            this.contextRef.clear();
            this.contextRef = null;
        }

    }

    @Override
    public boolean isInstalled() {
        return this.installed.get();
    }

    @Override
    public void dispatchDownload() {
        if (this.getContext() != null && this.downloadInfo != null) {
            logDebug(StringDecoder.decode("") + this.status);
            DownloadHelper.getDownloader().dispatchEvent(this.downloadInfo.getDownloadUrl(), 2, this.resumeTask, this.installTask);
            logDebug(StringDecoder.decode("") + this.status);
        }

    }

    @Override
    public void retry() {
        this.restartDownload(0L);
    }

    @Override
    public void start() {
        if (this.getContext() != null && this.downloadInfo != null) {
            if (this.tryOpenDeepLink()) {
                this.installed.set(true);
            } else if (!this.tryOpenApp()) {
                this.performAction();
            }
        }
    }

    @Override
    public boolean performAction() {
        if (this.status.get() == 1) {
            // 当前为待下载状态
            int networkType = NetworkUtil.getNetworkType(this.getContext());

            if (networkType == 0) {
                // Duration 0 is Toast.LENGTH_SHORT, and the text is passed as a string resource
                // id.
                Toast.makeText(
                        this.getContext(),
                        ResourceUtils.getStringId(this.getContext(), StringDecoder.decode("")),
                        0
                ).show();
            } else {
                // 根据网络状态决定是否弹窗
                if (SdkConfig.getInstance().allowsDirectDownload(networkType)) {
                    // 当前网络无需确认，直接下载
                    onUserConfirmed();
                } else {
                    // 否则弹窗让用户确认
                    showDownloadDialog();
                }
            }
            return true;
        } else {
            // 非待下载状态，交由下载器处理
            dispatchDownload();

            if (status.get() == 3 || status.get() == 4) {
                installed.set(false);
            } else if (status.get() == 6) {
                installed.set(true);
            }
        }

        return false;
    }

    @Override
    public boolean tryOpenApp() {
        if (this.downloadInfo == null) {
            return false;
        } else {
            String pkgName = this.downloadInfo.getPackageName();
            if (!TextUtils.isEmpty(pkgName) && AppUtils.isPackageInstalled(this.getContext(), pkgName)) {
                Intent intent = AppUtils.getLaunchIntent(this.getContext(), pkgName);
                if (intent == null) {
                    return false;
                } else {
                    intent.putExtra(StringDecoder.decode(""), true);

                    try {
                        this.getContext().startActivity(intent);
                    } catch (Throwable throwable) {
                        Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), throwable);
                    }

                    this.installed.set(true);
                    if (!this.notifyListeners(this.downloadKey, StringDecoder.decode(""), this.config)) {
                        EventReporter.reportPlay(this.getContext(), this.config, this.downloadKey, StringDecoder.decode(""));
                    }

                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * With a deep link URL, an Intent is resolved first. If it resolves, it is launched, reported
     * and tracked, and true is returned. If the URL is empty or does not resolve, a report is sent
     * unless the download is active or paused, and it is sent again only once installed is true.
     * Returns false in those cases and when there is no deep link.
     */
    public boolean tryOpenDeepLink() {
        if (config.getDeepLink() != null) {
            String url = this.config.getDeepLink().getDeepLinkUrl();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(StringDecoder.decode(""));
                intent.setData(uri);
                if (!AppUtils.canResolveIntent(this.getContext(), intent)) {
                    // Example: at status 1 with hasPrompted false, the report is sent and
                    // hasPrompted is set. A second call while installed is still false returns
                    // here without a report.
                    if (this.status.get() == 4 || this.status.get() == 3 || this.hasPrompted && !this.installed.get()) {
                        return false;
                    }

                    this.hasPrompted = true;
                    if (!this.notifyListeners(this.downloadKey, StringDecoder.decode(""), this.config)) {
                        EventReporter.reportPlay(this.getContext(), this.config, this.downloadKey, StringDecoder.decode(""));
                    }
                } else {
                    if (!(this.getContext() instanceof Activity)) {
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context such as the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    try {
                        this.getContext().startActivity(intent);
                    } catch (Throwable throwable) {
                        Logger.errorWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), throwable);
                    }

                    if (!this.notifyListeners(this.downloadKey, StringDecoder.decode(""), this.config)) {
                        EventReporter.reportPlay(this.getContext(), this.config, this.downloadKey, StringDecoder.decode(""));
                    }

                    DownloadEventTracker.getInstance().track(this.config, this.downloadKey);
                    return true;
                }
            } else {
                if (this.status.get() != 4 && this.status.get() != 3 && (!this.hasPrompted || this.installed.get())) {
                    this.hasPrompted = true;
                    if (!this.notifyListeners(this.downloadKey, StringDecoder.decode(""), this.config)) {
                        EventReporter.reportPlay(this.getContext(), this.config, this.downloadKey, StringDecoder.decode(""));
                    }
                }

            }
        }

        return false;
    }
}
