/*
 * Static helpers for crash reports. getAllThreadsInfo turns a snapshot of thread stacks into JSON,
 * with at most five threads in detail and a main-thread stack always included. getMainThreadStack
 * builds that fallback stack string. The class also offers a millisecond sleep that insists on a
 * positive duration and a best-effort check that a package is in the foreground.
 */
package com.ss.android.crash.log;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashUtils {

    /**
     * @return 获取Crash时的所有线程，包含主线程，最多包含5条Thread的信息(包含名字以及Stack)
     */
    public static JSONObject getAllThreadsInfo() throws JSONException {

        // Returns a snapshot map whose iteration order is unspecified, so which five threads are
        // detailed is arbitrary.
        Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
        if (threadMap != null && threadMap.size()>0) {
            JSONObject result = new JSONObject();
            // Records the count of all threads, not only the ones detailed.
            result.put(StringDecoder.decode(""), threadMap.size());
            JSONArray threads = new JSONArray();
            int counter = 0;
            boolean isMainThreadStackInserted = false;
            for (Map.Entry<Thread, StackTraceElement[]> entry : threadMap.entrySet()) {
                counter++;
                // The counter rises before the check, so exactly the first five entries are
                // processed.
                if (counter>5) {
                    break;
                }
                JSONObject thread = new JSONObject();
                StringBuilder stringBuilder = new StringBuilder();
                for (StackTraceElement stackTraceElement : entry.getValue()) {
                    // The limit is checked before each append, so a stack string can pass 15000
                    // characters by one frame line.
                    if (stringBuilder.length() > 15000) {
                        break;
                    }
                    stringBuilder.append(stackTraceElement.toString()).append("\n");
                }
                try {
                    // The name is compared, ignoring case, with a decoded string. On a match, that
                    // thread's stack is also stored at the top level.
                    if (entry.getKey().getName().equalsIgnoreCase(StringDecoder.decode(""))) {
                        result.put(StringDecoder.decode(""), stringBuilder.toString());
                        isMainThreadStackInserted = true;
                    }
                    thread.put(StringDecoder.decode(""), entry.getKey().getId());
                    thread.put(StringDecoder.decode(""), entry.getKey().getName());
                    thread.put(StringDecoder.decode(""), stringBuilder.toString());
                } catch (JSONException e) {
                    // A JSON failure is printed and the possibly partial thread object is still
                    // added.
                    e.printStackTrace();
                }
                threads.put(thread);

            }
            //主线程不在前5个线程中时，单独记录主线程的Stack
            if (!isMainThreadStackInserted) {
                // The fallback stack uses getMainThreadStack, whose format differs from the
                // per-thread strings.
                result.put(StringDecoder.decode(""), getMainThreadStack());
            }
            result.put(StringDecoder.decode(""), threads);
            result.put(StringDecoder.decode(""), System.currentTimeMillis());

            return result;
        }
        // Null when the snapshot is null or empty.
        return null;
    }

    public static void sleep(long millis) {
        if (millis > 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag cleared by the exception, so callers can still see
                // the interruption.
                Thread.currentThread().interrupt();
            }
        } else {
            // Zero or negative durations throw instead of returning at once.
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
    }

    public static boolean isAppForeground(Context context, String appPackageName) {
        if (context != null && !TextUtils.isEmpty(appPackageName)) {
            try {
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(StringDecoder.decode(""));
                // Below API 21 the top activity of the top task decides. From 21 the first process
                // marked IMPORTANCE_FOREGROUND decides, judged by its first package. Any
                // exception, or an empty task list, gives false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                    if (!runningTasks.isEmpty()) {
                        ComponentName top = runningTasks.get(0).topActivity;
                        if (top == null) {
                            return false;
                        }
                        return appPackageName.equals(top.getPackageName());
                    }
                } else {
                    for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            // Returns at the first foreground process found, even when it belongs
                            // to another package.
                            return appPackageName.equals(process.pkgList[0]);
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    /**
     * Dump主线程的Stack，精简信息。
     */
    private static String getMainThreadStack() {

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTraceElements =  Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement element:stackTraceElements) {
            // Each frame becomes class, method, file and line number, joined and followed by
            // decoded strings.
            sb.append(element.getClassName()).append(StringDecoder.decode("")).append(element.getMethodName())
                    .append(StringDecoder.decode("")).append(element.getFileName()).append(StringDecoder.decode(""))
                    .append(element.getLineNumber()).append(StringDecoder.decode(""));
        }
        return sb.toString();
    }

}
