/*
 * Base listener set on an ad view as both its click and its touch listener. onTouch records the
 * raw screen coordinates of the last down and up, and onClick passes them to the subclass's
 * onAdClick, then starts the download manager if there is one. bindView and setDownloadManager may
 * be called in either order; whichever comes second attaches the view to the manager.
 */
package com.bd.sdk.opensdk.core.click;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;

/**
 * Click on an ad's view: keeps where the touch went down and up, hands the click on,
 * and starts the ad's download when the ad has a download manager.
 */
public abstract class AdClickListener implements View.OnClickListener, View.OnTouchListener {
    protected final Context context;
    protected final SessionConfig adInfo;
    protected final String tag;
    protected final int type;
    protected AppDownloadManager downloadManager;
    private View adView;
    /**
     * -1 means no touch of that kind has been seen yet. Values persist until overwritten, so a
     * click that arrives without touch events reports old or -1 coordinates.
     */
    private int downX = -1;
    private int downY = -1;
    private int upX = -1;
    private int upY = -1;

    public AdClickListener(Context context, SessionConfig adInfo, String tag, int type) {
        this.context = context;
        this.adInfo = adInfo;
        this.tag = tag;
        this.type = type;
    }

    public abstract void onAdClick(View view, int startX, int startY, int endX, int endY);

    public void bindView(View view) {
        adView = view;
        if (downloadManager != null && view != null) {
            downloadManager.attachView(view);
        }
    }

    public void setDownloadManager(AppDownloadManager manager) {
        downloadManager = manager;
        if (manager != null && adView != null) {
            manager.attachView(adView);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = (int) event.getRawX();
            upY = (int) event.getRawY();
        }
        // Returns false so the event is not consumed and the view still produces its click.
        return false;
    }

    @Override
    public void onClick(View view) {
        onAdClick(view, downX, downY, upX, upY);
        if (downloadManager != null) {
            downloadManager.start();
        }
    }
}
