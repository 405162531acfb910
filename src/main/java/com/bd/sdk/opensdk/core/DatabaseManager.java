/*
 * Wraps the app's SQLite database so that callers get neutral results instead of exceptions,
 * except while a transaction is open. The constructor resolves an application context and creates
 * one SafeDatabase. SafeDatabase opens the database lazily through DbOpenHelper on each call, and
 * DbOpenHelper creates the tables on a fresh install and migrates older schema versions. On
 * failure outside a transaction, update and delete return 0, insert returns -1, query returns an
 * EmptyCursor and execSql does nothing. Inside a transaction the exception is rethrown so the
 * caller can abort it.
 */
package com.bd.sdk.opensdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bd.sdk.opensdk.cache.SqlEventStore;
import com.bd.sdk.opensdk.data.schema.UpgradeSql;
import com.bd.sdk.opensdk.upload.SqliteTaskStore;
import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

public class DatabaseManager {
    /**
     * Static, so every DatabaseManager, including subclass instances, opens its database through
     * the same monitor and not only through its own SafeDatabase.
     */
    private static final Object lock = new Object();
    private Context appContext;
    private SafeDatabase db;

    /**
     * A null context falls back to AppContext.get(), and otherwise the application context is
     * kept. The db field is always null here, so a SafeDatabase is created unless resolving the
     * context throws; that throwable is swallowed and getDatabase then returns null.
     */
    DatabaseManager(Context context) {
        try {
            this.appContext = context == null ? AppContext.get() : context.getApplicationContext();
            if (this.db == null) {
                this.db = new SafeDatabase();
                return;
            }
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Resolves through AppContext again when the constructor stored no context, so a later open
     * can still succeed once the global context is available.
     */
    private Context getAppContext() {
        return this.appContext == null ? AppContext.get() : this.appContext;
    }

    /**
     * Returns the single wrapper made in the constructor, or null if construction failed.
     */
    public SafeDatabase getDatabase() {
        return this.db;
    }

    /**
     * Returned by query when it fails outside a transaction. It reports zero rows and no columns,
     * so a moveToNext loop ends at once and callers need no null check; every getter gives null or
     * 0, and isNull is always true.
     */
    class EmptyCursor extends AbstractCursor {
        private EmptyCursor() {
            super();
        }

        public int getCount() {
            return 0;
        }

        public String[] getColumnNames() {
            return new String[0];
        }

        public String getString(int column) {
            return null;
        }

        public short getShort(int column) {
            return 0;
        }

        public int getInt(int column) {
            return 0;
        }

        public long getLong(int column) {
            return 0;
        }

        public float getFloat(int column) {
            return 0;
        }

        public double getDouble(int column) {
            return 0;
        }

        public boolean isNull(int column) {
            return true;
        }
    }

    /**
     * Schema version 4. SQLiteOpenHelper calls onCreate on a new database and onUpgrade when the
     * stored version is lower.
     */
    class DbOpenHelper extends SQLiteOpenHelper {
        final Context context;

        public DbOpenHelper(Context ctx) {
            super(ctx, StringDecoder.decode(""), null, 4);
            this.context = ctx;
        }

        /**
         * Runs, in order, the statements supplied by the event store, the task store and the
         * upgrade schema class.
         */
        private void createTables(SQLiteDatabase db, Context ctx) {
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            db.execSQL(SqlEventStore.buildCreateSql());
            db.execSQL(SqliteTaskStore.getTableName());
            db.execSQL(UpgradeSql.createSql());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            this.createTables(db, this.context);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
            // The cases fall through. From version 1 the log, the decoded statement and
            // UpgradeSql.createSql() all run; from version 2 the last two run; from version 3 only
            // createSql runs. Any other old version changes nothing, and the final step is the
            // same statement that onCreate runs.
            switch (oldVersion) {
                case 1:
                    Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
                case 2:
                    db.execSQL(StringDecoder.decode(""));
                case 3:
                    db.execSQL(UpgradeSql.createSql());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Its methods are synchronized on this wrapper, so calls from different threads run one at a
     * time; isInTransaction re-enters the same monitor.
     */
    public class SafeDatabase {
        /**
         * Stays null until the first successful open, and is replaced whenever it is found closed.
         */
        private SQLiteDatabase database = null;

        /**
         * Holds this wrapper's monitor and the shared static lock, and reopens only when there is
         * no handle or the handle is closed. If opening throws outside a transaction, the error is
         * printed and swallowed and the handle may stay null; inside a transaction the error
         * propagates.
         */
        private synchronized void openIfNeeded() {
            try {
                synchronized (DatabaseManager.lock) {
                    if (this.database == null || !this.database.isOpen()) {
                        this.database = (new DbOpenHelper(DatabaseManager.this.getAppContext())).getWritableDatabase();
                        // Turns off SQLiteDatabase's own locking, so serialization here comes from
                        // the synchronized methods and the shared lock.
                        this.database.setLockingEnabled(false);
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (!this.isInTransaction()) {
                    return;
                }

                throw e;
            }
        }

        /**
         * Decides the failure rule for every operation: it is true only when a handle exists and a
         * transaction is open on it.
         */
        private boolean isInTransaction() {
            synchronized (this) {
                return this.database != null && this.database.inTransaction();
            }
        }

        /**
         * Returns the affected row count. 0 is returned both when no row matched and when an error
         * was swallowed outside a transaction.
         */
        public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
            try {
                this.openIfNeeded();
                return this.database.update(table, values, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (!this.isInTransaction()) {
                    return 0;
                } else {
                    throw e;
                }
            }
        }

        /**
         * Follows the same rule as update: it returns the deleted row count, or 0 when an error is
         * swallowed.
         */
        public synchronized int delete(String table, String whereClause, String[] whereArgs) {
            try {
                this.openIfNeeded();
                return this.database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (!this.isInTransaction()) {
                    return 0;
                } else {
                    throw e;
                }
            }
        }

        /**
         * Returns the new row id. On a swallowed error it returns -1, the same value
         * SQLiteDatabase.insert itself returns on failure, so callers check one value either way.
         */
        public synchronized long insert(String table, String column, ContentValues initialValues) {
            try {
                this.openIfNeeded();
                return this.database.insert(table, column, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
                if (!this.isInTransaction()) {
                    return -1L;
                } else {
                    throw e;
                }
            }
        }

        /**
         * Catches Throwable, not only Exception. The caller owns the returned cursor and closes
         * it, as with any SQLiteDatabase query.
         */
        public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
            try {
                this.openIfNeeded();
                return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            } catch (Throwable e) {
                e.printStackTrace();
                EmptyCursor noop = DatabaseManager.this.new EmptyCursor();
                if (!this.isInTransaction()) {
                    return noop;
                } else {
                    throw e;
                }
            }
        }

        /**
         * If opening failed, no transaction is started and the call returns silently, so the
         * operations that follow use the non-transaction failure rule.
         */
        public synchronized void beginTransaction() {
            this.openIfNeeded();
            if (this.database == null) {
                return;
            }

            this.database.beginTransaction();
        }

        /**
         * Unlike the other operations, a swallowed error here is not printed.
         */
        public synchronized void execSql(String sql) {
            try {
                this.openIfNeeded();
                this.database.execSQL(sql);
                return;
            } catch (Throwable e) {
                if (!this.isInTransaction()) {
                    return;
                }

                throw e;
            }
        }

        /**
         * Marks the open transaction so that endTransaction commits it. It is called between
         * beginTransaction and endTransaction on the same thread, as SQLiteDatabase requires.
         */
        public synchronized void setTransactionSuccessful() {
            this.openIfNeeded();
            if (this.database == null) {
                return;
            }

            this.database.setTransactionSuccessful();
        }

        /**
         * Commits if setTransactionSuccessful was called after beginTransaction, and otherwise
         * rolls back. It does nothing when the database could not be opened.
         */
        public synchronized void endTransaction() {
            this.openIfNeeded();
            if (this.database == null) {
                return;
            }

            this.database.endTransaction();
        }
    }
}
