/*
 * Collects crash context and hands finished logs to storage. CrashInit creates it once. Its
 * constructor records the start time and creates an ActivityTracker, with this object as listener,
 * plus a CrashStorage. report adds activity state, task info and the start time to a crash JSON
 * and passes it to saveCrashLog. Each activity resume asks storage to persist the header.
 */
package com.ss.android.crash.log;

import android.content.Context;

import com.landarix.feiji.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements ActivityTracker.ActivityListener {

    private static volatile CrashReporter instance;
    private ActivityTracker activityTracker;
    private CrashStorage storage;
    private Context context;
    /**
     * Millis when the reporter was created, not when the crash happened. report writes it both raw
     * and formatted.
     */
    private long startTime;

    private CrashReporter(Context context, CrashInit.HeaderProvider provider) {
        this.context = context.getApplicationContext();
        this.startTime = System.currentTimeMillis();
        activityTracker = new ActivityTracker(this.context, this);
        storage = new CrashStorage(this.context, provider);
    }


    /**
     * Only a call that finds no instance creates one. Later calls keep the first reporter and
     * ignore their provider.
     */
    static void init(Context context, CrashInit.HeaderProvider provider){
        if(instance == null){
            synchronized (CrashReporter.class){
                instance = new CrashReporter(context, provider);
            }
        }
    }

    static CrashReporter getInstance(){
        if(instance == null){
            // Reached when a crash is handled before init. CrashHandler catches this and passes
            // the throwable on.
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        return instance;
    }

    @Override
    public void onResume() {
        // persistHeader returns early once it has succeeded, so repeated resumes cost little.
        if(storage != null){
            storage.persistHeader();
        }
    }

    public void report(JSONObject log) throws JSONException  {
        // Null or empty logs, or a missing tracker or storage, produce nothing and no exception.
        if(log != null && log.length() > 0){
            if(storage != null && activityTracker != null){
                log.put(StringDecoder.decode(""), activityTracker.getCreatedActivity());
                log.put(StringDecoder.decode(""), activityTracker.getResumedActivity());
                log.put(StringDecoder.decode(""), this.startTime);
                SimpleDateFormat df = new SimpleDateFormat(StringDecoder.decode(""), Locale.US);
                // Formats the start time, so two crashes in one run carry the same formatted time.
                String logTime = df.format(new Date(this.startTime));

                log.put(StringDecoder.decode(""), logTime);
                log.put(StringDecoder.decode(""), activityTracker.getCreatedActivities());
                log.put(StringDecoder.decode(""), activityTracker.getRunningTasksInfo());
                storage.saveCrashLog(log);
            }
        }
    }
}
