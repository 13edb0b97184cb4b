/*
 * Persists string values by key in the SQLite table "p_d", one row per key, in columns "qid" and
 * "info". Every read and write holds LocalDbHelper.dbLock, opens the writable database and closes
 * it before returning. The typed put methods convert values to text; the typed getters parse it
 * back and return their default whenever the stored text is empty.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class KeyValueStore {
    private static final String TAG = "aaz";

    /**
     * Upserts: the update runs first, and a new row is inserted only when it touched none, so
     * repeated puts of one key keep a single row.
     */
    protected static void put(String k, String v) {
        ContentValues kv = new ContentValues();
        kv.put("qid", k);
        kv.put("info", v);
        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase dbr = LocalDbHelper.getWritableDb();
            // update the existing row, insert a new one if none matched
            int rows = dbr.update("p_d", kv, "qid=?", new String[]{k});
            if (rows > 0) {
                Logger.debug(TAG, "save update key:" + k);
            } else {
                dbr.insert("p_d", null, kv);
                Logger.debug(TAG, "save insert key:" + k);
            }
            dbr.close();
        }
    }

    protected static void putInt(String k, int v) {
        put(k, Integer.toString(v));
    }

    protected static void putLong(String k, long v) {
        put(k, Long.toString(v));
    }

    protected static void putBoolean(String k, boolean v) {
        put(k, v ? "1" : "0");
    }

    /**
     * Returns "" when no row matches. Empty text is also what the typed getters treat as unset, so
     * a value saved as "" reads back as their default.
     */
    protected static String get(String k) {
        synchronized (LocalDbHelper.dbLock) {
            String val = "";
            SQLiteDatabase dbr = LocalDbHelper.getWritableDb();
            Cursor cursor = dbr.query(
                    "p_d",
                    null,
                    "qid=?",
                    new String[]{k},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    val = cursor.getString(cursor.getColumnIndex("info"));
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbr.close();
            Logger.debug(TAG, "get key:" + k);
            return val;
        }
    }

    protected static int getInt(String k, int def) {
        String v = get(k);
        // Stored text that is not a decimal int makes Integer.parseInt throw
        // NumberFormatException.
        if (!v.equals("")) {
            return Integer.parseInt(v);
        } else {
            return def;
        }
    }

    protected static long getLong(String k, long def) {
        String v = get(k);
        if (!v.equals("")) {
            return Long.parseLong(v);
        } else {
            return def;
        }
    }

    protected static boolean getBoolean(String k, boolean def) {
        String v = get(k);
        if (!v.equals("")) {
            // Only "1" reads as true; any other non-empty text, such as "0", reads as false.
            return v.equals("1");
        } else {
            return def;
        }
    }
}
