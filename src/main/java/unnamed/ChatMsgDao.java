/*
 * Stores and loads chat messages and message-center entries in per-user SQLite tables, whose names
 * are a base name plus the current user id from UserSession (for example "msg_chat" with user 42
 * becomes "msg_chat42"). createTables must run for the current user before any other method here,
 * or queries hit a missing table. Reads and writes either hold LocalDbHelper.dbLock themselves or
 * call LocalDbHelper helpers that take it. In both cases a database is opened with getWritableDb
 * and closed before the lock is released. Chat rows are matched by server id (sid) when it is
 * positive and otherwise by client id (cid); center rows are matched by sid alone.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgDao
{
    /**
     * Tag passed to Logger for every log line this class writes.
     */
    private static final String logTag = "aay";


    /**
     * Defines the column lists of both message tables and creates each one for the current user if
     * it does not already exist; tables that already exist are left untouched, so calling it again
     * is harmless.
     */
    public static void createTables()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_chat", "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "id_type INTEGER," +
                "sid INTEGER, " +
                "cid INTEGER, " +
                "tms INTEGER," +
                "type INTEGER," +
                "state INTEGER," +
                "from_me INTEGER," +
                "content TEXT," +
                "pic_url TEXT," +
                "web_url TEXT," +
                "voice_time INTEGER," +
                "prompt TEXT," +
                "info TEXT)");

        map.put("msg_center", "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sid INTEGER," +
                "tms INTEGER," +
                "type INTEGER," +
                "pic_url TEXT," +
                "content TEXT," +
                "tail VARCHAR(10)," +
                "web_url TEXT," +
                "info TEXT )");

        // Map iteration order is not fixed, but the two tables are independent, so creation order
        // does not matter.
        for (String tableName : map.keySet()) {
            LocalDbHelper.createSuffixedTable(tableName, map.get(tableName));
        }
    }


    /**
     * Returns up to limit messages whose uid column equals uid, in ascending time order, read from
     * the current user's chat table. When timestamp > 0, only rows strictly older than it are
     * read, which lets a caller page backwards by passing the oldest tms it already holds. A limit
     * of zero or less falls back to 500 rows.
     */
    public static List<ChatMessage> getChatMsgList(long uid, long timestamp, int limit)
    {
        long userId = UserSession.getUid();
        String tableName = "msg_chat" + userId;

        List<ChatMessage> msgList;

        // The list is built and the database opened inside the lock so that no other helper call
        // can close the shared database while the cursor is still being read.
        synchronized (LocalDbHelper.dbLock) {
            msgList = new ArrayList<ChatMessage>();
            SQLiteDatabase db = LocalDbHelper.getWritableDb();

            String where = "uid=" + uid;
            if (timestamp > 0) {
                where += (" and tms<" + timestamp);
            }
            // Sorting newest first with a LIMIT keeps the most recent rows. With tms 10, 20, 30,
            // 40 and limit 3, the query returns 40, 30, 20.
            Cursor cursor = db.query(tableName, null, where, null, null, null, "tms DESC",
                    limit > 0 ? Integer.toString(limit) : "500");

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        ChatMessage msg = new ChatMessage();

                        msg.userId = cursor.getLong(cursor.getColumnIndex("uid"));
                        msg.msgId = cursor.getLong(cursor.getColumnIndex("cid"));
                        msg.serverId = cursor.getLong(cursor.getColumnIndex("sid"));

                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
                        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                        msg.state = cursor.getInt(cursor.getColumnIndex("state"));
                        msg.isFromMe = (cursor.getInt(cursor.getColumnIndex("from_me")) == 1);

                        msg.content = cursor.getString(cursor.getColumnIndex("content"));
                        msg.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        msg.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
                        msg.voiceSeconds = cursor.getInt(cursor.getColumnIndex("voice_time"));
                        msg.prompt = cursor.getString(cursor.getColumnIndex("prompt"));
                        msg.info = cursor.getString(cursor.getColumnIndex("info"));

                        msg.timeText = TimeUtils.formatChatTime(msg.timestamp);

                        // Inserting at index 0 reverses the descending cursor order. Rows read as
                        // 40, 30, 20 end up as [20, 30, 40], oldest first.
                        msgList.add(0, msg);
                        Logger.log(logTag, "getChatMsgList " + msgList.size() + ":" + msg.toString());

                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();
        }

        return msgList;
    }


    /**
     * Upserts one chat message into the current user's table. A message with neither a positive
     * msgId nor a positive serverId is silently dropped, because it has no key to update by later.
     */
    public static void saveChatMsg(ChatMessage msg)
    {
        if (msg.msgId <= 0 && msg.serverId <= 0) {
            return;
        }

        String tableName = "msg_chat" + UserSession.getUid();

        ContentValues values = new ContentValues();

        values.put("uid", msg.userId);
        values.put("cid", msg.msgId);
        values.put("sid", msg.serverId);
        values.put("tms", msg.timestamp);
        values.put("type", msg.type);
        values.put("state", msg.state);
        values.put("from_me", msg.isFromMe);
        values.put("content", msg.content);
        values.put("pic_url", msg.picUrl);
        values.put("web_url", msg.webUrl);
        values.put("voice_time", msg.voiceSeconds);
        values.put("prompt", msg.prompt);
        values.put("info", msg.info);

        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            int num;
            // A positive server id wins as the key. Otherwise the client id, known to be positive
            // by the guard above, is used.
            if (msg.serverId > 0) {
                num = db.update(tableName, values, "sid=?", new String[]{Long.toString(msg.serverId)});
            }
            else {
                num = db.update(tableName, values, "cid=?", new String[]{Long.toString(msg.msgId)});
            }
            // No matching row means this is a new message, so the same values are inserted, which
            // gives the row a fresh autoincrement id.
            if (num > 0) {
                Logger.log(logTag, "saveChatMsg update:" + msg.toString());
            }
            else {
                db.insert(tableName, null, values);
                Logger.log(logTag, "saveChatMsg insert:" + msg.toString());
            }
            db.close();
        }
    }


    /**
     * Deletes chat rows by server id when sid > 0, otherwise by client id when cmId > 0. If both
     * are zero or negative, nothing is deleted.
     */
    public static void deleteChatMsg(long sid, long cmId)
    {
        String tableName = "msg_chat" + UserSession.getUid();

        if (sid > 0) {
            int num = LocalDbHelper.deleteRows(tableName, "sid", Long.toString(sid));
            if (num > 0) Logger.log(logTag, "deleteChatMsg sid:" + sid);
        }
        else if (cmId > 0) {
            int num = LocalDbHelper.deleteRows(tableName, "cid", Long.toString(cmId));
            if (num > 0) Logger.log(logTag, "deleteChatMsg cmId:" + cmId);
        }
    }


    /**
     * Deletes every row of the current user's chat table whose uid column equals the argument, and
     * logs the count only when at least one row went.
     */
    public static void cleanChatMsgByUid(long uid)
    {
        String tableName = "msg_chat" + UserSession.getUid();
        int num = LocalDbHelper.deleteRows(tableName, "uid", Long.toString(uid));
        if (num > 0) Logger.log(logTag, "cleanChatMsg uid:" + uid + " num:" + num);
    }


    /**
     * Sets state and prompt on the row with client id cmId, and does nothing for cmId <= 0.
     */
    public static void updateChatMsgState(long cmId, long sid, int state, String prompt)
    {
        if (cmId <= 0) {
            return;
        }

        String tableName = "msg_chat" + UserSession.getUid();

        ContentValues values = new ContentValues();
        // The sid column is written only when a positive id is given, so an existing server id is
        // never replaced by zero.
        if (sid > 0) {
            values.put("sid", sid);
        }
        values.put("state", state);
        values.put("prompt", prompt);

        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            int num = db.update(tableName, values, "cid=?", new String[]{ Long.toString(cmId) });
            if (num > 0) {
                Logger.log(logTag, "updateChatMsgState cmId:" + cmId + " msgId:" + sid + " state:" + state);
            }
            db.close();
        }
    }


    /**
     * Replaces pic_url on the row with client id cmId. A cmId of zero or less is ignored.
     */
    public static void updateChatMsgPic(long cmId, String picUrl)
    {
        if (cmId <= 0) {
            return;
        }

        String tableName = "msg_chat" + UserSession.getUid();

        ContentValues values = new ContentValues();
        values.put("pic_url", picUrl);

        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            int num = db.update(tableName, values, "cid=?", new String[]{ Long.toString(cmId) });
            if (num > 0) {
                Logger.log(logTag, "updateChatMsgPic cmId:" + cmId + " picUrl:" + picUrl);
            }
            db.close();
        }
    }


    /**
     * Returns the state column of the first row with client id cmId. It returns -2 both when cmId
     * <= 0 and when no row matches, so -2 cannot be told apart from a stored state of -2.
     */
    public static int getChatMsgState(long cmId)
    {
        if (cmId <= 0) {
            return -2;
        }

        int msgState = -2;

        String tableName = "msg_chat" + UserSession.getUid();
        // queryFirstRow returns a cursor already on the first matching row, or null if there is
        // none, and leaves closing the cursor to this method.
        Cursor cursor = LocalDbHelper.queryFirstRow(tableName, "cid", Long.toString(cmId));
        if (cursor != null) {
            msgState = cursor.getInt(cursor.getColumnIndex("state"));
            if (!cursor.isClosed()) cursor.close();
        }

        return msgState;
    }


    /**
     * Returns center entries, newest first, skipping those whose pic_url equals the marker string
     * that getSpecialCenterMsgList keeps. The two methods split the same 200 newest rows between
     * them.
     */
    public static List<CenterMsgInfo> getCenterMsgList()
    {
        long userId = UserSession.getUid();
        String tableName = "msg_center" + userId;

        List<CenterMsgInfo> msgList;

        synchronized (LocalDbHelper.dbLock) {
            msgList = new ArrayList<CenterMsgInfo>();
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            // The 200-row limit is applied before the marker filter, so fewer than 200 entries can
            // come back even when older qualifying rows exist.
            Cursor cursor = db.query(tableName, null, null, null, null, null, "tms DESC", "200");
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        CenterMsgInfo msg = new CenterMsgInfo();

                        msg.serverId = cursor.getLong(cursor.getColumnIndex("sid"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
                        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                        msg.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        msg.content = cursor.getString(cursor.getColumnIndex("content"));
                        msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
                        msg.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
                        msg.info = cursor.getString(cursor.getColumnIndex("info"));

                        msg.timeText = TimeUtils.formatSmartTime(msg.timestamp);
                        if (!"diesheng".equals(msg.picUrl)) {
                            msgList.add(msg);
                        }
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();
        }

        return msgList;
    }

    /**
     * Mirror of getCenterMsgList that keeps only the rows whose pic_url equals the marker string,
     * out of the same 200 newest rows.
     */
    public static List<CenterMsgInfo> getSpecialCenterMsgList(){
        long userId = UserSession.getUid();
        String tableName = "msg_center" + userId;

        List<CenterMsgInfo> msgList;

        synchronized (LocalDbHelper.dbLock) {
            msgList = new ArrayList<CenterMsgInfo>();
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            Cursor cursor = db.query(tableName, null, null, null, null, null, "tms DESC", "200");
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        CenterMsgInfo msg = new CenterMsgInfo();

                        msg.serverId = cursor.getLong(cursor.getColumnIndex("sid"));
                        msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
                        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                        msg.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        msg.content = cursor.getString(cursor.getColumnIndex("content"));
                        msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
                        msg.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
                        msg.info = cursor.getString(cursor.getColumnIndex("info"));

                        msg.timeText = TimeUtils.formatSmartTime(msg.timestamp);
                        if ("diesheng".equals(msg.picUrl)) {
                            msgList.add(msg);
                        }
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            }
            db.close();
        }

        return msgList;
    }


    /**
     * Upserts a center entry keyed by serverId. There is no guard on the id, so entries sharing a
     * serverId, including zero, overwrite one another.
     */
    public static void saveCenterMsg(CenterMsgInfo msg)
    {
        String tableName = "msg_center" + UserSession.getUid();

        ContentValues values = new ContentValues();

        values.put("sid", msg.serverId);
        values.put("tms", msg.timestamp);
        values.put("type", msg.type);
        values.put("pic_url", msg.picUrl);
        values.put("content", msg.content);
        values.put("tail", msg.tail);
        values.put("web_url", msg.webUrl);
        values.put("info", msg.info);

        synchronized (LocalDbHelper.dbLock) {
            SQLiteDatabase db = LocalDbHelper.getWritableDb();
            int num = db.update(tableName, values, "sid=?", new String[]{ Long.toString(msg.serverId) });

            if (num > 0) {
                Logger.log(logTag, "saveCenterMsg update:" + msg.toString());
            }
            else {
                db.insert(tableName, null, values);
                Logger.log(logTag, "saveCenterMsg insert:" + msg.toString());
            }
            db.close();
        }
    }


    /**
     * Empties the current user's center table and resets its autoincrement counter through
     * clearTable. If the table does not exist, no rows are touched.
     */
    public static void cleanCenterMsg()
    {
        String tableName = "msg_center" + UserSession.getUid();
        LocalDbHelper.clearTable(tableName);

        Logger.log(logTag, "cleanCenterMsg all");
    }
}
