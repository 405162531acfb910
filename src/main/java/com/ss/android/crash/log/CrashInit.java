/*
 * Process-wide entry point that wires the crash components together once. Callers first obtain the
 * singleton with getInstance(application) and then call init. init optionally installs the Java
 * crash handler and always creates the CrashReporter, which builds the activity tracker and the
 * storage. It optionally starts an upload at once, and registers native crash capture when asked
 * and the process name is known.
 */
package com.ss.android.crash.log;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.article.common.nativecrash.NativeCrashInit;
import com.landarix.feiji.StringDecoder;

import java.util.Map;

public class CrashInit {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile CrashInit instance;
    private Context context;
    private volatile boolean initialized;
    private volatile CrashHandler crashHandler;

    /**
     * 设置各个设备参数的接口
     */
    public interface HeaderProvider {
        Map<String, Object> getHeader();
    }

    private CrashInit(Context context) {

        // A null context is rejected here rather than failing later in getApplicationContext.
        if (context == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        this.context = context.getApplicationContext();

    }


    /**
     * The application is used only by the first call. Later calls return the existing instance
     * whatever they pass.
     */
    public static CrashInit getInstance(Application application){
        if(instance == null){
            synchronized (CrashInit.class){
                if(instance == null){
                    instance = new CrashInit(application);
                }
            }
        }
        return instance;

    }

    public void init(HeaderProvider provider, boolean catchException, boolean catchNativeException, boolean mustUpdateNow) {
        // Any second call returns silently, even with other flags or a different provider.
        if(initialized){
            return;
        }
        if(provider == null){
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        // Set before the components are built, so if a later step throws, another call will not
        // retry.
        initialized = true;
        if(catchException){
            // Constructing CrashHandler installs it as the default handler.
            crashHandler = new CrashHandler(context);
        }
        // Must happen before any crash is handled, because CrashHandler reaches the reporter
        // through CrashReporter.getInstance.
        CrashReporter.init(context, provider);
        if(mustUpdateNow){

            LogUploader.getInstance(context).upload();
        }
        String processName = CrashLogs.getProcessName(context);
        // Native capture is skipped when the process name is null or empty.
        if (catchNativeException && !TextUtils.isEmpty(processName) ) {
            NativeCrashInit.registerForNativeCrash(context,
                                                   StringDecoder.decode(""),
                                                   StringDecoder.decode(""),
                                                   processName);
        }

    }





}
