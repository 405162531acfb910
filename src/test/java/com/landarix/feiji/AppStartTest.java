/*
 * Starts the app through Robolectric with its own application class. For the whole class, an
 * AdServer and a CrashCollector are bound to the ports named by the sdk.ad.server and
 * crash.log.url properties. The test then renders the main window into a 480 by 800 bitmap and
 * writes it as a PNG; native graphics mode makes the drawing produce real pixels.
 */
package com.landarix.feiji;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import stubs.AdServer;
import stubs.CrashCollector;

// J1: the app starts as Android starts it, with the ad server and the crash collector from stubs/ on the ports
// its settings name, and its window is written to a PNG (-Dfeiji.screenshot names the file)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static AdServer adServer;
    private static CrashCollector crashCollector;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Only the port is taken from each URI; the host part plays no role here.
        adServer = new AdServer(URI.create(System.getProperty("sdk.ad.server", "http://127.0.0.1:18080/")).getPort());
        crashCollector = new CrashCollector(URI.create(System.getProperty("crash.log.url", "http://127.0.0.1:18081/")).getPort(), new File("target/crash-collector"));
        crashCollector.start();
    }

    @AfterClass
    public static void stopStandIns() {
        adServer.stop();
        crashCollector.stop();
    }

    @Test
    public void startsAndWritesScreenshot() throws Exception {
        // Proves that Robolectric started FeijiApplication as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FeijiApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.banner_container));

        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800, so the drawing fills the bitmap of the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("feiji.screenshot", "target/feiji-start.png"));
        // getAbsoluteFile comes first because a bare file name has no parent, so getParentFile
        // would otherwise return null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
