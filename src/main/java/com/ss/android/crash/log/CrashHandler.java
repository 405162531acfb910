/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaced. On a crash it asks the optional filter whether to report, builds a JSON log with
 * CrashLogs.buildLog and passes it to the CrashReporter singleton. Afterwards, whether reporting
 * worked or threw, it hands the throwable to the previous handler, so the usual crash handling
 * still runs. If CrashReporter.init has not run, getInstance throws; that is caught and the
 * throwable is still passed on.
 */
package com.ss.android.crash.log;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONObject;

public class CrashHandler implements UncaughtExceptionHandler {

    private Context context;
    private UncaughtExceptionHandler defaultHandler = null;
    /**
     * Static, so one filter serves every handler. Only the first non-null value sticks, and later
     * setFilter calls are ignored.
     */
    private static CrashFilter filter;
    CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // Read before replacing, so the chain to the earlier handler is kept.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    public static void setFilter(CrashFilter newFilter){
        if(CrashHandler.filter == null){
            CrashHandler.filter = newFilter;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            JSONObject log;
            CrashReporter reporter;
            // Without a filter every throwable is reported. With one, a throwable it rejects is
            // only passed on.
            if(filter != null){
                if(filter.shouldReport(throwable)){
                    log = CrashLogs.buildLog(context, thread, throwable);
                    reporter = CrashReporter.getInstance();
                    reporter.report(log);
                }

            } else {
                log = CrashLogs.buildLog(context, thread, throwable);
                reporter = CrashReporter.getInstance();
                reporter.report(log);
            }


        } catch (Throwable t) {
            // ensure to pass to system handler
            if (defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(thread, throwable);
            }

            // Returns so the previous handler is not called a second time by the block below.
            return;
        }

        // ensure to pass to system handler
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public interface CrashFilter {
        boolean shouldReport(Throwable e);
    }
}
