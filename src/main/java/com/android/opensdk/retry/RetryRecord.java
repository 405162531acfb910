/*
 * Holds per-task retry bookkeeping: the last time and the attempt count on each of two retry
 * paths. RetryManager changes the fields directly and stores toJson() output in SharedPreferences.
 */
package com.android.opensdk.retry;

import com.landarix.feiji.StringDecoder;

import org.json.JSONObject;

class RetryRecord {
    int taskId;
    long firstTime;
    long secondTime;
    int firstCount;
    int secondCount;


    public RetryRecord(int taskId) {
        this.taskId = taskId;
    }


    public String toJson() {
        // If building the JSON fails, "" is returned and stored, and retryFailedTasks treats an
        // empty entry as having no record.
        String json = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), taskId);
            jsonObject.put(StringDecoder.decode(""), firstTime);
            jsonObject.put(StringDecoder.decode(""), firstCount);
            jsonObject.put(StringDecoder.decode(""), secondTime);
            jsonObject.put(StringDecoder.decode(""), secondCount);
            json = jsonObject.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
