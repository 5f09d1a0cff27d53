// Stand-in for datatransport's SQLiteEventStore, with its producer interface d: its call e (a name
// that tells nothing of what it does) is recorded with its argument, and gives nothing back.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SQLiteEventStore {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static Object e(SQLiteDatabase db) {
        calls.add(Arrays.asList("e", db));
        return null;
    }

    public interface d {
        Object a();
    }
}
