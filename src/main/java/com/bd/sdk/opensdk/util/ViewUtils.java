/*
 * Static helpers for Android views: cached display metrics, dp-to-pixel conversion, null-tolerant
 * setters for visibility, margins and text, touch-area expansion, fade animations and an on-screen
 * visibility test. Display metrics live in five static fields where -1 means unknown.
 * loadDisplayMetrics fills them first from a JSON string in PreferenceStore, else from the
 * Context's resources, and then saves a complete set back; the density getters call it first.
 * isVisibleOnScreen checks view state, measured size, alpha, position against the screen size and,
 * last, whether the screen is on and unlocked.
 */
package com.bd.sdk.opensdk.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.PreferenceStore;
import com.landarix.feiji.StringDecoder;

import org.json.JSONObject;

public class ViewUtils {

    /**
     * All five metric fields use -1 for "not loaded"; any negative value counts as missing, so one
     * bad field makes the whole set reload.
     */
    private static float density = -1;

    private static int densityDpi = -1;

    private static float scaledDensity = -1;

    private static int screenWidth = -1;

    private static int screenHeight = -1;

    static {
        // Runs once when the class loads; if AppContext has no context yet, the fields stay -1 and
        // later calls try again.
        loadDisplayMetrics(AppContext.getContext());
    }

    /**
     * The added 0.5 lets a caller's int cast round to nearest: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, which casts to 28. The returned float itself is not rounded.
     */
    public static float dipToPx(Context context, float dpi) {
        loadDisplayMetrics(context);
        final float scale = getDensity(context);
        return dpi * scale + 0.5f;
    }

    /**
     * Does nothing unless the value differs from the current one and is VISIBLE, INVISIBLE or
     * GONE; any other int is ignored.
     */
    public static void setVisibilitySafe(View v, int visibility) {
        if (v != null) {
            if (v.getVisibility() != visibility && isVisibilityValid(visibility)) v.setVisibility(visibility);
        }
    }

