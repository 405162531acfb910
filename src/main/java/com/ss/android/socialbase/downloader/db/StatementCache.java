/*
 * Holds the three write statements for one table, compiled against the database and column lists
 * given at construction and kept for the life of the cache. Each getter works on its own. The
 * first call builds the SQL through SqlBuilder and compiles it, and later calls return the stored
 * statement. Callers bind arguments on that shared object before executing it.
 */
package com.ss.android.socialbase.downloader.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.util.SqlBuilder;

/**
 * Lazily compiles and caches statements; a statement that loses the race
 * to be cached is closed again.
 */
public class StatementCache {

    private final String tableName;
    private final String[] columns;
    /**
     * Columns that identify a row; the delete and update statements are built from them.
     */
    private final String[] keyColumns;
    private final SQLiteDatabase database;

    private SQLiteStatement deleteStatement;
    private SQLiteStatement insertStatement;
    private SQLiteStatement updateStatement;

    public StatementCache(SQLiteDatabase database, String tableName, String[] columns, String[] keyColumns) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.keyColumns = keyColumns;
    }

    public SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            String sql = SqlBuilder.buildNamedCall(StringDecoder.decode("LmQmIWYmFBd7ZCgK"), tableName, columns);
            SQLiteStatement insertStatement = database.compileStatement(sql);
            // Compiling happens outside the lock and only publishing is locked. If threads A and B
            // both saw null, whichever enters first stores its statement. The other then finds the
            // field pointing elsewhere and closes its own copy.
            synchronized (this) {
                if (this.insertStatement == null) {
                    this.insertStatement = insertStatement;
                }
            }
            if (this.insertStatement != insertStatement) {
                insertStatement.close();
            }
        }
        // Returns the field rather than the local, so a thread whose copy was just closed still
        // receives the stored statement.
        return insertStatement;
    }

    public SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            String sql = SqlBuilder.buildKeyedStatement(tableName, keyColumns);
            SQLiteStatement deleteStatement = database.compileStatement(sql);
            synchronized (this) {
                if (this.deleteStatement == null) {
                    this.deleteStatement = deleteStatement;
                }
            }
            if (this.deleteStatement != deleteStatement) {
                deleteStatement.close();
            }
        }
        return deleteStatement;
    }

    public SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            String sql = SqlBuilder.buildColumnStatement(tableName, columns, keyColumns);
            SQLiteStatement updateStatement = database.compileStatement(sql);
            synchronized (this) {
                if (this.updateStatement == null) {
                    this.updateStatement = updateStatement;
                }
            }
            if (this.updateStatement != updateStatement) {
                updateStatement.close();
            }
        }
        return updateStatement;
    }
}
