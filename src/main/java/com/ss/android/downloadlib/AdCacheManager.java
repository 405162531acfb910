/*
 * Keeps ad download records as JSON strings in private SharedPreferences, keyed by the ad id
 * written as a decimal string, and reports events about them through DownloadEventUtils.
 * saveAdInfoAsync writes a record and updateAdInfo merges fields into one that already exists. The
 * send methods read a record by id and send an event built from its extra JSON. RetryTask moves a
 * state-1 record to state 2 and then polls for the app's install, while CleanupTask sweeps every
 * record, dropping stale ones and reporting installed ones. The busy counter stops a sweep from
 * being submitted while a retry runs, and activePackages lets onPackageInstalled skip packages a
 * retry is already polling.
 */
package com.ss.android.downloadlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;
import com.ss.android.api.core.model.DownloadEventConfig;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.AdService;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.ad.DownloadConfigManager;
import com.ss.android.downloadlib.ad.DownloadEventUtils;
import com.ss.android.downloadlib.util.ApkUtils;
import com.ss.android.downloadlib.util.PackageUtils;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages cached ad download info with expiration and completion callbacks.
 * Handles persistence, cleaning, and event tracking of ad-related download status.
 */
public class AdCacheManager implements AdService {

    /**
     * Created lazily by the synchronized getInstance, so only one instance exists.
     */
    private static AdCacheManager instance;
    /**
     * Runs the cleanup, retry and save tasks. A cached pool lets a retry that sleeps for minutes
     * run without blocking the other tasks.
     */
    private ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Number of RetryTasks now running. cleanExpiredEntries submits no sweep while it is nonzero,
     * so a sweep does not act on a record a retry is still working on.
     */
    private final AtomicInteger busy = new AtomicInteger();
    /**
     * Package names that retrySendEvent is polling. It is changed from pool threads and read by
     * onPackageInstalled, hence the concurrent set.
     */
    private Set<String> activePackages = new CopyOnWriteArraySet<>();

