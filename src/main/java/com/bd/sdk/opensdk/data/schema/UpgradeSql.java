/*
 * IF NOT EXISTS makes the statement harmless when ad_stats already exists.
 */
package com.bd.sdk.opensdk.data.schema;

/** Table added in database version 3: ad stats waiting for upload. */
public class UpgradeSql {
    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS ad_stats (id TEXT PRIMARY KEY, value TEXT)";
    }
}
