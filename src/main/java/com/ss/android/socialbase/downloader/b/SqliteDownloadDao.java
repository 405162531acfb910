/*
 * Persists download task records and their chunk rows in one shared SQLite database. Most writes
 * are queued to DownloadRuntime's thread pool and return at once, so a true or void return means
 * only that the work was queued. Reads such as getTask and getSegments run on the caller's thread.
 * ensureDatabase opens the static database handle lazily, and every entry point calls it first. It
 * also builds per-instance prepared-statement caches, whose statements double as locks. loadAll
 * scans every record, drops invalid ones, moves records to newly generated ids in one transaction,
 * and fills the caller's maps before calling its callback.
 */
package com.ss.android.socialbase.downloader.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.TaskIdGenerator;
import com.landarix.feiji.StringDecoder;
import com.ss.android.socialbase.downloader.db.DatabaseHelper;
import com.ss.android.socialbase.downloader.db.StatementCache;
import com.ss.android.socialbase.downloader.db.StoreLoadCallback;
import com.ss.android.socialbase.downloader.constants.DbColumns;
import com.ss.android.socialbase.downloader.file.DownloadInfo;
import com.ss.android.socialbase.downloader.file.DownloadSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SqliteDownloadDao implements DownloadDao {
   /**
    * Shared by all instances and opened once by ensureDatabase. It is volatile so pool threads see
    * it once it is set.
    */
   private static volatile SQLiteDatabase database;
   /**
    * Cached insert, update and delete statements for task rows. They are also used as locks so
    * that binding and executing do not interleave across threads.
    */
   private StatementCache taskStatements;
   /**
    * Cached statements for chunk rows, used the same way as taskStatements.
    */
   private StatementCache segmentStatements;
   /**
    * Set only after a loadAll that was given a callback has finished; isReady returns it.
    */
   private volatile boolean loaded;

   public SqliteDownloadDao() {
      this(false);
   }

   /**
    * With loadNow, the store starts a background load with no maps or callback. That load prunes
    * stored records and moves their ids, but it leaves loaded false.
    */
   public SqliteDownloadDao(boolean loadNow) {
      if (!loadNow) {
         return;
      }
      loaded = false;
      load();
   }

   // Attaches sub-chunks to their host chunks and returns the host chunks, or the input if there are none.
   private List<DownloadSegment> attachChildren(List<DownloadSegment> chunks) {
      // Host chunks, keyed by their getThreadId value.
      SparseArray<DownloadSegment> hosts = new SparseArray<>();
      // Chunks seen before their host, kept under the host key they point to through getStatus.
      SparseArray<List<DownloadSegment>> waitingChildren = new SparseArray<>();
      for (DownloadSegment chunk : chunks) {
         if (chunk == null) {
            continue;
         }
         // isPending marks a host chunk. Any children already waiting under its key are attached
         // to it now.
         if (chunk.isPending()) {
            hosts.put(chunk.getThreadId(), chunk);
            List<DownloadSegment> waiting = waitingChildren.get(chunk.getThreadId());
            if (waiting != null) {
               for (DownloadSegment child : waiting) {
                  child.setParent(chunk);
               }
               chunk.setChildren(waiting);
            }
            continue;
         }
         // A non-host chunk names its host by its getStatus value. If that host has already been
         // seen, the chunk is appended to its children.
         DownloadSegment host = hosts.get(chunk.getStatus());
         if (host != null) {
            List<DownloadSegment> children = host.getChildren();
            if (children == null) {
               children = new ArrayList<>();
               host.setChildren(children);
            }
            chunk.setParent(host);
            children.add(chunk);
            continue;
         }
         // Otherwise the chunk waits under that key until its host arrives. For example, with
         // chunks [B(status 2), A(pending, threadId 2)], B waits under key 2, then A takes [B] as
         // its children.
         List<DownloadSegment> waiting = waitingChildren.get(chunk.getStatus());
         if (waiting == null) {
            waiting = new ArrayList<>();
            waitingChildren.put(chunk.getStatus(), waiting);
         }
         waiting.add(chunk);
      }
      // Only hosts are returned, in ascending key order. Children whose host never appears are
      // left out.
      List<DownloadSegment> result = new ArrayList<>();
      for (int i = 0; i < hosts.size(); i++) {
         result.add(hosts.get(hosts.keyAt(i)));
      }
      // When there are no hosts at all, the flat input list is returned unchanged, so records
      // stored as single chunks still load.
      return !result.isEmpty() ? result : chunks;
   }

   /**
    * Runs on a pool thread. The statement serves only as a lock shared with other writers of the
    * same cached statement; the write itself goes through database.update with three string
    * arguments: id, index and host index.
    */
   private void writeChunkValue(int id, int index, int hostIndex, int value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            database.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index), Integer.toString(hostIndex)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same pattern as writeChunkValue, writing a long value.
    */
   private void writeChunkSize(int id, int index, int hostIndex, long value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            database.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index), Integer.toString(hostIndex)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Like writeChunkValue, but it matches on two arguments only, id and index, and writes a long.
    */
   private void writeChunkProgress(int id, int index, long value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            database.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Queues a row update keyed only by the task id. The caller returns before it runs and never
    * learns whether it succeeded.
    */
   private void updateTaskAsync(final int id, final ContentValues values) {
      ensureDatabase();
      if (database == null) {
         return;
      }
      // With no thread pool, the update is silently dropped.
      Executor executor = DownloadRuntime.getThreadPool();
      if (executor == null) {
         return;
      }
      executor.execute(new Runnable() {
         @Override
         public void run() {
            try {
               // Waits briefly while the database is locked by this thread.
               int retries = 10;
               // The loop sleeps at most 10 times for 5 ms each, about 50 ms in all. After that
               // the update is attempted whether or not the lock was released.
               while (SqliteDownloadDao.database.isDbLockedByCurrentThread() && --retries >= 0) {
                  try {
                     Thread.sleep(5L);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               try {
                  // The only argument is the id as a decimal string.
                  SqliteDownloadDao.database.update(StringDecoder.decode(""), values, StringDecoder.decode(""),
                        new String[]{String.valueOf(id)});
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Binds the id at position 1 and executes. Both steps happen under the statement's lock, so two
    * pool threads sharing the cached statement cannot mix their bindings.
    */
   private void deleteById(int id, SQLiteStatement statement) {
      if (statement == null) {
         return;
      }
      try {
         synchronized (statement) {
            statement.bindLong(1, id);
            statement.execute();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * A null chunk or statement is ignored, and errors are printed and dropped. The chunk fills the
    * placeholders itself through bindToStatement.
    */
   private void insertSegment(DownloadSegment chunk, SQLiteStatement statement) {
      if (chunk != null && statement != null) {
         try {
            synchronized (statement) {
               chunk.bindToStatement(statement);
               statement.executeInsert();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same pattern as insertSegment, for a task row.
    */
   private void insertTask(DownloadInfo info, SQLiteStatement statement) {
      if (info != null && statement != null) {
         try {
            synchronized (statement) {
               info.bindToStatement(statement);
               statement.executeInsert();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // Deletes invalid records, rewrites records whose id changed and fills the chunk map in one transaction.
   private void applyLoadChanges(List<Integer> removedIds, SparseArray<DownloadInfo> changed,
         SparseArray<DownloadInfo> infoMap,
         SparseArray<List<DownloadSegment>> chunkMap) {
      // changed is keyed by old id, and each entry holds a record that already carries its new id.
      int size = changed.size();
      if (size >= 0 && database != null) {
         // Locks the shared database object so another applyLoadChanges cannot interleave with
         // this transaction.
         synchronized (database) {
            try {
               beginTransaction();
               if (!removedIds.isEmpty()) {
                  // All removed ids are joined into one string, which is passed as the single
                  // argument to each of the two deletes.
                  String ids = TextUtils.join(StringDecoder.decode(""), removedIds);
                  database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{ids});
                  database.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{ids});
               }
               for (int i = 0; i < size; i++) {
                  int oldId = changed.keyAt(i);
                  DownloadInfo info = changed.get(oldId);
                  // The old row is deleted before the record is inserted under its new id, so the
                  // record is not stored twice.
                  database.delete(StringDecoder.decode(""), StringDecoder.decode(""),
                        new String[]{String.valueOf(oldId)});
                  database.insert(StringDecoder.decode(""), null, info.toContentValues());
                  // Only records with more than one chunk have chunk rows to move. Their rows are
                  // read under the old id, deleted, and reinserted after setIndex stamps each one
                  // with the new download id.
                  if (info.getChunkCount() > 1) {
                     List<DownloadSegment> chunks = getSegments(oldId);
                     if (chunks.size() > 0) {
                        database.delete(StringDecoder.decode(""), StringDecoder.decode(""),
                              new String[]{String.valueOf(oldId)});
                        for (DownloadSegment chunk : chunks) {
                           chunk.setIndex(info.getDownloadId());
                           database.insert(StringDecoder.decode(""), null, chunk.toContentValues());
                        }
                     }
                  }
               }
               // The maps are filled inside the same transaction, after the rewrites. getSegments
               // runs on this connection, so it already sees the chunk rows under their new ids.
               if (infoMap != null && chunkMap != null) {
                  synchronized (infoMap) {
                     int count = infoMap.size();
                     for (int i = 0; i < count; i++) {
                        int id = infoMap.valueAt(i).getDownloadId();
                        // Each record's chunks are regrouped into hosts by attachChildren. An id
                        // with no chunk rows gets no entry in the map.
                        List<DownloadSegment> chunks = attachChildren(getSegments(id));
                        if (chunks != null && chunks.size() > 0) {
                           chunkMap.put(id, chunks);
                        }
                     }
                  }
               }
               // Any exception above skips this call, so endTransaction then rolls back every
               // delete and insert made here.
               database.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               endTransaction();
            }
         }
      }
   }

   /**
    * Binds every column through the record, then binds the id to the placeholder after them, at
    * getBindCount() + 1. With 20 bound columns, the id goes to position 21.
    */
   private void updateTask(DownloadInfo info, SQLiteStatement statement) {
      if (info != null && statement != null) {
         try {
            synchronized (statement) {
               info.bindToStatement(statement);
               statement.bindLong(info.getBindCount() + 1, info.getDownloadId());
               statement.execute();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Synchronized on this store, so saves through one instance are checked one at a time. The
    * existence check is a synchronous query.
    */
   private synchronized void insertOrUpdateTask(DownloadInfo info) {
      if (info == null) {
         return;
      }
      if (!hasTask(info.getDownloadId())) {
         // The insert is itself queued as another pool job rather than run here.
         insertTask(info);
         return;
      }
      // Without the task statement cache, an existing record is not updated.
      if (taskStatements == null) {
         return;
      }
      try {
         updateTask(info, taskStatements.getUpdateStatement());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Double-checked opening: the volatile static field is read without a lock, then tested again
    * under the class lock, so the database is opened at most once.
    */
   private void ensureDatabase() {
      if (database == null) {
         synchronized (SqliteDownloadDao.class) {
            if (database == null) {
               try {
                  database = DatabaseHelper.getInstance().getWritableDatabase();
                  // The statement caches are built only in the step that opens the database. An
                  // instance that finds the database already open keeps them null, and the methods
                  // that need them then do nothing.
                  taskStatements = new StatementCache(database, StringDecoder.decode(""), DbColumns.INFO_COLUMNS,
                        DbColumns.INFO_KEY_COLUMNS);
                  segmentStatements = new StatementCache(database, StringDecoder.decode(""), DbColumns.SEGMENT_COLUMNS,
                        DbColumns.SEGMENT_KEY_COLUMNS);
               } catch (Exception e) {
                  // If opening fails, database stays null and every caller returns early; the next
                  // call tries again.
                  e.printStackTrace();
               }
            }
         }
      }
   }

   /**
    * Callers hold the database lock and have already checked for null.
    */
   private void beginTransaction() {
      database.beginTransaction();
   }

   private void endTransaction() {
      try {
         // Ends only a transaction that is open; errors while ending it are printed and dropped.
         if (database != null && database.inTransaction()) {
            database.endTransaction();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public DownloadInfo pauseTask(int id) {
      return null;
   }

   /**
    * Runs on the caller's thread. It waits up to about 50 ms while this thread holds the database
    * lock, then writes count into one column of the row for id. It always returns null.
    */
   @Override
   public DownloadInfo setTaskPriority(int id, int count) {
      ensureDatabase();
      if (database == null) {
         return null;
      }
      try {
         int retries = 10;
         while (database.isDbLockedByCurrentThread() && --retries >= 0) {
            try {
               Thread.sleep(5L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         ContentValues values = new ContentValues();
         values.put(StringDecoder.decode(""), count);
         database.update(StringDecoder.decode(""), values, StringDecoder.decode(""),
               new String[]{Integer.toString(id)});
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Queues an update writing 4 and the byte count into the task row, and returns null before the
    * write runs.
    */
   @Override
   public DownloadInfo markTaskDone(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 4);
      values.put(StringDecoder.decode(""), bytes);
      updateTaskAsync(id, values);
      return null;
   }

   /**
    * Queues an update writing 3, the total byte count and the MIME type into the task row.
    */
   @Override
   public DownloadInfo markTaskReady(int id, long totalBytes, String mimeType, String name) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 3);
      values.put(StringDecoder.decode(""), totalBytes);
      values.put(StringDecoder.decode(""), mimeType);
      // An empty name leaves the stored name as it is.
      if (!TextUtils.isEmpty(name)) {
         values.put(StringDecoder.decode(""), name);
      }
      updateTaskAsync(id, values);
      return null;
   }

   @Override
   public List<DownloadInfo> findPausedByUrl(String key) {
      return null;
   }

   /**
    * Without maps or a callback, this load only prunes stored records and moves their ids; it
    * never sets loaded.
    */
   public void load() {
      loadAll(null, null, null);
   }

   @Override
   public void updateChunkValue(final int id, final int index, final int hostIndex, final int value) {
      ensureDatabase();
      // Rejects id 0, a negative index, host index or value, and a missing database or segment
      // statement cache. A rejected call does nothing.
      if (id != 0 && index >= 0 && hostIndex >= 0 && value >= 0 && database != null && segmentStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  // The cached update statement is fetched only to serve as the lock inside
                  // writeChunkValue.
                  SQLiteStatement statement = SqliteDownloadDao.this.segmentStatements.getUpdateStatement();
                  SqliteDownloadDao.this.writeChunkValue(id, index, hostIndex, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   @Override
   public void updateChunkSize(final int id, final int index, final int hostIndex, final long value) {
      ensureDatabase();
      // Same checks as updateChunkValue, for a long value.
      if (id != 0 && index >= 0 && hostIndex >= 0 && value >= 0L && database != null && segmentStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = SqliteDownloadDao.this.segmentStatements.getUpdateStatement();
                  SqliteDownloadDao.this.writeChunkSize(id, index, hostIndex, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   @Override
   public void updateChunkProgress(final int id, final int index, final long value) {
      ensureDatabase();
      // Same checks without a host index; the write matches on id and index only.
      if (id != 0 && index >= 0 && value >= 0L && database != null && segmentStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = SqliteDownloadDao.this.segmentStatements.getUpdateStatement();
                  SqliteDownloadDao.this.writeChunkProgress(id, index, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   // Copies the record and its chunks for the given id from another store.
   public void copyTask(int id, DownloadDao source) {
      try {
         // If the source has no record, saveTask receives null and returns false, but the chunks
         // are still copied.
         saveTask(source.getTask(id));
         List<DownloadSegment> chunks = source.getSegments(id);
         // Clearing and adding are both queued as pool jobs, in this order.
         removeSegments(id);
         if (chunks != null) {
            for (DownloadSegment chunk : chunks) {
               if (chunk != null) {
                  addSegment(chunk);
                  // Children are stored as rows of their own, so each host's tree is flattened
                  // back into rows when copied.
                  if (chunk.hasChildren()) {
                     for (DownloadSegment child : chunk.getChildren()) {
                        addSegment(child);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Loads all records, drops invalid ones, reassigns ids and reports completion to the callback.
   public void loadAll(final SparseArray<DownloadInfo> infoMap,
         final SparseArray<List<DownloadSegment>> chunkMap, final StoreLoadCallback callback) {
      try {
         // The whole load runs on a pool thread and loadAll returns at once. With no pool, nothing
         // is loaded and the callback is never called.
         Runnable task = new Runnable() {
            @Override
            public void run() {
               SqliteDownloadDao.this.ensureDatabase();
               if (SqliteDownloadDao.database == null) {
                  return;
               }
               // Each record's id is recomputed from its URL and save directory.
               TaskIdGenerator idSource = DownloadRuntime.getIdGenerator();
               SparseArray<DownloadInfo> changed = new SparseArray<>();
               List<Integer> removedIds = new ArrayList<>();
               Cursor cursor = null;
               try {
                  cursor = SqliteDownloadDao.database.rawQuery(StringDecoder.decode(""), null);
                  while (cursor.moveToNext()) {
                     DownloadInfo info = new DownloadInfo(cursor);
                     // Records that isRetryableState accepts are set to status -5 before they are
                     // validated.
                     if (info.isRetryableState()) {
                        info.setStatus(-5);
                     }
                     boolean invalid;
                     // A record without both a save directory and a name is always dropped.
                     if (!TextUtils.isEmpty(info.getSaveDir()) && !TextUtils.isEmpty(info.getName())) {
                        File file = new File(info.getSaveDir(), info.getName());
                        // A record is kept only if all three conditions hold: status -3 needs the
                        // file on disk, status 1 needs more than 0 downloaded bytes, and any
                        // status other than -3 needs isFileComplete. For example, status 1 with 0
                        // bytes is dropped, and so is status -3 with a missing file.
                        invalid = !((info.getStatus() != -3 || file.exists()) && (info.getStatus() != 1 || info.getDownloadedBytes() > 0L)
                              && (info.getStatus() == -3 || info.isFileComplete()));
                     } else {
                        invalid = true;
                     }
                     if (invalid) {
                        // Dropped ids are collected and deleted together in applyLoadChanges.
                        removedIds.add(info.getDownloadId());
                        continue;
                     }
                     int oldId = info.getDownloadId();
                     int newId;
                     if (idSource != null) {
                        newId = idSource.generateId(info.getDownloadUrl(), info.getSaveDir());
                     } else {
                        // With no generator, every record gets id 0.
                        newId = 0;
                     }
                     // A record whose id changes is moved in the database later; here it is kept
                     // under its old id.
                     if (newId != oldId) {
                        info.setDownloadId(newId);
                        changed.put(oldId, info);
                     }
                     if (infoMap != null) {
                        synchronized (infoMap) {
                           // The map is keyed by the record's current id, which may be the new
                           // one.
                           infoMap.put(info.getDownloadId(), info);
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  if (cursor != null) {
                     try {
                        cursor.close();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
                  // Runs in finally, so removals and id moves found before a query error are still
                  // applied.
                  SqliteDownloadDao.this.applyLoadChanges(removedIds, changed, infoMap, chunkMap);
                  try {
                     if (infoMap != null) {
                        synchronized (infoMap) {
                           // Incomplete records are collected first and removed afterwards, so
                           // removals do not disturb the index loop over infoMap. Entries under
                           // key 0 are skipped.
                           List<Integer> staleIds = new ArrayList<>();
                           for (int i = 0; i < infoMap.size(); i++) {
                              int key = infoMap.keyAt(i);
                              if (key != 0) {
                                 DownloadInfo info = infoMap.get(key);
                                 if (info != null && info.isIncomplete()) {
                                    staleIds.add(info.getDownloadId());
                                    // The record's chunk-map entry is removed along with it.
                                    chunkMap.remove(info.getDownloadId());
                                 }
                              }
                           }
                           for (Integer staleId : staleIds) {
                              infoMap.remove(staleId);
                           }
                        }
                     }
                     if (callback != null) {
                        // The callback runs before loaded is set, so isReady is still false while
                        // it runs.
                        callback.onLoaded();
                        SqliteDownloadDao.this.loaded = true;
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         };
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor != null) {
            executor.execute(task);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Queues an insert of one chunk row and returns before it runs.
    */
   @Override
   public void addSegment(final DownloadSegment chunk) {
      ensureDatabase();
      if (database != null && segmentStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = SqliteDownloadDao.this.segmentStatements.getInsertStatement();
                  SqliteDownloadDao.this.insertSegment(chunk, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   /**
    * Queued insert of a task row, used by insertOrUpdateTask for records not yet stored.
    */
   public void insertTask(final DownloadInfo info) {
      ensureDatabase();
      if (database != null && taskStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SqliteDownloadDao.this.insertTask(info, SqliteDownloadDao.this.taskStatements.getInsertStatement());
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   /**
    * Queues an update writing -1 and the byte count. The extra 0 is written only when bytes is
    * above 0.
    */
   @Override
   public DownloadInfo resetTask(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -1);
      values.put(StringDecoder.decode(""), bytes);
      if (bytes > 0L) {
         values.put(StringDecoder.decode(""), 0);
      }
      updateTaskAsync(id, values);
      return null;
   }

   @Override
   public List<DownloadInfo> findCompletedByUrl(String key) {
      return null;
   }

   /**
    * Goes through the same queued insert as addSegment.
    */
   @Override
   public void updateSegment(DownloadSegment chunk) {
      addSegment(chunk);
   }

   @Override
   public boolean isReady() {
      return loaded;
   }

   /**
    * Runs a synchronous getTask. Returns false for a missing record, an unopened database or any
    * error.
    */
   public boolean hasTask(int id) {
      DownloadInfo info;
      try {
         info = getTask(id);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      return info != null;
   }

   /**
    * Returns true once the save is queued, not once it is written. Returns false for null info, no
    * database or no pool.
    */
   @Override
   public boolean saveTask(final DownloadInfo info) {
      ensureDatabase();
      if (info != null && database != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return false;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               SqliteDownloadDao.this.insertOrUpdateTask(info);
            }
         });
         return true;
      }
      return false;
   }

   /**
    * Runs on the caller's thread and builds the record from the first matching row only. Returns
    * null if there is no row or an error occurs.
    */
   @Override
   public DownloadInfo getTask(int id) {
      ensureDatabase();
      if (database == null) {
         return null;
      }
      Cursor cursor = null;
      try {
         cursor = database.rawQuery(String.format(StringDecoder.decode(""),
               StringDecoder.decode(""), StringDecoder.decode("")),
               new String[]{Integer.toString(id)});
         if (cursor.moveToNext()) {
            return new DownloadInfo(cursor);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      return null;
   }

   /**
    * Queues an update writing -3, the byte count and two zeros into the task row.
    */
   @Override
   public DownloadInfo markTaskWaiting(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -3);
      values.put(StringDecoder.decode(""), bytes);
      values.put(StringDecoder.decode(""), 0);
      values.put(StringDecoder.decode(""), 0);
      updateTaskAsync(id, values);
      return null;
   }

   @Override
   public List<DownloadInfo> findInterruptedByUrl(String key) {
      return null;
   }

   /**
    * Queues an update writing -2 and the byte count into the task row.
    */
   @Override
   public DownloadInfo markTaskError(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -2);
      values.put(StringDecoder.decode(""), bytes);
      updateTaskAsync(id, values);
      return null;
   }

   /**
    * Never returns null: an empty list stands for no rows, no database or a failed query.
    */
   @Override
   public List<DownloadSegment> getSegments(int id) {
      List<DownloadSegment> chunks = new ArrayList<>();
      ensureDatabase();
      if (database != null) {
         Cursor cursor = null;
         try {
            cursor = database.rawQuery(String.format(StringDecoder.decode(""),
                  StringDecoder.decode(""), StringDecoder.decode("")),
                  new String[]{Integer.toString(id)});
            while (cursor.moveToNext()) {
               chunks.add(new DownloadSegment(cursor));
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (cursor != null) {
               try {
                  cursor.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
      return chunks;
   }

   /**
    * Queues a delete of the chunk rows bound to id through the segment delete statement.
    */
   @Override
   public void removeSegments(final int id) {
      ensureDatabase();
      if (database != null && segmentStatements != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = SqliteDownloadDao.this.segmentStatements.getDeleteStatement();
                  SqliteDownloadDao.this.deleteById(id, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   /**
    * Deletes on the calling thread. True means only that the delete was attempted: deleteById
    * prints and drops its own errors, and a null statement does nothing.
    */
   public boolean deleteTaskRecord(int id) {
      ensureDatabase();
      if (database != null) {
         StatementCache cache = this.taskStatements;
         if (cache != null) {
            try {
               deleteById(id, cache.getDeleteStatement());
               return true;
            } catch (Exception e) {
               e.printStackTrace();
               return false;
            }
         }
      }
      return false;
   }

   /**
    * Runs the record delete on a pool thread, and from there queues the chunk delete as a further
    * job. True means only that the first job was queued.
    */
   @Override
   public boolean deleteTask(final int id) {
      Executor executor = DownloadRuntime.getThreadPool();
      if (executor == null) {
         return false;
      }
      executor.execute(new Runnable() {
         @Override
         public void run() {
            SqliteDownloadDao.this.deleteTaskRecord(id);
            SqliteDownloadDao.this.removeSegments(id);
         }
      });
      return true;
   }

   /**
    * Queues an update writing 5 and 0 into the task row.
    */
   @Override
   public DownloadInfo stopTask(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 5);
      values.put(StringDecoder.decode(""), 0);
      updateTaskAsync(id, values);
      return null;
   }

   /**
    * Queues an update writing 1 into the task row.
    */
   @Override
   public DownloadInfo queueTask(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 1);
      updateTaskAsync(id, values);
      return null;
   }

   /**
    * Queues an update writing -7 into the task row.
    */
   @Override
   public DownloadInfo cancelTask(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -7);
      updateTaskAsync(id, values);
      return null;
   }

   @Override
   public void startTaskAsync(int id) {
   }
}