    /**
     * Does nothing once all five values are present. A null context falls back to AppContext, and
     * the method returns quietly if that is null too.
     */
    public static void loadDisplayMetrics(Context context) {
        if (context == null) {
            context = AppContext.getContext();
        }
        if (context == null) {
            return;
        }
        if (isMetricsMissing()) {
            String value = PreferenceStore.getInstance(context).get(StringDecoder.decode(""), null);
            if (!TextUtils.isEmpty(value)) {
                try {
                    // A parse failure resets every field to -1, so the resource fallback below
                    // loads a full set instead of mixing sources.
                    JSONObject json = new JSONObject(value);
                    density = Double.valueOf(json.optDouble(StringDecoder.decode(""), -1)).floatValue();
                    densityDpi = json.optInt(StringDecoder.decode(""), -1);
                    scaledDensity = Double.valueOf(json.optDouble(StringDecoder.decode(""), -1)).floatValue();
                    screenWidth = json.optInt(StringDecoder.decode(""), -1);
                    screenHeight = json.optInt(StringDecoder.decode(""), -1);
                } catch (Throwable e) {
                    density = scaledDensity = -1;
                    screenWidth = screenHeight = densityDpi = -1;
                }
            }
            // Checked again because stored JSON that lacks a key leaves that field at the -1
            // default of optInt or optDouble.
            if (isMetricsMissing()) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                density = metrics.density;
                densityDpi = metrics.densityDpi;
                scaledDensity = metrics.scaledDensity;
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                // Only a complete set is written back, so an incomplete one is never persisted.
                if (!isMetricsMissing()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(StringDecoder.decode(""), Float.valueOf(density).doubleValue());
                        json.put(StringDecoder.decode(""), densityDpi);
                        json.put(StringDecoder.decode(""), Float.valueOf(scaledDensity).doubleValue());
                        json.put(StringDecoder.decode(""), screenWidth);
                        json.put(StringDecoder.decode(""), screenHeight);

                        PreferenceStore.getInstance(context).put(StringDecoder.decode(""), json.toString());
                    } catch (Throwable ignored) {

                    }
                }
            }
        }
    }

    /**
     * Each argument grows one side outward, in pixels, from the hit rect in parent coordinates.
     * The parent must be a View or the cast throws. The parent holds a single TouchDelegate, so a
     * later call for another child replaces this one.
     */
    public static void expandHitArea(final View view, int top, int bottom, int left, int right) {
        Rect bounds = new Rect();
        view.getHitRect(bounds); // bounds will be set to values relative to the parent!!!

        bounds.top -= top;
        bounds.bottom += bottom;
        bounds.left -= left;
        bounds.right += right;

        TouchDelegate delegate = new TouchDelegate(bounds, view);
        ((View) view.getParent()).setTouchDelegate(delegate);
    }

    /**
     * A value of -3 leaves that side unchanged. The params are set again only when some argument
     * differs from the current margin, and the comparison uses the raw arguments, including -3.
     */
    private static void setMargins(View view, ViewGroup.MarginLayoutParams params, int left, int top, int right, int bottom) {
        if (view == null || params == null) return;
        if (params.leftMargin != left || params.topMargin != top || params.rightMargin != right || params.bottomMargin != bottom) {
            if (left != -3) params.leftMargin = left;
            if (top != -3) params.topMargin = top;
            if (right != -3) params.rightMargin = right;
            if (bottom != -3) params.bottomMargin = bottom;
            view.setLayoutParams(params);
        }
    }

    public static void setTextIfNotEmpty(TextView v, CharSequence text) {
        if (v != null && !TextUtils.isEmpty(text)) v.setText(text);
    }

    private static boolean isMetricsMissing() {
        return density < 0 || densityDpi < 0 || scaledDensity < 0 || screenWidth < 0 || screenHeight < 0;
    }

    private static boolean isVisibilityValid(int visibility) {
        return visibility == View.VISIBLE || visibility == View.GONE || visibility == View.INVISIBLE;
    }

    /**
     * The whole width must lie on screen, but vertically up to (100 - percent)% of the height may
     * be cut off at the top or the bottom. When context is non-null, the screen size is read live
     * from its resources.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isVisibleOnScreen(Context context, View view, int percent) {
        if (view != null && view.getParent() != null) {
            if (view.getWindowVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE) {
                if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
                    Logger.debug(StringDecoder.decode("") + view.getMeasuredWidth() + StringDecoder.decode("SwodWQ==") + view.getMeasuredHeight());
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // A view with alpha below 0.9 counts as not visible.
                    if (view.getAlpha() < 0.9f) {
                        Logger.debug(StringDecoder.decode(""));
                        return false;
                    }
                }
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                int[] location = new int[2];
                try {
                    //noinspection ResourceType
                    view.getLocationOnScreen(location);
                } catch (Exception ignore) {
                    Logger.debug(StringDecoder.decode(""));
                    return false;
                }
                int sW = getScreenWidth(context);
                int sH = getScreenHeight(context);

                // A negative x or a view that overruns the right screen edge fails outright.
                if (location[0] < 0 || sW - location[0] < viewWidth) {
                    Logger.debug(StringDecoder.decode(""));
                    return false;
                }

                // Example: height 200 and percent 50 allow 100 px hidden; y = -80 passes the top
                // check, and y = -120 fails it.
                int allViewHeight = (int) (viewHeight * (100.0 - percent) / 100.0);
                if (location[1] < 0 && (Math.abs(location[1]) > allViewHeight)) {
                    Logger.debug(StringDecoder.decode(""));
                    return false;
                } else if (location[1] + viewHeight - sH > allViewHeight) {
                    Logger.debug(StringDecoder.decode(""));
                    return false;
                } else {
                    Logger.debug(StringDecoder.decode(""));
                    // A null context makes this check fail through its catch, so the result is
                    // then false.
                    return isUnlockedAndScreenOn(context);
                }
            } else {
                Logger.debug(StringDecoder.decode(""));
                return false;
            }
        } else {
            Logger.debug(StringDecoder.decode(""));
            return false;
        }
    }

    /**
     * Does nothing unless the view's params are MarginLayoutParams.
     */
    public static void setMarginsIfLayout(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            setMargins(view, layoutParams, left, top, right, bottom);
        }
    }

    /**
     * Returns screen coordinates in pixels, or null when the view is null or not VISIBLE, so
     * callers must check for null.
     */
    public static int[] getScreenLocation(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location;
        } else {
            return null;
        }
    }

    /**
     * getWidth and getHeight report the laid-out size, which is 0 before layout.
     */
    public static int[] getViewSize(View view) {
        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            return new int[]{width, height};
        } else {
            return null;
        }
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static float getDensity(Context context) {
        loadDisplayMetrics(context);
        return density;
    }

    /**
     * The old cache is destroyed first so the bitmap reflects current content; the drawing cache
     * is left enabled afterwards.
     */
    public static Bitmap getDrawingBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static int getDensityDpi(Context context) {
        loadDisplayMetrics(context);
        return densityDpi;
    }

    /**
     * With a context, reads the live metrics on every call; the cached field is used only when
     * context is null.
     */
    public static int getScreenHeight(Context context) {
        loadDisplayMetrics(context);
        return context == null ? screenHeight : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        loadDisplayMetrics(context);
        return context == null ? screenWidth : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Animates the decoded property from 1 to 0 over 800 ms. On end it hides the view with GONE
     * and runs a zero-length animation back to 1, so the view is at 1 again the next time it is
     * shown.
     */
    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, StringDecoder.decode(""), 1.0f, 0.0f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibilitySafe(view, View.GONE);
                ObjectAnimator.ofFloat(view, StringDecoder.decode(""), 0.0f, 1.0f).setDuration(0).start();
            }
        });
        alpha.setDuration(800);
        alpha.start();
    }

    /**
     * The view is made VISIBLE before the 300 ms 0-to-1 animation starts.
     */
    public static void fadeIn(final View view) {
        if (view == null) {
            return;
        }
        setVisibilitySafe(view, View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, StringDecoder.decode(""), 0.0f, 1.0f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * Returns false when the screen is off, either service is missing, the keyguard restricts
     * input, or any exception is thrown, including one caused by a null context.
     */
    public static boolean isUnlockedAndScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(StringDecoder.decode(""));
            if (powerManager == null) {
                return false;
            }
            if (!powerManager.isScreenOn()) return false;
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(StringDecoder.decode(""));
            if (keyguardManager == null) {
                return false;
            }
            return !keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            Logger.debug(StringDecoder.decode("") + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
