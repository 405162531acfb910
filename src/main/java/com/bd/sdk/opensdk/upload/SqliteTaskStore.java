/*
 * Returns a CREATE TABLE statement; IF NOT EXISTS makes running it repeatedly harmless.
 */
package com.bd.sdk.opensdk.upload;

/** Table of the tracking urls whose sending failed and waits for a retry. */
public class SqliteTaskStore {
    public static String getTableName() {
        return "CREATE TABLE IF NOT EXISTS track_urls (id TEXT PRIMARY KEY, url TEXT, retry INTEGER)";
    }
}
