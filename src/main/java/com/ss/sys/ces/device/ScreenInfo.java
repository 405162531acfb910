/*
 * Keeps display measurements in static fields that other classes read directly. collect refreshes
 * size, density and dpi in that order, and DeviceInfo reads screenWidth, screenHeight and
 * densityDpi right after calling it. Each step catches its own failure, so a failed step leaves
 * its fields at 0 or at an earlier call's values.
 */
package com.ss.sys.ces.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.landarix.feiji.StringDecoder;

public class ScreenInfo {
    private static String unusedTag = StringDecoder.decode("");
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int density = 0;
    public static int densityDpi = 0;
    private static int xDpi = 0;
    private static int yDpi = 0;

    public static void collect(Context context) {
        updateSize(context);
        updateDensity(context);
        updateDpi(context);
    }

    /**
     * From API 17 getRealSize gives the full physical display size. From API 13 getSize is used
     * instead, and older versions use the separate width and height getters. A null context throws
     * inside the try and is caught.
     */
    private static void updateSize(Context context) {
        try {

            WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(""));
            Display display = wm.getDefaultDisplay();
            Point outSize = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(outSize);
                screenWidth = outSize.x;
                screenHeight = outSize.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(outSize);
                screenWidth = outSize.x;
                screenHeight = outSize.y;
            } else {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void updateDensity(Context context) {
        // A null context returns early and leaves the previous values. The other two steps rely on
        // their catch blocks instead.
        if (context == null) {
            return;
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The cast truncates, so a density of 2.75 is stored as 2.
            density = (int) dm.density;
            densityDpi = dm.densityDpi;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void updateDpi(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The float dpi values are truncated toward zero when stored.
            xDpi = (int) dm.xdpi;
            yDpi = (int) dm.ydpi;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
