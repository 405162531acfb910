/*
 * Holds the state for one native feed ad rendered into a container the caller supplies. The
 * constructor creates the SDK loader and resolves the layout and view ids by name, and
 * NativeFeedListener later fills those views from a loaded ad. The listener stores the action
 * button in actionButton. The shared downloadListener writes download progress and status labels
 * onto that button and forwards download outcomes to callback. timedDisplay and removeAfterShow
 * are read only after a load, to decide whether to schedule a display or clear the container
 * again.
 */
package com.landarix.feiji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidquery.AQuery;
import com.bd.sdk.opensdk.TTAdNative;
import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.gs_byte.mod.BtAdResult;

public final class NativeAdBanner {
    Activity activity;
    /**
     * Read by NativeFeedListener after a load; when true, the inflated ad view is passed to
     * AdManager.scheduleDisplay with the value 2000.
     */
    boolean timedDisplay;
    boolean removeAfterShow;
    ViewGroup container;
    int layoutId;
    AQuery adQuery;
    int titleId;
    int descriptionId;
    int closeId;
    int imageId;
    int buttonId;
    TTAdNative adNative;
    /**
     * NativeFeedListener sets this for each loaded ad and clears it before the next one is
     * inflated; the download callbacks check it for null and leave the UI alone while it is unset.
     */
    Button actionButton;
    AdResultListener callback;
    /**
     * One listener instance serves every ad this banner loads, so download events always update
     * whichever button is current.
     */
    final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        @SuppressLint("")
        public final void onDownloadActive(long totalBytes, long currBytes, String url, String name) {
            if (actionButton != null) {
                // Guards the division below: when totalBytes is zero or less, only a fixed decoded
                // label is shown.
                if (totalBytes <= 0L) {
                    actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
                    return;
                }
                // The percentage uses long arithmetic and multiplies before dividing. For example,
                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25, which is
                // placed between two decoded text pieces.
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")) + ((currBytes * 100L) / totalBytes) + StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
        }

        @Override
        @SuppressLint("")
        public final void onDownloadPaused(long totalBytes, long currBytes, String url, String name) {
            if (actionButton != null) {
                // The total size may still be unknown
                if (totalBytes <= 0L) {
                    // Unlike the active case, nothing is written here, so the button keeps its
                    // last text.
                    return;
                }
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")) + ((currBytes * 100L) / totalBytes) + StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String url, String name) {
            // Failure, finish and install each relabel the button and report their own BtAdResult;
            // onIdle only relabels.
            if (actionButton != null) {
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
            if (callback != null) {
                callback.onResult(BtAdResult.DOWNLOAD_FAILED);
            }
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String url, String name) {
            if (actionButton != null) {
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
            if (callback != null) {
                callback.onResult(BtAdResult.DOWNLOAD_FINISHED);
            }
        }

        @Override
        public final void onInstalled(String packageName, String name) {
            if (actionButton != null) {
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
            if (callback != null) {
                callback.onResult(BtAdResult.INSTALLED);
            }
        }

        @Override
        public final void onIdle() {
            if (actionButton != null) {
                actionButton.setText(StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
            }
        }
    };

    /**
     * Resolves all resource ids once, up front; getIdentifier returns 0 for any name it cannot
     * find.
     */
    public NativeAdBanner(Activity activity, boolean timedDisplay, boolean removeAfterShow, ViewGroup container, AdResultListener callback) {
        this.activity = activity;
        this.timedDisplay = timedDisplay;
        this.removeAfterShow = removeAfterShow;
        this.container = container;
        // Each banner gets its own loader from the shared ad manager, bound to the activity passed
        // in.
        this.adNative = AdManagerHolder.getAdManager().createAdNative(this.activity);
        this.callback = callback;
        this.layoutId = ResourceUtil.getLayoutId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.titleId = ResourceUtil.getViewId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.descriptionId = ResourceUtil.getViewId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.closeId = ResourceUtil.getViewId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.imageId = ResourceUtil.getViewId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
        this.buttonId = ResourceUtil.getViewId(this.activity, StringDecryptorUtf8.decrypt(StringDecoder.decode(""), StringDecoder.decode("")));
    }

    /**
     * Returns the shorter screen side in pixels, for example 1080 for a 1080x2340 display, and
     * falls back to 600 if the metrics cannot be read.
     */
    static int getMinScreenSize(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        } catch (Throwable e) {
            return 600;
        }
    }
}
