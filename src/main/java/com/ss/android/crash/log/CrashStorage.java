/*
 * Keeps crash logs as files under a subdirectory of CrashLogs.getLogDir and sends them with
 * CrashLogs.sendLog. The constructor loads a cached header from SharedPreferences and queues
 * cleanup and upload of leftover files on CrashLogExecutor. saveCrashLog writes each new log to a
 * file named by the current millis, then tries to send it in the background and deletes the file
 * if the send succeeds. persistHeader saves the provider's header once it holds a required key.
 * The static lock serializes file writes, reads and deletes across all instances.
 */
package com.ss.android.crash.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashStorage {
    private volatile Context context;
    /**
     * Name of the newest file seen by the previous uploadPendingCrashes. From that file onward in
     * sorted order, files are deleted without sending.
     */
    private String lastFileName = null;
    private SharedPreferences prefs;
    private CrashInit.HeaderProvider provider;
    /**
     * Header JSON read from preferences at construction, or null. persistHeader writes to
     * preferences but does not change this field.
     */
    private volatile String cachedHeader;
    private volatile boolean headerPersisted;
    /**
     * Static, so every instance shares one lock for the log files.
     */
    private static final Object lock = new Object();

    /**
     * Accepts only non-null names that start with a decoded prefix.
     */
    private static final FilenameFilter logFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name != null && name.startsWith(StringDecoder.decode(""));
        }
    };
    CrashStorage(Context context, CrashInit.HeaderProvider provider){

        if(provider == null || context == null){
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        this.provider = provider;
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        // Null when no header has been persisted yet.
        this.cachedHeader = prefs.getString(StringDecoder.decode(""), null);

        startAsync();
    }


    /**
     * Returns null without writing when the content or name is empty. Otherwise it returns the
     * absolute path of the written file.
     */
    private String writeLogFile(String logContent, String fileName) throws IOException {
        if (TextUtils.isEmpty(logContent) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        synchronized (lock) {
            File dir = new File(CrashLogs.getLogDir(context), StringDecoder.decode(""));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            FileIo.writeFile(file, logContent);
            return file.getAbsolutePath();
        }

    }

    /**
     * Runs on the executor so construction does not block. Any failure in either step is
     * swallowed. Cleanup runs before upload.
     */
    private void startAsync() {
        CrashLogExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //清理本地多的文件。
                    trimOldFiles();
                    //把剩余文件直接上传，保障crash信息尽快上传到服务器。
                    uploadPendingCrashes();
                } catch (Throwable ex) {
                }
            }
        });

    }

    /**
     * 初始化的时候清理多余的Crash文件，防止文件夹占用空间过大。
     */
    private void trimOldFiles() {
        // Only returns early when the directory is absent.
        File dir = new File(CrashLogs.getLogDir(context), StringDecoder.decode(""));
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        // File ordering compares path strings. With equal-length millis names, the reverse order
        // puts the newest first, so 1712345678901 sorts before 1712345678000.
        Arrays.sort(files, Collections.reverseOrder());
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (i < 5) {//最多上传5个文件，其余直接删除
                try {
                    String content;
                    synchronized (lock) {
                        content = FileIo.readFile(file.getAbsolutePath());
                    }
                    // Sends with the provider's current header. A failed read or send is ignored.
                    CrashLogs.sendLog(content, provider.getHeader());
                } catch (Exception ex) {
                }
            }
            // Every file is deleted, including the five sent and those whose send failed.
            file.delete();
        }
    }

    /**
     * 上传Crash log文件。
     */
    private void uploadPendingCrashes() {
        FileReader fileReader = null;
        BufferedReader br = null;
        try {
            File[] files = new File(CrashLogs.getLogDir(context), StringDecoder.decode("")).listFiles(logFileFilter);
            if (files == null || files.length<=0) {
                return;
            }
            Arrays.sort(files, Collections.reverseOrder());
            int numUploads = 0;
            // Once set, it stays true for all remaining, older files.
            boolean curFileUnfinished = false;
            String lastFileName = this.lastFileName;
            // Stores the newest name for the next run before the loop deletes the files.
            this.lastFileName = files[0].getName();

            for (File file : files) {
                //从第6个文件或上次记录的文件起，后面的文件都只删除不上传
                if (numUploads >= 5 || lastFileName != null && lastFileName.equals(file.getName())) {
                    curFileUnfinished = true;
                }

                // Only files under 16384 bytes are read and sent. Larger ones fall through to
                // deletion.
                if (!curFileUnfinished && file.length() < 16384) {
                    int num = 0;
                    StringBuffer valueBuffer = new StringBuffer();
                    long createTime = 0;
                    String meminfo = null;
                    try {
                        fileReader = new FileReader(file);
                        br = new BufferedReader(fileReader);
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            if(num == 0){
                                createTime = Long.parseLong(line);
                            }else if(num == 1){
                                meminfo = line;
                            }else{
                                valueBuffer.append(line +"\n");
                            }
                            num++;
                        }
                        br.close();

                        JSONObject fields = null;

                        // The cached header is preferred. Otherwise the provider's map is copied
                        // into JSON for each file.
                        if(cachedHeader != null){
                            fields = new JSONObject(cachedHeader);
                        }else{
                            Map<String, Object> header = provider.getHeader();
                            JSONObject headerObject = new JSONObject();
                            for( Iterator<String> iter = header.keySet().iterator(); iter.hasNext();){
                                String strKey = iter.next();
                                Object value = header.get(strKey);
                                headerObject.put(strKey, value);
                            }
                            fields = headerObject;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(StringDecoder.decode(""), fields);
                        jsonObject.put(StringDecoder.decode(""), valueBuffer.toString().trim());
                        jsonObject.put(StringDecoder.decode(""), 1);
                        // Memory info is added only when present and not starting with a decoded
                        // prefix.
                        if(meminfo != null && !meminfo.startsWith(StringDecoder.decode(""))){
                            jsonObject.put(StringDecoder.decode(""), meminfo);
                        }
                        // Zero, from a file with no lines, leaves the time out.
                        if(createTime > 0){
                            jsonObject.put(StringDecoder.decode(""), createTime);
                        }

                        // The flag is 1 when memory info contains a decoded marker. It is 0 when
                        // it does not or is null.
                        if(meminfo != null && meminfo.contains(StringDecoder.decode(""))){
                            jsonObject.put(StringDecoder.decode(""), 1);
                        }else{
                            jsonObject.put(StringDecoder.decode(""), 0);
                        }

                        String content = jsonObject.toString();
                        CrashLogs.sendLog(content, provider.getHeader());

                    } catch (Exception e) {
                        // Closes the reader on failure. The loop then goes on and still deletes
                        // the file.
                        CrashLogs.closeQuietly(br);
                    }

                }
                try{
                    // Deletion happens whether the file was sent, skipped or failed.
                    file.delete();

                }catch (Exception e){}

            // Counts every file visited, not just those sent, so the sixth file onward is
            // delete-only.
            numUploads++;

            }
        } catch (Throwable e) {  //防止exception
        } finally {
            CrashLogs.closeQuietly(br);
        }

    }

    /**
     * Runs at most once successfully. It skips when the header is null or lacks a required key, so
     * a later resume tries again. getHeader is called again for each check and for the copy.
     */
    public void persistHeader(){
        if(this.headerPersisted){
            return;
        }
        if(provider.getHeader() == null || !provider.getHeader().containsKey(StringDecoder.decode(""))){
            return;
        }
        Map<String, Object> fields = provider.getHeader();
        JSONObject jsonFields = new JSONObject();
        for(String key: fields.keySet()){
            try {
                jsonFields.put(key, fields.get(key));
            } catch (JSONException e) {
                // A key that JSON rejects is printed and left out, and the rest are still saved.
                e.printStackTrace();
            }
        }
        // apply writes asynchronously. The saved value is read back only when a new CrashStorage
        // is constructed.
        prefs.edit().putString(StringDecoder.decode(""), jsonFields.toString()).apply();
        this.headerPersisted = true;
    }

    /**
     * The file is written on the calling thread, which is the crashing thread, before any network
     * work. The log thus stays on disk even if the process dies before the background send. Empty
     * or null logs are ignored and any failure is swallowed.
     */
    public void saveCrashLog(JSONObject crashLog) {
        if(crashLog == null || crashLog.length() <=0){
            return;
        }
        try {
            JSONObject fields = new JSONObject();
            Map<String, Object> header = provider.getHeader();
            for(Iterator<String> iter = header.keySet().iterator();iter.hasNext();){
                String key = iter.next();
                Object value = header.get(key);
                fields.put(key, value);
            }

            crashLog.put(StringDecoder.decode(""), fields);
            final String path = writeLogFile(crashLog.toString(), String.valueOf(System.currentTimeMillis()));
            CrashLogExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // The file is kept when sending fails. It is deleted under the lock so the
                    // deletion does not overlap another file operation.
                    if (CrashLogs.sendLog(crashLog.toString(), provider.getHeader())) {
                        synchronized (lock) {
                            FileIo.deleteFile(path);

                        }
                    }

                }
            });

        } catch (Throwable t) {
        }
    }
}
