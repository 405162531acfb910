package com.bd.sdk.opensdk.download.store;

import android.content.Context;

public class StoreFactory {

    public static Store createMemoryStore() {
        return new MemoryStore();
    }

    public static Store createSqliteStore(Context context) {
        return new SqliteStore(context);
    }
}
