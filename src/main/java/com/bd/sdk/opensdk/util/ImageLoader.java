/*
 * Downloads image bytes on a two-thread pool, delivers the result on the main thread, and decodes
 * bytes into a Drawable. Every load ends in exactly one callback: onLoaded with a non-empty body,
 * or onFailed otherwise.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches an ad image's bytes over HTTP and turns bytes into a Drawable. */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so both callbacks always run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void onLoaded(byte[] data);

        void onFailed();
    }

    public static void loadImage(Context context, final String url, final ImageCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Only a 200 response reads the body; any other code leaves data null and ends
                    // in onFailed.
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        // Copies the body in 8192-byte steps until the stream reports its end.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        data = out.toByteArray();
                    }
                    conn.disconnect();
                } catch (Throwable e) {
                    // Failures are logged and fall through to the posted callback, so the caller
                    // is not left waiting.
                    Logger.errorWithThrowable("ImageLoader", "image load failed: " + url, e);
                }
                final byte[] result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body counts as a failure too.
                        if (result != null && result.length > 0) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    /** Decodes image bytes; null when they are no image. The image type does not change the decoding. */
    public static Drawable decodeDrawable(byte[] data, int imageType) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, and this method then returns
        // null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }
}
