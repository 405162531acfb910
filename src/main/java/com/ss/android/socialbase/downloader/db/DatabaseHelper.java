/*
 * Supplies one shared SQLite helper for the downloader at schema version 9, built on the runtime's
 * application context. Callers get it through getInstance. The first getReadableDatabase call that
 * has a context prepares a directory and runs one setup statement. Android calls onCreate for a
 * new file, and onUpgrade or onDowngrade when the stored version differs from 9.
 */
package com.ss.android.socialbase.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.opensdk.download.service.DownloadRuntime;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.log.DownloadLogger;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile DatabaseHelper sInstance = null;
    
    private boolean dbInitialized = false;

    private DatabaseHelper() {
        super(DownloadRuntime.getAppContext(), StringDecoder.decode(""), null, 9);
    }

    public static DatabaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseHelper();
                }
            }
        }
        return sInstance;
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
        Context context = DownloadRuntime.getAppContext();
        if (!dbInitialized && context != null) {
            try {
                String dataDir = StringDecoder.decode("") + context.getPackageName() + StringDecoder.decode("");
                File dataDirFile = new File(dataDir);
                if (!dataDirFile.exists()) {
                    // mkdir creates only the last path element and its result is ignored, so a
                    // missing parent leaves the directory absent.
                    dataDirFile.mkdir();
                }
                SQLiteDatabase db = super.getReadableDatabase();
                db.execSQL(StringDecoder.decode(""));
                dbInitialized = true;
            } catch (Exception e) {
                // dbInitialized stays false here, so the next call retries both the directory and
                // the setup statement.
                e.printStackTrace();
            }
            return super.getReadableDatabase();
        }
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(""));
        db.execSQL(StringDecoder.decode(""));
    }

    /**
     * Overriding this replaces the default SQLiteOpenHelper behaviour, which throws on a
     * downgrade; the stored schema is kept and only a debug line is logged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(StringDecoder.decode(""));
        }
    }

    /**
     * Android calls this only when oldVersion is below 9. For example, oldVersion 6 runs cases 6,
     * 7 and 8, which are four, two and one statement, seven in all. An oldVersion outside 1 to 8
     * runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every migration after the old version is applied.
        switch (oldVersion) {
            case 1:
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
            case 2:
                db.execSQL(StringDecoder.decode(""));
            case 3:
                db.execSQL(StringDecoder.decode(""));
            case 4:
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
            case 5:
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
            case 6:
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
            case 7:
                db.execSQL(StringDecoder.decode(""));
                db.execSQL(StringDecoder.decode(""));
            case 8:
                db.execSQL(StringDecoder.decode(""));
                break;
            default:
                break;
        }
    }
}
