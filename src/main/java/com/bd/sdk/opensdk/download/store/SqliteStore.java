package com.bd.sdk.opensdk.download.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.sdk.opensdk.download.CacheEntry;
import com.bd.sdk.opensdk.download.Checks;
import com.landarix.feiji.StringDecoder;

class SqliteStore extends SQLiteOpenHelper implements Store {
    private final static String[] columns = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

    SqliteStore(Context context) {
        super(context, StringDecoder.decode(""), null, 1);
        Checks.checkNotNull(context);
    }


    /**
     * Creates a content values object from the given cache entry.
     *
     * @param entryValue the cache entry
     * @return the content values
     */
    private ContentValues toValues(CacheEntry entryValue) {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), entryValue.key);
        values.put(StringDecoder.decode(""), entryValue.length);
        values.put(StringDecoder.decode(""), entryValue.value);
        return values;
    }

    /**
     * Converts a cursor row to a cache entry
     *
     * @param cursor the cursor
     * @return the cache entry
     */
    private CacheEntry fromCursor(Cursor cursor) {
        String key = cursor.getString(cursor.getColumnIndexOrThrow(StringDecoder.decode("")));
        long length = cursor.getLong(cursor.getColumnIndexOrThrow(StringDecoder.decode("")));
        String value = cursor.getString(cursor.getColumnIndexOrThrow(StringDecoder.decode("")));
        return new CacheEntry(key, length, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheEntry get(String key) {
        Checks.checkNotNull(key);
        CacheEntry cacheEntry = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(StringDecoder.decode(""), columns, StringDecoder.decode(""),
                    new String[]{key}, null, null, null
            );
            if (cursor != null && cursor.moveToFirst()) { // Move to the first row.
                cacheEntry = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cacheEntry;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(String key, CacheEntry entry) {
        Checks.checkNotNull(key, entry);
        boolean update = get(key) != null;
        ContentValues values = toValues(entry);
        if (update) {
            getWritableDatabase().update(StringDecoder.decode(""), values, StringDecoder.decode(""), new String[]{key});
        } else {
            getWritableDatabase().insert(StringDecoder.decode(""), null, values);
        }

    }

    /**
     * Creates the database tables.
     *
     * @param db the db where to create the tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Checks.checkNotNull(db);
        db.execSQL(StringDecoder.decode(""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException(StringDecoder.decode(""));
    }
}
