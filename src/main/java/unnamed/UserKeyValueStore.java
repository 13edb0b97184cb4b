/*
 * Stores per-user key-value strings, choosing the table from UserSession.getSuffix() on every
 * call, so changing the suffix sends later reads and writes to another table. Calls share
 * LocalDbHelper.dbLock with KeyValueStore and open and close the database each time. Unlike
 * KeyValueStore, its log lines include the values.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Same scheme as KeyValueStore, but the table name is "u_d" plus UserSession.getSuffix(). Each
 * suffix gets its own table, and createTable must have run for the current suffix.
 */
public class UserKeyValueStore {
    private static final String TAG = "aba";

    /**
     * Creates the table for whichever suffix is current at call time, with an autoincrement id and
     * the same "qid" and "info" columns that put and get use.
     */
    public static void createTable() {
        LocalDbHelper.createSuffixedTable("u_d", "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "qid VARCHAR(10)," +
                "info TEXT" +
                ")");
    }

    protected static void put(String k, String v) {
        // The suffix is read before the lock is taken, so a put that overlaps a suffix change
        // writes to the table chosen at this point.
        String suffix = UserSession.getSuffix();
        String tableName = "u_d" + suffix;
        ContentValues kv = new ContentValues();
        kv.put("qid", k);
        kv.put("info", v);
        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase dbr = LocalDbHelper.getWritableDb();
            // update the existing row, insert a new one if none matched
            int rows = dbr.update(tableName, kv, "qid=?", new String[]{k});
            if (rows > 0) {
                Logger.debug(TAG, "save update key:" + k + " value:" + v);
            } else {
                dbr.insert(tableName, null, kv);
                Logger.debug(TAG, "save insert key:" + k + " value:" + v);
            }
            dbr.close();
        }
    }

    protected static void putLong(String k, long v) {
        put(k, Long.toString(v));
    }

    protected static void putBoolean(String k, boolean v) {
        put(k, v ? "1" : "0");
    }

    /**
     * Returns "" when the current table has no row for k.
     */
    protected static String get(String k) {
        String suffix = UserSession.getSuffix();
        String tableName = "u_d" + suffix;
        synchronized (LocalDbHelper.dbLock) {
            String val = "";
            SQLiteDatabase dbr = LocalDbHelper.getWritableDb();
            Cursor cursor = dbr.query(
                    tableName,
                    null,
                    "qid=?",
                    new String[]{k},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val = cursor.getString(cursor.getColumnIndex("info"));
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbr.close();
            Logger.debug(TAG, "get key:" + k + " value:" + val);
            return val;
        }
    }

    protected static long getLong(String k, long def) {
        String v = get(k);
        // Empty text yields def; non-numeric stored text makes Long.parseLong throw.
        if (!v.equals("")) {
            return Long.parseLong(v);
        } else {
            return def;
        }
    }

    protected static boolean getBoolean(String k, boolean def) {
        String v = get(k);
        if (!v.equals("")) {
            // Only "1" reads as true; any other non-empty text reads as false.
            return v.equals("1");
        } else {
            return def;
        }
    }
}