    private AdCacheManager() {
    }

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Builds event extras by copying the ad's extra, adding taskType only when it is non-negative
     * and always adding eventVal. If parsing the extra fails, the result is null. If a later put
     * fails, the object is returned part-built.
     */
    private JSONObject buildEventObject(AdModel ad, int eventVal, int taskType) {
        JSONObject eventObj = null;
        try {
            if (ad.getExtra() == null) {
                eventObj = new JSONObject();
                if (taskType >= 0) {
                    eventObj.putOpt(StringDecoder.decode(""), taskType);
                }
            } else {
                // Copying through toString leaves the ad's own extra object unchanged when keys
                // are added.
                eventObj = new JSONObject(ad.getExtra().toString());
                if (taskType >= 0) {
                    eventObj.putOpt(StringDecoder.decode(""), taskType);
                }
            }
            eventObj.put(StringDecoder.decode(""), eventVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventObj;
    }

    /**
     * Applies the sweep rules to one record through the caller's editor, so removals take effect
     * only when the caller applies it. A state-1 record is removed after 3 days (3 × 86,400,000 ms
     * = 259,200,000). A state-2 record is removed after 7 days (604,800,000 ms), or when it has no
     * package name, or once the app is installed, in which case an event is sent first. Records in
     * other states are kept. For example, a state-2 record 8 days old is removed with no event.
     */
    private void cleanupEntry(AdModel ad, SharedPreferences.Editor ed, String key, int taskType) {
        if (ad != null && ed != null && !TextUtils.isEmpty(key)) {
            long now = System.currentTimeMillis();
            switch (ad.getState()) {
                case 1:
                    // Entries older than 3 days are dropped
                    if (now - ad.getTimestamp() >= 259200000L) {
                        ed.remove(key);
                    }
                    break;
                case 2:
                    // Entries older than 7 days are dropped
                    if (now - ad.getTimestamp() >= 604800000L) {
                        ed.remove(key);
                    } else if (TextUtils.isEmpty(ad.getPackageName())) {
                        ed.remove(key);
                    } else if (PackageUtils.isAdInstalled(ad)) {
                        // The event value is checkPackageChanged's result, 1 or 0.
                        JSONObject extra = buildEventObject(ad, checkPackageChanged(String.valueOf(ad.getAdId()), ad.getPackageName()), taskType);
                        DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                                StringDecoder.decode(""),
                                ad.isAd(),
                                ad.getAdId(),
                                ad.getLogExtra(),
                                ad.getExtValue(),
                                extra,
                                2);
                        ed.remove(key);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a pool thread after RetryTask has saved the record as state 2, and blocks it. It
     * sleeps 20 s, then reads the record up to 15 times with 20 s between reads, so it polls for
     * about 300 s at most. On install it sends an event and deletes the record. If the app never
     * installs, the record is left for the sweep. A record with an empty package name is deleted
     * at once.
     */
    private void retrySendEvent(AdModel ad, SharedPreferences prefs) {
        if (ad != null && ad.getAdId() > 0L && prefs != null) {
            String key = String.valueOf(ad.getAdId());
            if (TextUtils.isEmpty(ad.getPackageName())) {
                prefs.edit().remove(key).apply();
            } else {
                // While the package is listed here, onPackageInstalled ignores it, so the install
                // is reported only once.
                activePackages.add(ad.getPackageName());

                try {
                    // Polls up to 15 times, 20 seconds apart, until the ad info is ready
                    int attempts = 15;
                    SystemClock.sleep(20000L);
                    while (attempts > 0) {
                        // The record is read again on each pass so merges from updateAdInfo are
                        // seen. If the record was deleted, getString returns "" and the JSONObject
                        // constructor throws, which ends polling through the catch.
                        ad = AdModel.fromJson(new JSONObject(prefs.getString(key, "")));
                        if (PackageUtils.isAdInstalled(ad)) {
                            JSONObject extra = buildEventObject(ad,
                                    checkPackageChanged(key, ad.getPackageName()), 0);
                            DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                                    StringDecoder.decode(""),
                                    ad.isAd(),
                                    ad.getAdId(),
                                    ad.getLogExtra(),
                                    ad.getExtValue(),
                                    extra,
                                    2);
                            prefs.edit().remove(key).apply();
                            break;
                        }

                        // After the 15th read the loop stops without a further sleep.
                        if (--attempts == 0) {
                            break;
                        }

                        SystemClock.sleep(20000L);
                    }
                } catch (Throwable th) {
                    // The package is released on the failure path as well, so later install
                    // callbacks are handled again.
                    activePackages.remove(ad.getPackageName());
                    return;
                }

                activePackages.remove(ad.getPackageName());
            }
        }
    }

    /**
     * Adds download size, chunk count, URL, title and app version only for ad records with
     * non-null info. Exceptions are swallowed so the event is still sent.
     */
    private void fillDownloadExtras(AdModel ad, DownloadInfo info, JSONObject extra) {
        try {
            if (info != null && ad.isAd()) {
                extra.put(StringDecoder.decode(""), info.getTotalBytes());
                extra.put(StringDecoder.decode(""), info.getChunkCount());
                extra.put(StringDecoder.decode(""), info.getDownloadUrl());
                extra.put(StringDecoder.decode(""), info.getTitle());
                extra.put(StringDecoder.decode(""), info.getAppVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a snapshot of the download's progress and metadata as JSON, puts it into ContentValues
     * under one key and merges it into record id through updateAdInfo. Any failure, including a
     * null info, is ignored.
     */
    public static void saveDownloadInfo(DownloadInfo info, long id) {
        try {
            ContentValues cv = new ContentValues();
            JSONObject json = new JSONObject();
            json.put(StringDecoder.decode(""), info.getDownloadUrl());
            json.put(StringDecoder.decode(""), info.getTitle());
            json.put(StringDecoder.decode(""), info.getDownloadedBytes());
            json.put(StringDecoder.decode(""), info.getTotalBytes());
            json.put(StringDecoder.decode(""), info.getChunkCount());
            json.put(StringDecoder.decode(""), info.getAppVersion());
            json.put(StringDecoder.decode(""), info.getDuration());
            json.put(StringDecoder.decode(""), 1);
            cv.put(StringDecoder.decode(""), json.toString());
            updateAdInfo(String.valueOf(id), cv);
        } catch (Exception e) {
            // Best effort; failures are ignored
        }
    }

    /**
     * Merges only into a record that already exists and is an ad. A missing or non-ad record is
     * left alone, so this never creates records.
     */
    public static void updateAdInfo(String key, ContentValues cv) {
        if (!TextUtils.isEmpty(key) && cv != null) {
            try {
                SharedPreferences prefs = DownloadConfigManager.getContext()
                        .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                String jsonStr = prefs.getString(key, "");
                if (!TextUtils.isEmpty(jsonStr)) {
                    AdModel ad = AdModel.fromJson(new JSONObject(jsonStr));
                    if (ad.isAd()) {
                        applyContentValues(ad, cv);
                        prefs.edit().putString(key, ad.toJson().toString()).apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies only the fields that are present. Zero numbers and empty strings count as absent and
     * keep the stored value, so a values set with ad id 0 leaves the id unchanged. When the type
     * flag equals 1, the new JSON replaces the extra outright. Otherwise the new JSON is combined
     * with the existing extra through PackageUtils.copyJson, and the result becomes the extra.
     */
    private static void applyContentValues(AdModel ad, ContentValues cv) throws JSONException {
        if (ad != null && cv != null) {
            Long extValue = cv.getAsLong(StringDecoder.decode(""));
            if (extValue != null && extValue != 0L) {
                ad.setExtValue(extValue);
            }

            Long adId = cv.getAsLong(StringDecoder.decode(""));
            if (adId != null && adId != 0L) {
                ad.setAdId(adId);
            }

            String dlUrl = cv.getAsString(StringDecoder.decode(""));
            if (!TextUtils.isEmpty(dlUrl)) {
                ad.setDownloadUrl(dlUrl);
            }

            String pkgName = cv.getAsString(StringDecoder.decode(""));
            if (!TextUtils.isEmpty(pkgName)) {
                ad.setPackageName(pkgName);
            }

            Integer dlType = cv.getAsInteger(StringDecoder.decode(""));
            boolean isDownload = dlType != null && dlType == 1;

            String rawJson = cv.getAsString(StringDecoder.decode(""));
            if (!TextUtils.isEmpty(rawJson)) {
                if (isDownload) {
                    ad.setExtra(new JSONObject(rawJson));
                } else {
                    JSONObject newJson = new JSONObject(rawJson);
                    JSONObject existing = ad.getExtra();
                    PackageUtils.copyJson(existing, newJson);
                    ad.setExtra(newJson);
                }
            }
        }
    }

    /**
     * Returns 0 when the settings flag is 0 or absent. Otherwise it returns 1 only when the value
     * stored for key and the value from ApkUtils.readPackageApk are both non-empty and differ. The
     * result is used as the event value in buildEventObject.
     */
    private int checkPackageChanged(String key, String pkg) {
        if (DownloadConfigManager.getSettings().optInt(StringDecoder.decode(""), 0) == 0) {
            return 0;
        }

        SharedPreferences prefs = DownloadConfigManager.getContext()
                .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        String stored = prefs.getString(key, null);
        String apkPath = ApkUtils.readPackageApk(pkg);

        return (!TextUtils.isEmpty(stored)
                && !TextUtils.isEmpty(apkPath)
                && !stored.equals(apkPath)) ? 1 : 0;
    }

    /**
     * Sends the record's own extra without adding anything. It is used when a retry starts and by
     * sendAdEventById.
     */
    private void sendAdEvent(AdModel ad) {
        DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                StringDecoder.decode(""),
                ad.isAd(),
                ad.getAdId(),
                ad.getLogExtra(),
                ad.getExtValue(),
                ad.getExtra(),
                2);
    }

    /**
     * A sweep skipped because a retry is running is not queued, so the caller must ask again
     * later.
     */
    @Override
    public void cleanExpiredEntries(final int taskType) {
        if (busy.get() == 0) {
            cachedExecutor.submit(new CleanupTask(taskType));
        }
    }

    /**
     * Does nothing when no record exists. Parse errors are logged.
     */
    public void sendAdEventById(long id) {
        try {
            String key = String.valueOf(id);
            SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String json = prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                AdModel ad = AdModel.fromJson(new JSONObject(json));
                if (ad == null) return;
                sendAdEvent(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the extra from AdModel.getEventExtra with extraVal added. The event uses the id passed
     * in, not the one stored in the record.
     */
    public void sendAdEventWithValue(long id, int extraVal) {
        try {
            String key = String.valueOf(id);
            SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String json = prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                AdModel ad = AdModel.fromJson(new JSONObject(json));
                if (ad == null) return;
                JSONObject extra = AdModel.getEventExtra(ad);
                extra.putOpt(StringDecoder.decode(""), extraVal);
                DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                        StringDecoder.decode(""),
                        ad.isAd(),
                        id,
                        ad.getLogExtra(),
                        ad.getExtValue(),
                        extra,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by DownloadStatusHandler on failure with the error code, the truncated message and
     * the duration. The message is added only when it is non-empty.
     */
    public void sendAdEventWithExtras(long id, int statusCode, String message, long duration) {
        try {
            String key = String.valueOf(id);
            SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String json = prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                AdModel ad = AdModel.fromJson(new JSONObject(json));
                if (ad == null) return;
                JSONObject extra = AdModel.getEventExtra(ad);
                extra.putOpt(StringDecoder.decode(""), duration);
                extra.putOpt(StringDecoder.decode(""), statusCode);
                if (!TextUtils.isEmpty(message)) {
                    extra.putOpt(StringDecoder.decode(""), message);
                }
                DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                        StringDecoder.decode(""),
                        ad.isAd(),
                        id,
                        ad.getLogExtra(),
                        ad.getExtValue(),
                        extra,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other senders, the first argument is a decoded constant rather than
     * DownloadConfigManager.getCachedValue(). The two space values and the download fields are
     * added to the extra.
     */
    public void sendDownloadEvent(long id, DownloadInfo info, long cleanSpace, long freeSpace) {
        try {
            String key = String.valueOf(id);
            SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String json = prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                AdModel ad = AdModel.fromJson(new JSONObject(json));
                if (ad == null) return;
                JSONObject extra = AdModel.getEventExtra(ad);
                extra.putOpt(StringDecoder.decode(""), freeSpace);
                extra.putOpt(StringDecoder.decode(""), cleanSpace);
                fillDownloadExtras(ad, info, extra);
                DownloadEventUtils.sendEventCompact(StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        ad.isAd(),
                        id,
                        ad.getLogExtra(),
                        ad.getExtValue(),
                        extra,
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a retry only for a positive id that has a stored record. The task reads the record
     * again, since it may change before the task runs.
     */
    public void scheduleRetry(long id, final String pkg) {
        if (id > 0L) {
            final String key = String.valueOf(id);
            final SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String value = prefs.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                cachedExecutor.submit(new RetryTask(key, pkg, prefs));
            }
        }
    }

    /**
     * Uses the stored record's fields when there is one, and the model's fields otherwise. An
     * empty tag falls back to the config's default tag and an empty source to a decoded default.
     * The tag and source are added to the extra. The last argument is 1 here, where the other
     * senders pass 2.
     */
    public void sendEventFromRequest(DownloadEventConfig config, DownloadModel model) {
        SharedPreferences prefs = DownloadConfigManager.getContext()
                .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        String json = prefs.getString(String.valueOf(model.getId()), "");

        try {
            String tag = config.getEventTag();
            String label = StringDecoder.decode("");
            AdModel ad = null;
            boolean isAd;
            long adId;
            String logExtra;
            long extValue;

            if (!TextUtils.isEmpty(json)) {
                ad = AdModel.fromJson(new JSONObject(json));
            }

            final JSONObject extra;
            String source = config.getSource();

            if (TextUtils.isEmpty(tag)) {
                tag = config.getDefaultEventTag();
            }

            if (TextUtils.isEmpty(source)) {
                source = StringDecoder.decode("");
            }

            if (ad == null) {
                JSONObject modelExtra = model.getExtra();
                extra = modelExtra == null ? new JSONObject() : modelExtra;
                adId = model.getId();
                isAd = model.isAd();
                logExtra = model.getLogExtra();
                extValue = model.getExtraValue();
            } else {
                JSONObject adExtra = ad.getExtra();
                extra = adExtra == null ? new JSONObject() : adExtra;
                adId = ad.getAdId();
                isAd = ad.isAd();
                logExtra = ad.getLogExtra();
                extValue = ad.getExtValue();
            }

            extra.put(StringDecoder.decode(""), tag);
            extra.put(StringDecoder.decode(""), source);
            DownloadEventUtils.sendEventCompact(tag,
                    label,
                    isAd,
                    adId,
                    logExtra,
                    extValue,
                    extra,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes off the calling thread and overwrites any record with the same id. Ids of 0 or below
     * are ignored.
     */
    public void saveAdInfoAsync(AdModel ad) {
        if (ad != null && ad.getAdId() > 0L) {
            final String key = String.valueOf(ad.getAdId());
            cachedExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DownloadConfigManager.getContext()
                            .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE)
                            .edit()
                            .putString(key, ad.toJson().toString())
                            .apply();
                }
            });
        }
    }

    /**
     * Ignored while a retry is polling pkg, so that retry reports the install instead. An event is
     * sent only when the stored package name equals pkg, with ext value 3 and task type 3. The
     * record is then deleted so neither the sweep nor a later retry reports it again.
     */
    public void onPackageInstalled(String key, String pkg) {
        if (!TextUtils.isEmpty(key) && !activePackages.contains(pkg)) {
            SharedPreferences prefs = DownloadConfigManager.getContext()
                    .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            String value = prefs.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    AdModel ad = AdModel.fromJson(new JSONObject(value));
                    if (ad != null && TextUtils.equals(ad.getPackageName(), pkg)) {
                        ad.setExtValue(3L);
                        JSONObject eventObj = buildEventObject(ad,
                                checkPackageChanged(key, pkg), 3);
                        DownloadEventUtils.sendEventCompact(DownloadConfigManager.getCachedValue(),
                                StringDecoder.decode(""),
                                ad.isAd(),
                                ad.getAdId(),
                                ad.getLogExtra(),
                                ad.getExtValue(),
                                eventObj,
                                2);
                        prefs.edit().remove(key).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sweeps every stored record through one editor that is applied once at the end, so all
     * removals commit together. Any exception, such as bad JSON or a non-string value failing the
     * cast, ends the sweep before apply, and none of its removals are saved.
     */
    class CleanupTask implements Runnable {
        private final int taskType;

        public CleanupTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        public void run() {
            try {
                SharedPreferences prefs = DownloadConfigManager.getContext()
                        .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                Map<String, ?> map = prefs.getAll();
                if (map != null && !map.isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
                    for (Map.Entry<String, ?> entry : entries) {
                        String jsonStr = (String) entry.getValue();
                        if (TextUtils.isEmpty(jsonStr)) {
                            continue;
                        }
                        AdModel ad = AdModel.fromJson(new JSONObject(jsonStr));
                        // A record that parses to null is removed.
                        if (ad == null) {
                            editor.remove(entry.getKey());
                        } else {
                            cleanupEntry(ad, editor, entry.getKey(), taskType);
                        }
                    }
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles one record. busy is raised first and lowered in finally, so the count stays balanced
     * even on the early return. A state-1 record younger than 3 days gets an event and is saved as
     * state 2 with the current time, then retrySendEvent polls for the install. An older state-1
     * record is deleted. Records in any other state are left alone.
     */
    class RetryTask implements Runnable {
        private final String key;
        private final String packageName;
        private final SharedPreferences prefs;

        public RetryTask(String key, String pkg, SharedPreferences prefs) {
            this.key = key;
            this.packageName = pkg;
            this.prefs = prefs;
        }

        @Override
        public void run() {
            try {
                busy.incrementAndGet();
                AdModel ad = null;

                try {
                    String jsonStr = prefs.getString(key, "");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        ad = AdModel.fromJson(new JSONObject(jsonStr));
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (ad != null) {
                    // Filling in the package name before the save keeps retrySendEvent from
                    // deleting the record for lacking one.
                    if (TextUtils.isEmpty(ad.getPackageName()) && !TextUtils.isEmpty(packageName)) {
                        ad.setPackageName(packageName);
                    }
                    if (ad.getState() == 1) {
                        long now = System.currentTimeMillis();
                        // Only entries younger than 3 days are retried
                        if (now - ad.getTimestamp() < 259200000L) {
                            sendAdEvent(ad);
                            ad.setState(2);
                            // Resetting the timestamp makes the sweep's 7-day limit for state 2
                            // count from this moment.
                            ad.setTimestamp(now);
                            prefs.edit().putString(key, ad.toJson().toString()).apply();
                            retrySendEvent(ad, prefs);
                        } else {
                            prefs.edit().remove(key).apply();
                        }
                    }
                }
            } finally {
                busy.decrementAndGet();
            }
        }
    }
}
