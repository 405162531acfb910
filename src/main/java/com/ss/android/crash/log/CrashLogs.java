/*
 * Static crash-log helpers. buildLog turns a throwable into a JSON record with the stack trace,
 * thread, process, time and all-thread info, and getLogDir names the crash_log folder under the
 * app's files dir. sendLog posts a JSON string to uploadUrl, appending header entries as query
 * parameters, and reports whether the server answered 2xx. Each helper swallows its own failures.
 */
package com.ss.android.crash.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CrashLogs {

    /**
     * 崩溃日志的上传地址；可由系统属性 crash.log.url 指定
     */
    public static volatile String uploadUrl = System.getProperty("crash.log.url", "http://127.0.0.1:18081/");

    public static JSONObject buildLog(Context context, Thread thread, Throwable throwable) {
        JSONObject log = new JSONObject();
        // A failure partway keeps the fields already put, so the record is still returned,
        // possibly without its later keys.
        try {
            log.put("data", Log.getStackTraceString(throwable));
            // A null thread is recorded as an empty name.
            log.put("thread", thread == null ? "" : thread.getName());
            log.put("process", getProcessName(context));
            log.put("crash_time", System.currentTimeMillis());
            log.put("all_threads", CrashUtils.getAllThreadsInfo());
        } catch (Throwable ignore) {
        }
        return log;
    }

    public static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches the entry whose pid is this process's. If the list is null or empty, or the
            // lookup throws, the code falls back to the application info's process name.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        } catch (Throwable ignore) {
        }
        return context.getApplicationInfo().processName;
    }

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "crash_log");
    }

    /**
     * POST日志到上传地址，header作为URL参数；返回是否上传成功(2xx)
     */
    public static boolean sendLog(String json, Map<String, Object> header) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(uploadUrl);
            if (header != null) {
                for (Map.Entry<String, Object> entry : header.entrySet()) {
                    // The first entry opens the query with '?' and later ones use '&'; if
                    // uploadUrl already holds '?', all entries use '&'. Keys and values are UTF-8
                    // URL-encoded, and a null value becomes "null". Example: base U with
                    // {"package":"a.b"} gives "U?package=a.b".
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Ten-second limits on connecting and reading, so an unresponsive server cannot block
            // the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request. Example: 204 counts as success,
            // while 304 or 500 does not.
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Throwable e) {
            return false;
        } finally {
            // Runs on both the success and failure paths, releasing the connection even after the
            // return above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing for null and ignores any error thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
