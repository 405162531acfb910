/*
 * Keeps downloads that finished but were not installed, and shows one install prompt dialog for
 * them. addPending stores records keyed by ad id and persists the map through PromptStateStore.
 * showPendingIfAny walks the map's values from last to first and shows the dialog for the first
 * record that is not installed and whose file exists, then empties and saves the map.
 * mPendingPackage holds the package of the shown dialog until the negative button, a cancel or
 * clearPending resets it. A separate map of completed records is loaded and saved under its own
 * keys.
 */
package com.ss.android.downloadlib.prompt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.opensdk.download.InstallManager;
import com.landarix.feiji.StringDecoder;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.DownloadEventUtils;
import com.ss.android.downloadlib.ad.model.DownloadRecord;
import com.ss.android.downloadlib.util.AdModelStore;
import com.ss.android.downloadlib.util.Logger;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.download.api.model.DialogModel;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 安装完成后的提示状态管理
 */
public class InstallPromptManager {
    private static final String TAG = "";
    private static InstallPromptManager sInstance;

    /**
     * Set true after a dialog is shown and never cleared in this class, so each instance shows at
     * most one dialog.
     */
    private boolean mPromptShown;
    private String mPendingPackage;
    private PromptStateStore mStore;
    /**
     * Keyed by ad id, so a new download for the same ad replaces the older record.
     */
    private Map<Long, DownloadRecord> mPending;
    /**
     * Ad ids added during this process; unlike the two maps, this set is not saved.
     */
    private Set<Long> mLoadedIds = new HashSet<>();
    private Map<Long, DownloadRecord> mDone;

    /**
     * 弹窗回调接口
     */
    public interface PromptCallback {
        /** 点击否定按钮后回调 */
        void onInstallDeclined();
    }

    /**
     * Both maps are loaded once here, each under its own pair of decoded keys.
     */
    private InstallPromptManager() {
        mPromptShown = false;
        mStore = new PromptStateStore();
        // 从存储中恢复已保存的下载记录
        mPending = mStore.load(StringDecoder.decode(""), StringDecoder.decode(""));
        mDone = mStore.load(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /** 获取单例实例 */
    public static InstallPromptManager getInstance() { // 获取单例实例
        if (sInstance == null) {
            sInstance = new InstallPromptManager();
        }
        return sInstance;
    }

    /** 显示安装提示弹窗 */
    private boolean showDialog(Context context, DownloadRecord record, PromptCallback callback, boolean showAgreePrivacy) {
        // extras is null when no AdModel is stored for the ad id, and it is passed as is to every
        // event.
        AdModel model = AdModelStore.getAdModel(record.adId);
        JSONObject extras = model != null ? model.getExtra() : null; // 获取扩展信息
        // showAgreePrivacy picks one of two titles and chooses between a fixed negative text and
        // one formatted with the host app's label. The message falls back to a decoded name when
        // appName is empty, and the dialog cannot be cancelled by the user.
        DialogModel dialog = new DialogModel.Builder(context)
                .setTitle(StringDecoder.decode(showAgreePrivacy ? "" : ""))
                .setMessage(String.format(StringDecoder.decode(""),
                        TextUtils.isEmpty(record.appName) ? StringDecoder.decode("") : record.appName))
                .setPositiveText(StringDecoder.decode(""))
                .setNegativeText(showAgreePrivacy ? StringDecoder.decode("")
                        : String.format(StringDecoder.decode(""),
                                context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes)))
                .setCancelable(false)
                .setIcon(PackageUtils.getApkIcon(context, record.filePath)) // 设置应用图标
                .setListener(new DialogModel.Listener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        // 点击安装：发送事件并触发安装
                        DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), StringDecoder.decode(""), true,
                                record.adId, record.logExtra, record.extValue, extras, 1);
                        // InstallManager takes an int id, so the long download id is narrowed
                        // here.
                        InstallManager.install(context, (int) record.adDownloadId);
                        dialog.dismiss();
                    }

