/*
 * Keeps each event as one row of ad_events, keyed by its eventId, with the event's JSON as the
 * value; load parses every row back, insert adds one row and delete removes rows by id.
 */
package com.bd.sdk.opensdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bd.sdk.opensdk.core.DatabaseManager;
import com.bd.sdk.opensdk.core.SdkDatabase;

import java.util.ArrayList;
import java.util.List;

/** Keeps the events that wait for upload in the SDK database. */
public class SqlEventStore implements EventQueue<Event> {
    private static final String TABLE = "ad_events";
    private final Context context;

    public SqlEventStore(Context context) {
        this.context = context;
    }

    /**
     * Table DDL for the database owner to run; IF NOT EXISTS makes running it again harmless.
     */
    public static String buildCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, value TEXT)";
    }

    /**
     * Fetched on every call rather than cached.
     */
    private DatabaseManager.SafeDatabase db() {
        return SdkDatabase.getInstance(context).getDatabase();
    }

    @Override
    public List<Event> load() {
        List<Event> events = new ArrayList<>();
        // No ORDER BY is given, so rows come back in no set order.
        Cursor cursor = db().query(TABLE, new String[]{"value"}, null, null, null, null, null);
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                Event event = Event.fromJson(cursor.getString(0));
                // Rows whose JSON doesn't parse are skipped; they stay in the table, because
                // delete only removes events that were loaded.
                if (event != null) {
                    events.add(event);
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    @Override
    public void insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("id", event.eventId);
        values.put("value", event.toJson());
        db().insert(TABLE, null, values);
    }

    @Override
    public void delete(List<Event> events) {
        // Issues one delete statement per event, with no shared transaction.
        for (Event event : events) {
            db().delete(TABLE, "id = ?", new String[]{event.eventId});
        }
    }
}
