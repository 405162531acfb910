/*
 * Exercises the ad download layer on Robolectric. setUp gives DownloadConfigManager the
 * application and sends every tracked event into the events list through DownloadFacade's
 * configurator. The listener records each status callback as a word in statuses. Each test then
 * drives one entry point: a click through the facade, messages fed to an AdDownloadTask, a
 * package-added broadcast, entries in shared preferences, the install prompt, package binding,
 * store and link opening, an out-of-space failure, or the restart throttle. It then checks what
 * reached the two lists or the preferences.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import com.android.opensdk.activity2.PermissionActivity;
import com.android.opensdk.download.DownloadNotifyTest;
import com.landarix.feiji.StringDecoder;
import com.ss.android.a.a.a.EventListener;
import com.ss.android.adsdk.api.event.EventData;
import com.ss.android.adsdk.api.model.AdConfig;
import com.ss.android.adsdk.api.model.AdEvent;
import com.ss.android.adsdk.api.model.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.a.a.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.AdDownloadTask;
import com.ss.android.downloadlib.ad.AdEventTracker;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.DownloadEventHandler;
import com.ss.android.downloadlib.ad.exception.AppJumpException;
import com.ss.android.downloadlib.cleanup.ThrottleManager;
import com.ss.android.downloadlib.prompt.InstallPromptManager;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.event.payload.EventPayload;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

/**
 * J12: a download button's click goes DownloadFacade -> DownloadManager -> AdDownloadTask -> AdDownloadController
 * -> InstallManager (the engine), and the engine's status comes back to the bound listener. Then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may arrive on engine threads while the test thread reads, hence
     * CopyOnWriteArrayList for both lists.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final List<EventPayload> events = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    /**
     * Each callback appends a fixed word, and tests compare whole sequences, so the order of the
     * callbacks matters.
     */
    private final DownloadStatusListener listener = new DownloadStatusListener() {
        @Override
        public void onDownloadActive(EventData data, int percent) {
            statuses.add("active");
        }

        @Override
        public void onDownloadPaused(EventData data, int percent) {
            statuses.add("paused");
        }

        @Override
        public void onDownloadFailed(EventData data) {
            statuses.add("failed");
        }

        @Override
        public void onDownloadFinished(EventData data) {
            statuses.add("finished");
        }

        @Override
        public void onInstalled(EventData data) {
            statuses.add("installed");
        }

        @Override
        public void onIdle() {
            statuses.add("idle");
        }

        @Override
        public void onDownloadStart(DownloadModel model, AdEvent event) {
            statuses.add("start");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DownloadConfigManager.setContext(app);
        // The configurator's event listener is replaced, so every payload the layer reports lands
        // in events.
        DownloadFacade.getInstance(app).getConfigurator().setEventListener(new EventListener() {
            @Override
            public void onEvent(EventPayload payload) {
                events.add(payload);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The URL is both key and download URL, and the file goes to files/apks/game.apk. The ad id is
     * the only field that tells models apart.
     */
    private AdDownloadModel model(String url, long adId) {
        return new AdDownloadModel.Builder().setAdId(adId).setKey(url).setDownloadUrl(url).setName("Game")
                .setPackageName("com.example.game").setLogExtra("log")
                .setSavePath(new File(app.getFilesDir(), "apks").getPath()).setFileName("game.apk").build();
    }

    /**
     * Polls up to 100 rounds of 50 ms (about five seconds), idling the main looper each round so
     * posted callbacks run. It returns quietly if the status never comes, and the assertions that
     * follow catch that.
     */
    private void waitFor(String status) throws InterruptedException {
        for (int i = 0; i < 100 && !statuses.contains(status); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clickStartsTheDownloadThroughTheEngineAndItsStatusReachesTheListener() throws Exception {
        String url = server.url("/game.apk").toString();
        DownloadFacade facade = DownloadFacade.getInstance(app);
        // The OS part: the engine's bound download service answers the bind.
        DownloadNotifyTest.bindDownloadService();

        // Binding alone reports idle, before any click.
        facade.bind(app, 1, listener, model(url, 7));
        assertEquals("idle", statuses.get(0));

        // The event is dispatched under the model's URL, which is its key.
        facade.dispatchEvent(url, 2, new AdConfig(), new AdEvent().setStartTag("dl_start"));
        // The controller first asks for a (hidden) permission through PermissionActivity; nothing starts before.
        assertEquals(List.of("idle"), statuses);
        // The start is held back until the permission request that the controller opened as an
        // activity is answered.
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The activity is built from the very intent that was started, and it is answered with
        // "granted" for the permissions that intent carries, under request code 1.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).create().get();
        activity.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"),
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the answer the activity finishes itself.
        assertTrue(activity.isFinishing());
        waitFor("failed");

        // The click reaches the engine: after the start, the engine's states and its failure at the hidden
        // Range header (nothing reaches the server) come back to the bound listener.
        assertEquals(List.of("idle", "start"), statuses.subList(0, 2));
        // The run ends in failure, and the server never sees a request.
        assertEquals("failed", statuses.get(statuses.size() - 1));
        assertEquals(0, server.getRequestCount());
        // The first tracked event carries the start tag given at the click and the ad id 7 from
        // the model.
        assertEquals("dl_start", events.get(0).getTag());
        assertEquals(7, events.get(0).getAdId());
    }

    @Test
    public void aFailedDownloadThatRunsAgainNeedsNoEventListener() {
        // The event listener is cleared, so this path must run with none set.
        DownloadConfigManager.setEventListener(null);
        AdDownloadTask task = new AdDownloadTask();
        task.setModel(new AdDownloadModel.Builder().setAdId(8).setKey("http://x/c.apk").setDownloadUrl("http://x/c.apk").build());
        task.setAdEvent(new AdEvent());
        task.addListener(1, listener);
        // One DownloadInfo object is fed twice with message code 3. As the recorded words show,
        // status -1 reaches the listener as failed and status 1 as active.
        DownloadInfo info = new DownloadInfo.Builder("http://x/c.apk").setName("c.apk").build();
        info.setDownloadId(5);
        info.setStatus(-1);
        task.onMessage(Message.obtain(null, 3, info));
        info.setStatus(1);
        info.setTotalBytes(100);
        // The second message, for the same task now running again with 100 total bytes, must still
        // reach the listener as active.
        task.onMessage(Message.obtain(null, 3, info));
        assertEquals(List.of("failed", "active"), statuses);
    }

    @Test
    public void packageAddedBroadcastCompletesThePendingInstallEvent() throws Exception {
        // getInstance is called only so the facade exists before the tracker and the receiver are
        // used.
        DownloadFacade.getInstance(app);
        // The pending event holds ad id 5, ext value 9, a log extra, an apk path and the package
        // name that the broadcast below names.
        AdEventTracker.getInstance().addPendingEvent(5, 9, "log", "/sdcard/game.apk", "com.example.added");

        // The OS part: deliver the package-added broadcast to the receiver the manifest declares for it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"));
        // Exactly one manifest receiver must answer package-added, and it is built and called
        // directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, added);
        // Idling lets any work the receiver posted run before the events are read.
        ShadowLooper.idleMainLooper();

        // Events may arrive in any order, so the loop only asks whether some payload pairs ad id 5
        // with ext value 9.
        boolean reported = false;
        for (EventPayload payload : events) {
            reported |= payload.getAdId() == 5 && payload.getExtValue() == 9;
        }
        assertTrue(reported);
    }

    @Test
    public void cleanupSkipsEmptyEntriesAndDropsExpiredOnes() throws Exception {
        // These are the shared preferences the ad service keeps its entries in, opened under the
        // name StringDecoder returns.
        SharedPreferences prefs = app.getSharedPreferences(StringDecoder.decode(""), 0);
        AdModel stale = new AdModel(model("http://x/a.apk", 3));
        // Four days is 4*24*3600*1000L = 345,600,000 ms. The long literal comes last, but
        // 4*24*3600 = 345,600 fits in an int, so nothing overflows.
        stale.setTimestamp(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        // Empty entries "1" and "2" sit around the stale "3". The cleanup must skip them and still
        // reach "3".
        prefs.edit().putString("1", "").putString("3", stale.toJson().toString()).putString("2", "").commit();

        DownloadFacade.getInstance(app).getAdService().cleanExpiredEntries(0);
        // The cleanup finishes off the test thread, so this polls up to 100 times 20 ms for key
        // "3" to vanish.
        for (int i = 0; i < 100 && prefs.contains("3"); i++) {
            Thread.sleep(20);
        }
        assertFalse(prefs.contains("3"));
    }

    @Test
    public void installPromptShowsTheLatestPendingApkOnce() throws Exception {
        File apk = new File(app.getCacheDir(), "game.apk");
        // The prompt needs the apk to exist on disk.
        assertTrue(apk.createNewFile());
        InstallPromptManager prompts = InstallPromptManager.getInstance();
        // The pending entry names a package that is not installed, so it qualifies for a prompt.
        prompts.addPending(11, 21, 1, "com.example.notinstalled", "Game", "log", apk.getPath());

        // The first call shows a dialog and reports true.
        assertTrue(prompts.showPendingIfAny(app, false, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(prompts.isPendingPackage("com.example.notinstalled"));
        // The package stays pending, yet a second call shows nothing: each pending apk is prompted
        // once.
        assertFalse(prompts.showPendingIfAny(app, false, null));
    }

    @Test
    public void aWatchedPackageReportsItsInstallOnceAndAMissingPackageIsNotWatched() {
        SharedPreferences prefs = app.getSharedPreferences(StringDecoder.decode(""), 0);
        // The model has only an ad id of 4 and a package name, and it is stored under key "4".
        AdDownloadModel tracked = new AdDownloadModel.Builder().setAdId(4).setPackageName("com.example.tracked").build();
        prefs.edit().putString("4", new AdModel(tracked).toJson().toString()).commit();
        // A null package binding must not disturb the later binding.
        DownloadEventHandler.getInstance().bindId(null, 1);
        DownloadEventHandler.getInstance().bindId("com.example.tracked", 4);

        // Unbinding the watched package reports an event for ad id 4 and removes its stored entry.
        DownloadEventHandler.getInstance().unbindId("com.example.tracked");
        assertEquals(4, events.get(events.size() - 1).getAdId());
        assertFalse(prefs.contains("4"));
        int reported = events.size();
        // With the entry gone, a second unbind reports nothing more.
        DownloadEventHandler.getInstance().unbindId("com.example.tracked");
        assertEquals(reported, events.size());
    }

    @Test
    public void linksAndTheStoreAreOpenedWithTheCodesOwnIntents() {
        try {
            // Nothing answers the store intent, so the call throws AppJumpException with type 4
            // and code 1.
            PackageUtils.openInMarket(app, "market://details?id=com.example.game");
            fail();
        } catch (AppJumpException e) {
            // Nothing on the device answers the store intent.
            assertEquals(4, e.getType());
            assertEquals(1, e.getCode());
        }
        // The same intent the code probes with is registered to resolve to a browser activity, so
        // openUrl finds a handler.
        Intent probe = new Intent(StringDecoder.decode("")).setData(Uri.parse("https://example.com/landing"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(probe, info);
        try {
            // Even with a handler found, openUrl throws type 1, and it still starts
            // PermissionActivity with the URL as an extra.
            PackageUtils.openUrl(app, "https://example.com/landing", "com.example.game");
            fail();
        } catch (AppJumpException e) {
            assertEquals(1, e.getType());
        }
        // On Android 8+ the link is opened from PermissionActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/landing", started.getStringExtra("url"));
    }

    @Test
    public void anOutOfSpaceFailureIsReportedAndCleansTheCacheForARestart() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(StringDecoder.decode(""), 0);
        // The stored entry under "9" is the one the failure handling looks up by the id in the
        // download's extra.
        prefs.edit().putString("9", new AdModel(model("http://x/b.apk", 9)).toJson().toString()).commit();
        DownloadInfo info = new DownloadInfo.Builder("http://x/b.apk").setDir(app.getFilesDir().getPath()).setName("b.apk").build();
        // The ad id sits in the download's extra under a hidden key.
        info.setExtra(new JSONObject().put(StringDecoder.decode(""), "9").toString());

        // The OS part: the external storage has free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);

        // The failure carries code 1006 with the message "no space", and status -1.
        new DownloadStatusHandler().onDownloadStatusChanged(info, new DownloadException(1006, "no space"), -1);
        // Reports come in off the test thread, so this polls up to 100 times 20 ms for two events.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(20);
        }
        // The failure report, then CacheCleanTask's report once it freed the space.
        assertEquals(2, events.size());
        // The second event, from the cleanup, belongs to ad id 9.
        assertEquals(9, events.get(1).getAdId());
        // The clean-up counted one restart of the task: two more reach the limit.
        ThrottleManager.getInstance().recordAttempt(info.getDownloadUrl());
        ThrottleManager.getInstance().recordAttempt(info.getDownloadUrl());
        // After the cleanup's attempt and these two, the URL has three attempts and is no longer
        // under the limit.
        assertFalse(ThrottleManager.getInstance().isUnderLimit(info.getDownloadUrl()));
    }

    @Test
    public void throttleAllowsAFreedDownloadTwoRestarts() {
        ThrottleManager throttle = ThrottleManager.getInstance();
        // A key with no attempts recorded is under the limit.
        assertTrue(throttle.isUnderLimit("k"));
        throttle.recordAttempt("k");
        throttle.recordAttempt("k");
        // With two attempts a key is still under the limit. The third attempt puts it over.
        assertTrue(throttle.isUnderLimit("k"));
        throttle.recordAttempt("k");
        assertFalse(throttle.isUnderLimit("k"));
        // A null key is never under the limit.
        assertFalse(throttle.isUnderLimit(null));
    }
}
