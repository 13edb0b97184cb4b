/*
 * Low-level SQLite access shared across the package. It provides a lock-and-open helper,
 * existence-checked table creation, generic row update, insert, delete and query helpers, and
 * typed accessors for per-user record tables, a shared music table and a shared profile table.
 * Every operation takes dbLock, gets a database from MainDbHelper's singleton through
 * getWritableDb, and closes it before leaving the lock. Per-user tables take their suffix from
 * UserSession.getUid at call time, so switching users changes which tables are read. The m_music
 * and profile tables have no suffix and are common to all users.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qk.butterfly.music.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDbHelper
{
    private static final String logTag = "aax";
    /**
     * Single monitor serialising database work in this class and in ChatMsgDao, which can reach it
     * because it is protected in the same package. Any new method that opens the database should
     * hold it for as long as the database is open.
     */
    protected static final Object dbLock = new Object();


    /**
     * The synchronized modifier locks on the LocalDbHelper class, a different monitor from dbLock,
     * so it only serialises the fetch itself.
     */
    protected static synchronized SQLiteDatabase getWritableDb()
    {
        MainDbHelper dbHelper = MainDbHelper.getInstance();
        return dbHelper.getWritableDatabase();
    }


    /**
     * Creates tableName with the given parenthesised column list unless sqlite_master already
     * lists it. Returns true only when this call created the table, which initRecordTable relies
     * on to detect first creation.
     */
    private static boolean createTableIfAbsent(String tableName, String columnsInfo)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName + "'";
            Cursor cursor = db.rawQuery(sql, null);

            boolean isExist = false;

            // count(*) always yields one row. The value is 1 when a table by that name exists and
            // 0 otherwise.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
            if (!cursor.isClosed()) cursor.close();

            if (!isExist) {
                String sqlText = "CREATE TABLE IF NOT EXISTS " + tableName + columnsInfo;
                db.execSQL(sqlText);
                Logger.log(logTag, "creatTable:" + tableName);
            }
            db.close();

            return !isExist;
        }
    }


    /**
     * Returns the num column of the current user's record row for uid, or 0 when no such row
     * exists.
     */
    public static int getRecordNumByUid(long uid)
    {
        long userId = UserSession.getUid();
        String tableName = "record" + userId;

        int num = 0;

        Cursor cursor = queryFirstRow(tableName, "uid", Long.toString(uid));
        if (cursor != null) {
            num = cursor.getInt(cursor.getColumnIndex("num"));
            if (!cursor.isClosed()) cursor.close();
        }
        return num;
    }


    /**
     * Sums num over all record rows of the current user, ignoring values of zero or less. For nums
     * 3, -1 and 2 the total is 5.
     */
    public static int getTotalRecordNum()
    {
        long userId = UserSession.getUid();
        String tableName = "record" + userId;

        int totalNum = 0;

        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        int num = cursor.getInt(cursor.getColumnIndex("num"));
                        if (num > 0) totalNum += num;
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();

            return totalNum;

        }
    }


    /**
     * Appends the current user id to tableName before creating it, so the same base name gives a
     * separate table per user.
     */
    public static boolean createSuffixedTable(String tableName, String columnsInfo)
    {
        long userId = UserSession.getUid();
        return createTableIfAbsent(tableName + userId, columnsInfo);
    }


    /**
     * Ensures the current user's record table exists. onCreate is passed on only when the table
     * was just created, never when it was already there.
     */
    public static void initRecordTable(boolean onCreate)
    {
        boolean newTable = createSuffixedTable("record", "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "id_type INTEGER," +
                "tms INTEGER," +
                "num INTEGER," +
                "top INTEGER," +
                "name VARCHAR(10)," +
                "pic_url TEXT," +
                "sex INTEGER," +
                "content TEXT," +
                "info TEXT)");
        if (newTable) {
            onRecordTableInit(onCreate);
        }
    }


    /**
     * Inserts one row and returns its row id, which SQLiteDatabase.insert reports as -1 when the
     * insert fails.
     */
    protected static long insertRow(String tableName, ContentValues values)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            long rowId = db.insert(tableName, null, values);
            db.close();
            return rowId;
        }
    }


    /**
     * Deletes all rows of tableName and sets its sqlite_sequence entry to 0, so the next
     * AUTOINCREMENT id starts at 1 again.
     */
    protected static void clearTable(String tableName)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();

            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName + "'";
            Cursor cursor = db.rawQuery(sql, null);

            boolean isExist = false;

            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
            if (!cursor.isClosed()) cursor.close();

            // The existence check avoids running DELETE against a missing table. If the table has
            // never received an autoincrement row, the sequence update matches nothing.
            if (isExist) {
                db.delete(tableName, null, null);
                String sql2 = "update sqlite_sequence set seq=0 where name='" + tableName + "'";
                db.execSQL(sql2);
            }
            db.close();
        }
    }


    /**
     * Deletes rows where columnName equals selected, bound as a query argument, and returns how
     * many were removed.
     */
    protected static int deleteRows(String tableName, String columnName, String selected)
    {
        String where = columnName + "=?";
        String[] selection = new String[1];
        selection[0] = selected;

        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            int rowNum = db.delete(tableName, where, selection);
            db.close();
            return rowNum;
        }
    }


    /**
     * Applies values to rows where columnName equals selected and returns the number changed. A
     * return of 0 means no row matched.
     */
    protected static int updateRows(String tableName, ContentValues values, String columnName, String selected)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            int rowNum = db.update(tableName, values, columnName + "=?", new String[]{ selected });
            db.close();
            return rowNum;
        }
    }


    /**
     * Applies values to every row of tableName and returns how many were changed.
     */
    protected static int updateAllRows(String tableName, ContentValues values)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            int rowNum = db.update(tableName, values, null, null);
            db.close();
            return rowNum;
        }
    }


    /**
     * Looks up rows where columnName equals selected. It returns null when nothing matches,
     * otherwise a cursor already moved to the first row. Callers must read that row and close the
     * cursor themselves, as getChatMsgState, getRecordNumByUid and getProfile do.
     */
    protected static Cursor queryFirstRow(String tableName, String columnName, String selected)
    {
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.query(tableName, null, columnName + "=?", new String[]{ selected }, null, null, null);

            if (cursor == null) {
                db.close();
                return null;
            }

            if (!cursor.moveToFirst()) {
                if (!cursor.isClosed()) cursor.close();
                db.close();
                return null;
            }

            db.close();
            return cursor;
        }
    }


    /**
     * Upsert built from updateRows and insertRow. If the update touches no row, values are
     * inserted as a new row. The two calls each take dbLock separately.
     */
    public static void saveOrUpdateRow(String tableName, ContentValues values, String columnName, String columnValue)
    {
        int rowNum = updateRows(tableName, values, columnName, columnValue);
        if (rowNum > 0) {
            Logger.log(logTag, "updateRow update table:" + tableName + " num:" + rowNum + " " + columnName + ":" + columnValue);
        }
        else {
            long rowId = insertRow(tableName, values);
            Logger.log(logTag, "updateRow insert table:" + tableName + " rowId:" + rowId + " " + columnName + ":" + columnValue);
        }
    }


    /**
     * Returns every record row of the current user, newest tms first, with no row limit. A top
     * value of 1 marks the record as pinned.
     */
    public static List<RecordInfo> getRecordList()
    {
        long userId = UserSession.getUid();
        String tableName = "record" + userId;

        List<RecordInfo> recordList;

        synchronized (dbLock) {
            recordList = new ArrayList<RecordInfo>();
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.query(tableName, null, null, null, null, null, "tms DESC");
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        RecordInfo record = new RecordInfo();

                        record.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        record.time = cursor.getLong(cursor.getColumnIndex("tms"));
                        record.num = cursor.getInt(cursor.getColumnIndex("num"));
                        int top = cursor.getInt(cursor.getColumnIndex("top"));
                        record.isTop = (top == 1);
                        record.name = cursor.getString(cursor.getColumnIndex("name"));
                        record.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        record.content = cursor.getString(cursor.getColumnIndex("content"));
                        record.info = cursor.getString(cursor.getColumnIndex("info"));

                        record.editTime = TimeUtils.formatSmartTime(record.time);

                        recordList.add(record);
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();
        }

        return recordList;
    }


    /**
     * Removes the current user's record rows for uid and always logs the count, even when it is 0.
     */
    public static void deleteRecordByUid(long uid)
    {
        String tableName = "record" + UserSession.getUid();
        int num = deleteRows(tableName, "uid", Long.toString(uid));
        Logger.log(logTag, "deleteRecord " + tableName + " num:" + num + " UID:" + uid);
    }


    /**
     * Resets num to 0 on every record row of the current user.
     */
    public static void clearAllRecordNums()
    {
        String tableName = "record" + UserSession.getUid();

        ContentValues values = new ContentValues();
        values.put("num", 0);

        updateAllRows(tableName, values);
    }


    /**
     * Resets num to 0 only on the record row for uid.
     */
    public static void clearRecordNum(long uid)
    {
        String tableName = "record" + UserSession.getUid();

        ContentValues values = new ContentValues();
        values.put("num", 0);

        updateRows(tableName, values, "uid", Long.toString(uid));
    }


    /**
     * Upserts a record keyed by its uid column in the current user's table.
     */
    public static void saveRecord(RecordInfo record)
    {
        String tableName = "record" + UserSession.getUid();

        ContentValues values = new ContentValues();
        values.put("uid", record.uid);
        values.put("tms", record.time);
        values.put("num", record.num);
        values.put("top", record.isTop);
        values.put("name", record.name);
        values.put("pic_url", record.iconUrl);
        values.put("content", record.content);
        values.put("info", record.info);

        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            int num = db.update(tableName, values, "uid=?", new String[]{ Long.toString(record.uid) });

            if (num > 0) {
                Logger.log(logTag, "saveRecord update:" + record.toString());
            }
            else {
                db.insert(tableName, null, values);
                Logger.log(logTag, "saveRecord insert:" + record.toString());
            }
            db.close();
        }
    }

    /**
     * Adds a row to the shared m_music table. It always inserts and never checks for an existing
     * mid.
     */
    public static void saveMusic(MusicInfo musicInfo){

        ContentValues values = new ContentValues();
        values.put("mid", musicInfo.getMusicId());
        values.put("title", musicInfo.getTitle());
        values.put("duration", musicInfo.getDuration());
        values.put("url", musicInfo.getUrl());
        values.put("sing", musicInfo.getArtist());
        synchronized (dbLock) {
            SQLiteDatabase db = getWritableDb();
            db.insert("m_music", null, values);
            db.close();
        }

    }

    /**
     * Returns every m_music row. With no ORDER BY, the order is whatever SQLite returns.
     */
    public static List<MusicInfo> getMusicList(){

        synchronized (dbLock) {
            List<MusicInfo> musicList = new ArrayList<MusicInfo>();
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.query("m_music", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MusicInfo musicInfo = new MusicInfo();

                        musicInfo.setMusicId(cursor.getInt(cursor.getColumnIndex("mid")));
                        musicInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        musicInfo.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                        musicInfo.setUrl( cursor.getString(cursor.getColumnIndex("url")));
                        musicInfo.setArtist( cursor.getString(cursor.getColumnIndex("sing")));
                        musicList.add(musicInfo);
                        Logger.log(logTag, "getMusic " + musicList.size() + ":" + musicInfo.toString());
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();

            return musicList;
        }

    }

    /**
     * Deletes every m_music row with the given mid and sends a Logger event only when at least one
     * row was removed.
     */
    public static void deleteMusicById(int musicId){
        int num = deleteRows("m_music", "mid", Integer.toString(musicId));
        System.out.println("======音乐删除" + num);
            if(num > 0){
                Logger.logEvent("音乐删除mid", musicId+"");
            }
    }


    /**
     * Upserts a user's profile into the shared profile table keyed by uid. The info string is
     * stored as given, and getProfile parses it as JSON later.
     */
    public static void saveProfile(UserInfo4 user, String info)
    {
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("name", user.name);
        values.put("sex", user.gender);
        values.put("birthday", user.birthday);
        values.put("pic_url", user.avatarUrl);
        values.put("trade", user.tradeId);
        values.put("job", user.job);
        values.put("city", user.city);
        values.put("tags", user.tags);
        values.put("hobbies", user.hobbies);
        values.put("vip_type", user.memberType);
        values.put("vip_level", user.memberLevel);
        values.put("vip_time", user.memberExpire);
        values.put("tms", user.timestamp);
        values.put("info", info);

        saveOrUpdateRow("profile", values, "uid", Long.toString(user.uid));
    }


    /**
     * Returns null when no profile row exists for uid. Otherwise it builds a UserInfo4 from the
     * stored columns and then passes the info column, parsed as JSON, to fillFromJson.
     */
    public static UserInfo4 getProfile(long uid)
    {
        UserInfo4 user = null;

        Cursor cursor = queryFirstRow("profile", "uid", Long.toString(uid));
        if (cursor != null) {
            user = new UserInfo4();

            user.uid = cursor.getLong(cursor.getColumnIndex("uid"));
            user.name = cursor.getString(cursor.getColumnIndex("name"));
            user.gender = cursor.getInt(cursor.getColumnIndex("sex"));
            user.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            user.avatarUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
            user.tradeId = cursor.getInt(cursor.getColumnIndex("trade"));
            user.job = cursor.getString(cursor.getColumnIndex("job"));
            user.city = cursor.getString(cursor.getColumnIndex("city"));
            user.tags = cursor.getString(cursor.getColumnIndex("tags"));
            user.hobbies = cursor.getString(cursor.getColumnIndex("hobbies"));
            user.memberType = cursor.getInt(cursor.getColumnIndex("vip_type"));
            user.memberLevel = cursor.getInt(cursor.getColumnIndex("vip_level"));
            user.memberExpire = cursor.getLong(cursor.getColumnIndex("vip_time"));
            user.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));

            String info = cursor.getString(cursor.getColumnIndex("info"));
            // The info string is copied out before the cursor is closed, because it is still
            // needed after the close for the JSON step below.
            if (!cursor.isClosed()) cursor.close();

            try {
                JSONObject json = new JSONObject(info);
                user.fillFromJson(true, json);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return user;
    }


    /**
     * Called only from initRecordTable, right after the record table is created. Its body performs
     * no action.
     */
    private static void onRecordTableInit(boolean onCreate)
    {
    }
}
