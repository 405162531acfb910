/*
 * Tracks this application's activities through lifecycle callbacks so that a crash log can say
 * what was on screen. The constructor registers the callbacks at once, so activities created
 * before construction are never seen. Creation adds a class name to a live list and stamps the
 * last created name with the current millis. Resume does the same stamping for the last resumed
 * name and then notifies the listener. Destruction removes the name again. The getters and
 * getRunningTasksInfo are read when a crash report is assembled, to describe that state and this
 * app's task at that moment.
 */
package com.ss.android.crash.log;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    private Application application;
    private Context appContext;
    /**
     * Class names in creation order. Removal takes out only the first equal name, so two live
     * instances of one activity leave one entry after the first is destroyed.
     */
    private List<String> createdActivities = new ArrayList<>();
    private List<String> destroyedActivities = new ArrayList<>();
    private ActivityListener listener;
    /**
     * Class name, decoded strings and the millis of the latest resume. It stays null until an
     * activity resumes.
     */
    private String resumedActivity;
    /**
     * Same form as resumedActivity, but for the latest creation. It stays null until an activity
     * is created.
     */
    private String createdActivity;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    String name = activity.getClass().getName();
                    createdActivities.add(name);
                    // The result is the name, a decoded string, the millis value, and a decoded
                    // string. The form is name + s1 + 1712345678901 + s2.
                    createdActivity = name + StringDecoder.decode("")
                            + String.valueOf(System.currentTimeMillis()) + StringDecoder.decode("");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    String name = activity.getClass().getName();
                    // List.remove(Object) removes the first occurrence only and does nothing if
                    // the name is absent.
                    createdActivities.remove(name);
                    destroyedActivities.add(name);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String name = activity.getClass().getName();
                    resumedActivity = name + StringDecoder.decode("")
                            + String.valueOf(System.currentTimeMillis()) + StringDecoder.decode("");
                    // CrashReporter passes itself here, so each resume lets it persist the device
                    // header.
                    if (listener != null) {
                        listener.onResume();
                    }
                }
            };

    /**
     * The application context is kept both as Application, for registering callbacks, and as
     * Context, for system services.
     */
    ActivityTracker(Context context, ActivityListener listener) {
        application = (Application) context.getApplicationContext();
        appContext = context.getApplicationContext();
        this.listener = listener;
        registerCallbacks();
    }

    private void registerCallbacks() {
        // The lifecycle callback API starts at API 14. Below that nothing is recorded, and the
        // getters return null or "".
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Joins the live names with a decoded string between each pair. For [A, B, C] the result is A
     * s B s C, for [A] just A, and for an empty list "". Any exception during the loop, for
     * example a change made by a lifecycle callback mid-iteration, yields "".
     */
    public String getCreatedActivities() {
        if (createdActivities == null || createdActivities.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String s : createdActivities) {
                // For every name but the last, the name is appended here and s is replaced by the
                // decoded string. The shared append below then adds that string after the name.
                // The last name is appended once and gets nothing after it.
                if (index < createdActivities.size() - 1) {
                    sb.append(s);
                    s = StringDecoder.decode("");
                }
                sb.append(s);
                index++;
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public String getCreatedActivity() {
        return createdActivity;
    }

    public String getResumedActivity() {
        return resumedActivity;
    }
    public interface ActivityListener {
        void onResume();
    }

    /**
     * @return 在最多五个运行中的task里，获取本应用的task信息
     **/
    public String getRunningTasksInfo() {
        if(appContext == null) {
            return "";
        }
        try {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(StringDecoder.decode(""));
            // Asks for at most five running tasks.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(5);
            if(tasks == null){
                return "";
            }
            String packageName = appContext.getPackageName();
            StringBuilder sb = new StringBuilder();
            for (ActivityManager.RunningTaskInfo task : tasks ) {
                // Null entries and tasks without a base activity are skipped rather than failing
                // the loop.
                if(task == null || task.baseActivity ==null){
                    continue;
                }

                // Only the first task whose base activity belongs to this package is described.
                // The break keeps the result to one task.
                if(packageName.equals(task.baseActivity.getPackageName())){
                    // The order is id, description, activity count, running count, top activity
                    // and base activity. Each field is preceded by a decoded label and the fields
                    // are separated by spaces.
                    sb.append(StringDecoder.decode(""))
                            .append(task.id)
                            .append(" ")
                            .append(StringDecoder.decode(""))
                            .append(task.description)
                            .append(" ")
                            .append(StringDecoder.decode(""))
                            .append(task.numActivities)
                            .append(" ")
                            .append(StringDecoder.decode(""))
                            .append(task.numRunning)
                            .append(" ")
                            .append(StringDecoder.decode(""))
                            .append(task.topActivity.toString())
                            .append(" ")
                            .append(StringDecoder.decode(""))
                            .append(task.baseActivity.toString());

                    break;
                }
            }
            return sb.toString();

        } catch (Throwable e) {
        }
        // Reached when any step throws, for example when the system service is missing or access
        // is refused.
        return "";
    }

}