                    /** 点击否定按钮 */
                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), StringDecoder.decode(""), true,
                                record.adId, record.logExtra, record.extValue, extras, 1);
                        if (callback != null) { // 回调非空判断
                            callback.onInstallDeclined();
                        }
                        // An empty name clears mPendingPackage whatever it holds.
                        clearPending(""); // 清除所有待安装状态
                        dialog.dismiss();
                    }

                    /** 弹窗取消时清除待安装状态 */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clearPending(""); // 清除所有待安装状态
                    }
                })
                .build();
        // A non-null result means the dialog was shown. Only then is the event sent and the
        // package recorded; otherwise false is returned and nothing changes.
        if (DownloadConfigManager.getUiFactory().showDialog(dialog) != null) {
            DownloadEventUtils.sendEventCompact(StringDecoder.decode(""), StringDecoder.decode(""), true,
                    record.adId, record.logExtra, record.extValue, extras, 1);
            mPendingPackage = record.packageName;
            return true;
        }
        return false;
    }

    /** 添加待安装的下载记录 */
    public void addPending(long downloadId, long adId, long extValue, String packageName, String appName, String logExtra, String filePath) {
        // A record for the same ad with the same file path returns early without saving. In every
        // other case the record is added or replaced, and the whole map is saved.
        if (mLoadedIds.contains(adId) || mPending.containsKey(adId)) {
            // 同一广告且文件路径相同时不重复添加
            DownloadRecord existing = mPending.get(adId);
            if (existing != null && TextUtils.equals(existing.filePath, filePath)) return;
        }
        mPending.put(adId, new DownloadRecord(downloadId, adId, extValue, packageName, appName, logExtra, filePath));
        mLoadedIds.add(adId);
        mStore.save(StringDecoder.decode(""), StringDecoder.decode(""), mPending);
        Logger.logDebugWithTag(TAG, StringDecoder.decode("") + appName);
    }

    /** 添加已完成的下载记录 */
    public void addCompleted(DownloadRecord record) {
        // The first completed record for an ad id is kept, and later ones for that id are ignored.
        if (record != null && !mDone.containsKey(record.adId)) {
            mDone.put(record.adId, record);
            mStore.save(StringDecoder.decode(""), StringDecoder.decode(""), mDone);
        }
    }

    /** 检查并显示待安装的弹窗 */
    public boolean showPendingIfAny(Context context, boolean showAgreePrivacy, PromptCallback callback) {
        if (!mPromptShown && !mPending.isEmpty()) {
            List<DownloadRecord> pendingList = new LinkedList<>(mPending.values());
            // Starting at the end and stepping back visits the map's values in reverse of their
            // iteration order.
            ListIterator<DownloadRecord> iterator = pendingList.listIterator(mPending.size());
            while (iterator.hasPrevious()) {
                DownloadRecord item = iterator.previous();
                // Records whose package is already installed or whose file is gone are skipped.
                if (item != null && !PackageUtils.isAppInstalled(context, item.packageName) &&
                        PackageUtils.fileExists(item.filePath)) {
                    if (!showDialog(context, item, callback, showAgreePrivacy)) { // 显示安装提示弹窗
                        // If the dialog fails to show, mPending and mPromptShown stay as they
                        // were, so a later call can try again.
                        return false;
                    }
                    // Every pending record is dropped, not only the one shown.
                    mPending.clear(); // 清空待安装列表，只取最新一条展示
                    mPromptShown = true;
                    mStore.save(StringDecoder.decode(""), StringDecoder.decode(""), mPending);
                    return true;
                }
            }
        }
        return false;
    }

    /** 检查指定包名是否处于待安装状态 */
    public boolean isPendingPackage(String pkgName) {
        // mPendingPackage starts null and TextUtils.equals treats two nulls as equal, so
        // isPendingPackage(null) is true before any dialog is shown.
        return TextUtils.equals(mPendingPackage, pkgName);
    }

    /** 清除指定包名（或全部）的待安装状态 */
    public void clearPending(String pkgName) {
        // A null or empty name clears the state unconditionally.
        if (TextUtils.isEmpty(pkgName)) {
            mPendingPackage = "";
            return;
        }
        // 仅当传入的包名与当前待安装包名一致时才清除
        if (TextUtils.equals(mPendingPackage, pkgName)) {
            mPendingPackage = "";
        }
    }
}
