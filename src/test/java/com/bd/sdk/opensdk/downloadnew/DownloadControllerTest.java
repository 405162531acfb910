/*
 * Tests the direct-download path. DownloadFactory builds AppDownloadManager controllers for an ad
 * described by a SessionConfig with an AppInfo, DownloadHelper configures the download library
 * through DownloadConfigManager and keeps click listeners, and PromptHandler shows the library's
 * dialogs. The MockWebServer only supplies real urls; its request count confirms that nothing was
 * downloaded. setUp gives the application to AppContext and DownloadConfigManager before any
 * controller is made.
 */
package com.bd.sdk.opensdk.downloadnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.opensdk.activity2.PermissionActivity;
import com.bd.sdk.opensdk.TTAppDownloadListener;
import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.SdkConfig;
import com.bd.sdk.opensdk.core.d.AppInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.downloadnew.adapter.PermissionRequester;
import com.bd.sdk.opensdk.downloadnew.adapter.PromptHandler;
import com.bd.sdk.opensdk.downloadnew.controller.DownloadHelper;
import com.bd.sdk.opensdk.downloadnew.core.AppDownloadManager;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.downloadlib.DownloadManager;
import com.ss.android.downloadlib.ad.DownloadConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * CopyOnWriteArrayList, so listener callbacks from any thread can append while toString reads
     * a snapshot.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    /**
     * Each callback becomes one string; the active and finished states include byte counts and the
     * app name, for example "active 512/1024 Game".
     */
    private final TTAppDownloadListener listener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            states.add("idle");
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            states.add("active " + currBytes + "/" + totalBytes + " " + appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            states.add("paused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            states.add("failed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            states.add("finished " + totalBytes + " " + appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            states.add("installed");
        }
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DownloadConfigManager.setContext(app);
        // Allows direct download on whatever network type NetworkUtil reports for the Robolectric
        // device, so the tests don't depend on that type.
        SdkConfig.getInstance().setDirectDownloadNetworkTypes(NetworkUtil.getNetworkType(app));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds an ad with key 42 whose AppInfo names the app Game, with package com.example.game and
     * the given download url. Inside this method, the local AppInfo called app hides the
     * Application field.
     */
    private SessionConfig ad(String url) {
        AppInfo app = new AppInfo();
        app.setAppName("Game");
        app.setDownloadUrl(url);
        app.setPackageName("com.example.game");
        SessionConfig config = new SessionConfig();
        config.setKey("42");
        config.setAppInfo(app);
        return config;
    }

    // The click runs up to the download library's storage permission, whose name is hidden: it is denied, so
    // the job ends there and the listener has only the idle state.
    @Test
    public void controllerReportsIdleToTheListenerAndItsClickEndsAtTheHiddenPermission() throws Exception {
        AppDownloadManager controller = DownloadFactory.createDirectDownloader(app, ad(server.url("/game.apk").toString()), "tag");
        controller.setDownloadListener(listener);
        // setDownloadListener alone reports idle, before start is called.
        assertEquals("[idle]", states.toString());

        controller.start();
        // Running the main looper lets start carry out its posted work before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent, so the activity is built from it by hand.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("[idle]", states.toString());
        // Zero server requests means no byte of the apk was fetched.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void helperConfiguresTheLibraryOnceAndControllersBindTheLibraryTaskByDownloadUrl() {
        DownloadHelper.getDownloader();
        // The first getDownloader installs a PermissionRequester as the library's checker. After
        // the checker is cleared, a second call leaves it null, so the setup does not run again.
        DownloadPermissionChecker checker = DownloadConfigManager.getPermissionChecker();
        assertTrue(checker instanceof PermissionRequester);
        DownloadConfigManager.setPermissionChecker(null);
        DownloadHelper.getDownloader();
        assertNull(DownloadConfigManager.getPermissionChecker());
        // Restored because DownloadConfigManager is reached through static methods and its checker
        // outlives this test.
        DownloadConfigManager.setPermissionChecker(checker);

        String url = server.url("/a.apk").toString();
        AppDownloadManager controller = DownloadFactory.createDirectDownloader(app, ad(url), "tag");
        // Creating a controller registers a library task under the ad's download url, and release
        // removes it.
        assertNotNull(DownloadManager.getInstance().findAdTask(url));
        controller.release();
        assertNull(DownloadManager.getInstance().findAdTask(url));

        String plain = server.url("/b.apk").toString();
        // An external downloader is bound the same way, by its plain url.
        AppDownloadManager simple = DownloadFactory.createExternalDownloader(app, plain, "b");
        assertNotNull(DownloadManager.getInstance().findAdTask(plain));
        simple.release();
        assertNull(DownloadManager.getInstance().findAdTask(plain));
    }

    // a listener whose id lies outside the cached Integer range is still called after a garbage collection
    @Test
    public void helperKeepsListenersThroughGarbageCollection() throws Exception {
        DownloadHelper.addListener(1000, (id, config, tag, label, extra) -> states.add(id + " " + label));
        for (int i = 0; i < 3; i++) {
            // Three rounds of System.gc with 50 ms pauses give the collector chances to clear
            // anything the helper does not hold strongly before the dispatch.
            System.gc();
            Thread.sleep(50);
        }
        // Dispatching label "click" must reach the listener registered as 1000, giving "1000
        // click".
        DownloadHelper.dispatchToListeners("tag", "click", new SessionConfig(), null);
        // Removed before asserting, so the helper's static listeners no longer call into this
        // test's list.
        DownloadHelper.removeListener(1000);
        assertEquals("[1000 click]", states.toString());
    }

    @Test
    public void promptHandlerShowsLibraryDialogsOnTheActivityAndReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        DialogModel model = new DialogModel.Builder(activity).setTitle("Install?").setMessage("Game").setPositiveText("Yes")
                .setNegativeText("No").setListener(new DialogModel.Listener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        clicks.add("yes");
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        clicks.add("no");
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clicks.add("cancel");
                    }
                }).build();
        // PromptHandler is built with the Application, while the model was built with the
        // activity; the returned dialog must be a showing AlertDialog titled from the model.
        AlertDialog dialog = (AlertDialog) new PromptHandler(app).showDialog(model);
        assertTrue(dialog.isShowing());
        assertEquals("Install?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted. The list must then hold only "yes", so the
        // dismissal after the click reaches neither onNegativeClick nor onCancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes]", clicks.toString());
    }
}
