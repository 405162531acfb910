/*
 * Turns start intents into download-task actions. onCreate gives DownloadRuntime this service as
 * its app context. Each onStartCommand reads the intent's action and an int task id. It then
 * either schedules a TaskRunnable for that id on the runtime thread pool or enables the download
 * flag for it in DownloadTaskCache.
 */
package com.android.opensdk.download2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.DownloadTaskCache;
import com.landarix.feiji.StringDecoder;

public class DownloadService extends Service {

    private static final String TAG = "a";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadRuntime.setAppContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // unless new start intents arrive.
        return Service.START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        // A null or empty action and a zero id each end handling before any task is touched.
        if(intent == null) return;
        String triggeredEventType = intent.getAction();
        if (TextUtils.isEmpty(triggeredEventType)) return;
        // The task id comes as an int extra; 0 means no task.
        int taskId = intent.getIntExtra(StringDecoder.decode("AlIBFlUtUDFCXgtFFABrG1A="), 0);
        if (taskId == 0) return;
        // An action that matches neither constant falls through and does nothing.
        if (triggeredEventType.equals(StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaFlspW1wISxEBRlxVPUFZCERbIHslehJ6cSN1IiV/N2EO"))) {
            DownloadRuntime.getThreadPool()
                    .execute(new TaskRunnable(this, taskId));
        } else if (triggeredEventType.equals(StringDecoder.decode("BEUYSkcBGj9bVBVFHAAaFlspW1wISxEBRlxVPUFZCERbNGY9dxtmYzhkOjB9NG0="))) {
            DownloadTaskCache.getInstance().enableDownloadFlag(taskId);
        }
    }
}
