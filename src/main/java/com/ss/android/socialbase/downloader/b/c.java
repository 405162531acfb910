package com.ss.android.socialbase.downloader.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.opensdk.download.service.DownloadDao;
import com.android.opensdk.download.service.DownloadRuntime;
import com.android.opensdk.download.service.Notifier;
import com.landarix.feiji.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class c implements DownloadDao {
   private static volatile SQLiteDatabase a_4;
   private d b_3;
   private d c_3;
   private volatile boolean d;

   public c() {
      this(false);
   }

   public c(boolean loadNow) {
      if (!loadNow) {
         return;
      }
      d = false;
      a();
   }

   // Attaches sub-chunks to their host chunks and returns the host chunks, or the input if there are none.
   private List<com.ss.android.socialbase.downloader.f.b> a(List<com.ss.android.socialbase.downloader.f.b> chunks) {
      SparseArray<com.ss.android.socialbase.downloader.f.b> hosts = new SparseArray<>();
      SparseArray<List<com.ss.android.socialbase.downloader.f.b>> waitingChildren = new SparseArray<>();
      for (com.ss.android.socialbase.downloader.f.b chunk : chunks) {
         if (chunk == null) {
            continue;
         }
         if (chunk.e()) {
            hosts.put(chunk.t(), chunk);
            List<com.ss.android.socialbase.downloader.f.b> waiting = waitingChildren.get(chunk.t());
            if (waiting != null) {
               for (com.ss.android.socialbase.downloader.f.b child : waiting) {
                  child.a(chunk);
               }
               chunk.a(waiting);
            }
            continue;
         }
         com.ss.android.socialbase.downloader.f.b host = hosts.get(chunk.b());
         if (host != null) {
            List<com.ss.android.socialbase.downloader.f.b> children = host.h();
            if (children == null) {
               children = new ArrayList<>();
               host.a(children);
            }
            chunk.a(host);
            children.add(chunk);
            continue;
         }
         List<com.ss.android.socialbase.downloader.f.b> waiting = waitingChildren.get(chunk.b());
         if (waiting == null) {
            waiting = new ArrayList<>();
            waitingChildren.put(chunk.b(), waiting);
         }
         waiting.add(chunk);
      }
      List<com.ss.android.socialbase.downloader.f.b> result = new ArrayList<>();
      for (int i = 0; i < hosts.size(); i++) {
         result.add(hosts.get(hosts.keyAt(i)));
      }
      return !result.isEmpty() ? result : chunks;
   }

   private void a(int id, int index, int hostIndex, int value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            a_4.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index), Integer.toString(hostIndex)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void a(int id, int index, int hostIndex, long value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            a_4.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index), Integer.toString(hostIndex)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void a(int id, int index, long value, SQLiteStatement statement) {
      try {
         synchronized (statement) {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(""), value);
            a_4.update(StringDecoder.decode(""), values,
                  StringDecoder.decode(""),
                  new String[]{Integer.toString(id), Integer.toString(index)});
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void a(final int id, final ContentValues values) {
      d();
      if (a_4 == null) {
         return;
      }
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
               while (c.a_4.isDbLockedByCurrentThread() && --retries >= 0) {
                  try {
                     Thread.sleep(5L);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               try {
                  c.a_4.update(StringDecoder.decode(""), values, StringDecoder.decode(""),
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

   private void a(int id, SQLiteStatement statement) {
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

   private void a(com.ss.android.socialbase.downloader.f.b chunk, SQLiteStatement statement) {
      if (chunk != null && statement != null) {
         try {
            synchronized (statement) {
               chunk.a(statement);
               statement.executeInsert();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private void a(com.ss.android.socialbase.downloader.f.c info, SQLiteStatement statement) {
      if (info != null && statement != null) {
         try {
            synchronized (statement) {
               info.a(statement);
               statement.executeInsert();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // Deletes invalid records, rewrites records whose id changed and fills the chunk map in one transaction.
   private void a(List<Integer> removedIds, SparseArray<com.ss.android.socialbase.downloader.f.c> changed,
         SparseArray<com.ss.android.socialbase.downloader.f.c> infoMap,
         SparseArray<List<com.ss.android.socialbase.downloader.f.b>> chunkMap) {
      int size = changed.size();
      if (size >= 0 && a_4 != null) {
         synchronized (a_4) {
            try {
               e();
               if (!removedIds.isEmpty()) {
                  String ids = TextUtils.join(StringDecoder.decode(""), removedIds);
                  a_4.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{ids});
                  a_4.delete(StringDecoder.decode(""), StringDecoder.decode(""), new String[]{ids});
               }
               for (int i = 0; i < size; i++) {
                  int oldId = changed.keyAt(i);
                  com.ss.android.socialbase.downloader.f.c info = changed.get(oldId);
                  a_4.delete(StringDecoder.decode(""), StringDecoder.decode(""),
                        new String[]{String.valueOf(oldId)});
                  a_4.insert(StringDecoder.decode(""), null, info.b());
                  if (info.av() > 1) {
                     List<com.ss.android.socialbase.downloader.f.b> chunks = d(oldId);
                     if (chunks.size() > 0) {
                        a_4.delete(StringDecoder.decode(""), StringDecoder.decode(""),
                              new String[]{String.valueOf(oldId)});
                        for (com.ss.android.socialbase.downloader.f.b chunk : chunks) {
                           chunk.b(info.d());
                           a_4.insert(StringDecoder.decode(""), null, chunk.a());
                        }
                     }
                  }
               }
               if (infoMap != null && chunkMap != null) {
                  synchronized (infoMap) {
                     int count = infoMap.size();
                     for (int i = 0; i < count; i++) {
                        int id = infoMap.valueAt(i).d();
                        List<com.ss.android.socialbase.downloader.f.b> chunks = a(d(id));
                        if (chunks != null && chunks.size() > 0) {
                           chunkMap.put(id, chunks);
                        }
                     }
                  }
               }
               a_4.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               f();
            }
         }
      }
   }

   private void b(com.ss.android.socialbase.downloader.f.c info, SQLiteStatement statement) {
      if (info != null && statement != null) {
         try {
            synchronized (statement) {
               info.a(statement);
               statement.bindLong(info.c() + 1, info.d());
               statement.execute();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private synchronized void c(com.ss.android.socialbase.downloader.f.c info) {
      if (info == null) {
         return;
      }
      if (!b(info.d())) {
         a(info);
         return;
      }
      if (b_3 == null) {
         return;
      }
      try {
         b(info, b_3.c());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void d() {
      if (a_4 == null) {
         synchronized (c.class) {
            if (a_4 == null) {
               try {
                  a_4 = a.a().getWritableDatabase();
                  b_3 = new d(a_4, StringDecoder.decode(""), com.ss.android.socialbase.downloader.a.b.a,
                        com.ss.android.socialbase.downloader.a.b.b);
                  c_3 = new d(a_4, StringDecoder.decode(""), com.ss.android.socialbase.downloader.a.b.c,
                        com.ss.android.socialbase.downloader.a.b.d);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   private void e() {
      a_4.beginTransaction();
   }

   private void f() {
      try {
         if (a_4 != null && a_4.inTransaction()) {
            a_4.endTransaction();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c a(int id) {
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c a(int id, int count) {
      d();
      if (a_4 == null) {
         return null;
      }
      try {
         int retries = 10;
         while (a_4.isDbLockedByCurrentThread() && --retries >= 0) {
            try {
               Thread.sleep(5L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         ContentValues values = new ContentValues();
         values.put(StringDecoder.decode(""), count);
         a_4.update(StringDecoder.decode(""), values, StringDecoder.decode(""),
               new String[]{Integer.toString(id)});
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c a(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 4);
      values.put(StringDecoder.decode(""), bytes);
      a(id, values);
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c a(int id, long bytes, String value, String optionalValue) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 3);
      values.put(StringDecoder.decode(""), bytes);
      values.put(StringDecoder.decode(""), value);
      if (!TextUtils.isEmpty(optionalValue)) {
         values.put(StringDecoder.decode(""), optionalValue);
      }
      a(id, values);
      return null;
   }

   @Override
   public List<com.ss.android.socialbase.downloader.f.c> a(String key) {
      return null;
   }

   public void a() {
      a(null, null, null);
   }

   @Override
   public void a(final int id, final int index, final int hostIndex, final int value) {
      d();
      if (id != 0 && hostIndex >= 0 && value != index && value >= 0 && a_4 != null && c_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = c.this.c_3.c();
                  c.this.a(id, index, hostIndex, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   @Override
   public void a(final int id, final int index, final int hostIndex, final long value) {
      d();
      if (id != 0 && index >= 0 && hostIndex >= 0 && value >= 0L && a_4 != null && c_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = c.this.c_3.c();
                  c.this.a(id, index, hostIndex, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   @Override
   public void a(final int id, final int index, final long value) {
      d();
      if (id != 0 && index >= 0 && value >= 0L && a_4 != null && c_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = c.this.c_3.c();
                  c.this.a(id, index, value, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   // Copies the record and its chunks for the given id from another store.
   public void a(int id, DownloadDao source) {
      try {
         b(source.c(id));
         List<com.ss.android.socialbase.downloader.f.b> chunks = source.d(id);
         e(id);
         if (chunks != null) {
            for (com.ss.android.socialbase.downloader.f.b chunk : chunks) {
               if (chunk != null) {
                  a(chunk);
                  if (chunk.g()) {
                     for (com.ss.android.socialbase.downloader.f.b child : chunk.h()) {
                        a(child);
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
   public void a(final SparseArray<com.ss.android.socialbase.downloader.f.c> infoMap,
         final SparseArray<List<com.ss.android.socialbase.downloader.f.b>> chunkMap, final b callback) {
      try {
         Runnable task = new Runnable() {
            @Override
            public void run() {
               c.this.d();
               if (c.a_4 == null) {
                  return;
               }
               Notifier idSource = DownloadRuntime.getNetworkChecker();
               SparseArray<com.ss.android.socialbase.downloader.f.c> changed = new SparseArray<>();
               List<Integer> removedIds = new ArrayList<>();
               Cursor cursor = null;
               try {
                  cursor = c.a_4.rawQuery(StringDecoder.decode(""), null);
                  while (cursor.moveToNext()) {
                     com.ss.android.socialbase.downloader.f.c info = new com.ss.android.socialbase.downloader.f.c(cursor);
                     if (info.at()) {
                        info.a(-5);
                     }
                     boolean invalid;
                     if (!TextUtils.isEmpty(info.h()) && !TextUtils.isEmpty(info.e())) {
                        File file = new File(info.h(), info.e());
                        invalid = !((info.n() != -3 || file.exists()) && (info.n() != 1 || info.H() > 0L)
                              && (info.n() == -3 || info.ao()));
                     } else {
                        invalid = true;
                     }
                     if (invalid) {
                        removedIds.add(info.d());
                        continue;
                     }
                     int oldId = info.d();
                     int newId;
                     if (idSource != null) {
                        newId = idSource.generateId(info.g(), info.h());
                     } else {
                        newId = 0;
                     }
                     if (newId != oldId) {
                        info.e(newId);
                        changed.put(oldId, info);
                     }
                     if (infoMap != null) {
                        synchronized (infoMap) {
                           infoMap.put(info.d(), info);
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
                  c.this.a(removedIds, changed, infoMap, chunkMap);
                  try {
                     if (infoMap != null) {
                        synchronized (infoMap) {
                           List<Integer> staleIds = new ArrayList<>();
                           for (int i = 0; i < infoMap.size(); i++) {
                              int key = infoMap.keyAt(i);
                              if (key != 0) {
                                 com.ss.android.socialbase.downloader.f.c info = infoMap.get(key);
                                 if (info != null && !info.ap()) {
                                    staleIds.add(info.d());
                                    chunkMap.remove(info.d());
                                 }
                              }
                           }
                           for (Integer staleId : staleIds) {
                              infoMap.remove(staleId);
                           }
                        }
                     }
                     if (callback != null) {
                        callback.a();
                        c.this.d = true;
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

   @Override
   public void a(final com.ss.android.socialbase.downloader.f.b chunk) {
      d();
      if (a_4 != null && c_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = c.this.c_3.a();
                  c.this.a(chunk, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   public void a(final com.ss.android.socialbase.downloader.f.c info) {
      d();
      if (a_4 != null && b_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  c.this.a(info, c.this.b_3.a());
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c b(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -1);
      values.put(StringDecoder.decode(""), bytes);
      if (bytes > 0L) {
         values.put(StringDecoder.decode(""), 0);
      }
      a(id, values);
      return null;
   }

   @Override
   public List<com.ss.android.socialbase.downloader.f.c> b(String key) {
      return null;
   }

   @Override
   public void b(com.ss.android.socialbase.downloader.f.b chunk) {
      a(chunk);
   }

   @Override
   public boolean b() {
      return d;
   }

   public boolean b(int id) {
      com.ss.android.socialbase.downloader.f.c info;
      try {
         info = c(id);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      return info != null;
   }

   @Override
   public boolean b(final com.ss.android.socialbase.downloader.f.c info) {
      d();
      if (info != null && a_4 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return false;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               c.this.c(info);
            }
         });
         return true;
      }
      return false;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c c(int id) {
      d();
      if (a_4 == null) {
         return null;
      }
      Cursor cursor = null;
      try {
         cursor = a_4.rawQuery(String.format(StringDecoder.decode(""),
               StringDecoder.decode(""), StringDecoder.decode("")),
               new String[]{Integer.toString(id)});
         if (cursor.moveToNext()) {
            return new com.ss.android.socialbase.downloader.f.c(cursor);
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

   @Override
   public com.ss.android.socialbase.downloader.f.c c(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -3);
      values.put(StringDecoder.decode(""), bytes);
      values.put(StringDecoder.decode(""), 0);
      values.put(StringDecoder.decode(""), 0);
      a(id, values);
      return null;
   }

   @Override
   public List<com.ss.android.socialbase.downloader.f.c> c(String key) {
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c d(int id, long bytes) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -2);
      values.put(StringDecoder.decode(""), bytes);
      a(id, values);
      return null;
   }

   @Override
   public List<com.ss.android.socialbase.downloader.f.b> d(int id) {
      List<com.ss.android.socialbase.downloader.f.b> chunks = new ArrayList<>();
      d();
      if (a_4 != null) {
         Cursor cursor = null;
         try {
            cursor = a_4.rawQuery(String.format(StringDecoder.decode(""),
                  StringDecoder.decode(""), StringDecoder.decode("")),
                  new String[]{Integer.toString(id)});
            while (cursor.moveToNext()) {
               chunks.add(new com.ss.android.socialbase.downloader.f.b(cursor));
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

   @Override
   public void e(final int id) {
      d();
      if (a_4 != null && c_3 != null) {
         Executor executor = DownloadRuntime.getThreadPool();
         if (executor == null) {
            return;
         }
         executor.execute(new Runnable() {
            @Override
            public void run() {
               try {
                  SQLiteStatement statement = c.this.c_3.b();
                  c.this.a(id, statement);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      }
   }

   public boolean f(int id) {
      d();
      if (a_4 != null) {
         d cache = this.b_3;
         if (cache != null) {
            try {
               a(id, cache.b());
               return true;
            } catch (Exception e) {
               e.printStackTrace();
               return false;
            }
         }
      }
      return false;
   }

   @Override
   public boolean g(final int id) {
      Executor executor = DownloadRuntime.getThreadPool();
      if (executor == null) {
         return false;
      }
      executor.execute(new Runnable() {
         @Override
         public void run() {
            c.this.f(id);
            c.this.e(id);
         }
      });
      return true;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c h(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 5);
      values.put(StringDecoder.decode(""), 0);
      a(id, values);
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c i(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), 1);
      a(id, values);
      return null;
   }

   @Override
   public com.ss.android.socialbase.downloader.f.c j(int id) {
      ContentValues values = new ContentValues();
      values.put(StringDecoder.decode(""), -7);
      a(id, values);
      return null;
   }

   @Override
   public void k(int id) {
   }
}
