/*
 * Single SQLiteOpenHelper for event.db, created lazily under lock and shared by the static
 * helpers. Each helper opens the writable database, does one operation and closes it, all inside
 * the lock, so opening and closing never overlap across threads.
 */
package unnamed;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.butterfly.MyApplication;

/**
 * event.db, the local table of tracked events (EventDb). Callers that take the database hold lock
 * while they use it and close it afterwards.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final Object lock = new Object();
    private static DatabaseHelper instance;

    /**
     * Private, so the lazy instance built in getDatabase is the only one. The fixed version 1
     * means onUpgrade is not called.
     */
    private DatabaseHelper() {
        super(MyApplication.appContext, "event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS event(id INTEGER PRIMARY KEY AUTOINCREMENT,tms INTEGER,name TEXT,info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase getDatabase() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DatabaseHelper();
            }
            // The caller must close what it gets here. The lock is reentrant, so insert and count
            // can call this while already holding it.
            return instance.getWritableDatabase();
        }
    }

    public static long insert(String table, ContentValues values) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            long id = db.insert(table, null, values);
            // The id is -1 when the row could not be inserted; the next call reopens the database
            // through getDatabase.
            db.close();
            return id;
        }
    }

    public static int count(String table) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            // queryNumEntries gives a long, and the cast keeps only its int range.
            int count = (int) DatabaseUtils.queryNumEntries(db, table);
            db.close();
            return count;
        }
    }
}
