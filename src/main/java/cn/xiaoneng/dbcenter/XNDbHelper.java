/*
 * SQLite store for chat messages and recent-conversation rows. Messages are keyed by messageid and
 * keep the full getMsg4DB string. converid, templateid, time, type and send status are copied into
 * columns, so lookups and status updates need no JSON parsing. The two list tables share one
 * schema and are written together by saveLastMsg, one row keyed by reception group id and one by
 * agent id. Every public method is synchronized on the helper, so calls from different threads run
 * one at a time.
 */
package cn.xiaoneng.dbcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 客服聊天的本地库：消息表（每条存 BaseMsg.getMsg4DB() 的整串）和两张最近会话表
 * （按接待组、按客服各一行，保存最后一条消息与未读数）。
 */
public class XNDbHelper extends SQLiteOpenHelper {

    static final String TABLE_MSG = "xn_msg";
    static final String TABLE_CUST_LIST = "xn_custlist";
    static final String TABLE_WAITER_LIST = "xn_waiterlist";

    public XNDbHelper(Context context) {
        // Database file xn_chat.db at schema version 1. SQLiteOpenHelper runs onCreate only when
        // the file does not exist yet.
        super(context, "xn_chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // messageid is the primary key, so a second save with the same id replaces the row.
        // sendstatus has its own column so it can be changed without rewriting the stored JSON.
        db.execSQL("CREATE TABLE " + TABLE_MSG + " (messageid TEXT PRIMARY KEY, converid TEXT, templateid TEXT,"
                + " createat INTEGER, msgtype INTEGER, sendstatus INTEGER, msg TEXT)");
        // Shared column list for both list tables. id holds a reception group id in the cust table
        // and an agent id in the waiter table.
        String list = " (id TEXT PRIMARY KEY, name TEXT, waiterid TEXT, waitername TEXT, content TEXT,"
                + " unread INTEGER, time TEXT, icon TEXT)";
        db.execSQL("CREATE TABLE " + TABLE_CUST_LIST + list);
        db.execSQL("CREATE TABLE " + TABLE_WAITER_LIST + list);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 这条消息还没有入库
     */
    public synchronized boolean checkNewMsg(String messageid) {
        // A null id is looked up as the empty string. The result is true when no row matches.
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE_MSG + " WHERE messageid = ?",
                new String[]{messageid == null ? "" : messageid});
        try {
            return !c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * 保存一条消息（getMsg4DB 的串），同 id 的覆盖
     */
    public synchronized void saveMsg(String msg4db) {
        try {
            JSONObject jo = new JSONObject(msg4db);
            // message is read as a string and parsed again. When the key is missing it falls back
            // to an empty object. When its text is not a JSON object, the exception is only
            // printed and nothing is saved.
            JSONObject message = new JSONObject(jo.optString("message", "{}"));
            ContentValues values = new ContentValues();
            values.put("messageid", jo.optString("messageid"));
            values.put("converid", jo.optString("converid"));
            values.put("templateid", jo.optString("templateId"));
            values.put("createat", jo.optLong("createat"));
            values.put("msgtype", jo.optInt("msgtype"));
            // Messages without their own sendstatus are stored as 1.
            values.put("sendstatus", message.optInt("sendstatus", 1));
            values.put("msg", msg4db);
            getWritableDatabase().insertWithOnConflict(TABLE_MSG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息的发送状态（0 发送中，1 成功，2 失败）
     */
    public synchronized void updateSendStatus(String messageid, int sendstatus) {
        ContentValues values = new ContentValues();
        values.put("sendstatus", sendstatus);
        // Only the column changes; the msg JSON keeps its old status. This is why getLastMsgs
        // returns the column value beside the JSON.
        getWritableDatabase().update(TABLE_MSG, values, "messageid = ?", new String[]{messageid});
    }

    /**
     * 某个接待组最近的 count 条消息（按时间先后），每项为 [入库串, 发送状态]
     */
    public synchronized List<String[]> getLastMsgs(String templateId, int count) {
        List<String[]> list = new ArrayList<String[]>();
        // Takes the newest count rows by createat, then reverses them. With times 1, 2, 3, 4 and
        // count 2, the query yields 4, 3 and the list becomes 3, 4. A null templateId matches rows
        // stored with an empty one.
        Cursor c = getReadableDatabase().rawQuery("SELECT msg, sendstatus FROM " + TABLE_MSG
                        + " WHERE templateid = ? ORDER BY createat DESC LIMIT ?",
                new String[]{templateId == null ? "" : templateId, String.valueOf(count)});
        try {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), String.valueOf(c.getInt(1))});
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * 保存最近会话：接待组一行、客服一行
     */
    public synchronized void saveLastMsg(String templateId, String templateName, String waiterId, String waiterName,
                                         String content, String unread, String time, String icon) {
        ContentValues values = new ContentValues();
        values.put("name", templateName);
        values.put("waiterid", waiterId);
        values.put("waitername", waiterName);
        values.put("content", content);
        // unread arrives as text; null or non-numeric text is stored as 0.
        values.put("unread", parseInt(unread));
        values.put("time", time);
        values.put("icon", icon);
        SQLiteDatabase db = getWritableDatabase();
        // The same ContentValues is reused, with id replaced before the second insert. An empty id
        // skips that table, and when both ids are empty nothing is written. Each replace
        // overwrites the whole row.
        if (!TextUtils.isEmpty(templateId)) {
            values.put("id", templateId);
            db.insertWithOnConflict(TABLE_CUST_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (!TextUtils.isEmpty(waiterId)) {
            values.put("id", waiterId);
            db.insertWithOnConflict(TABLE_WAITER_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * 更新最近会话的一行：content、time 非空时改写；readStatus 为 3（已读）时未读数清零。
     * byTemplate 只说明 id 是接待组 id 还是客服 id，行由 tableName 与 id 确定。
     */
    public synchronized void upDateLastMsg(String id, String tableName, String content, String time,
                                           int readStatus, boolean byTemplate) {
        // Only the two list tables are accepted. Any other table name, or an empty id, returns
        // without change.
        if (TextUtils.isEmpty(id) || !(TABLE_CUST_LIST.equals(tableName) || TABLE_WAITER_LIST.equals(tableName))) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }
        if (!TextUtils.isEmpty(time)) {
            values.put("time", time);
        }
        // Other readStatus values leave unread untouched; nothing here increases it.
        if (readStatus == 3) {
            values.put("unread", 0);
        }
        // The update is skipped when no column would change, for example with empty content, a
        // null time and readStatus 1.
        if (values.size() > 0) {
            getWritableDatabase().update(tableName, values, "id = ?", new String[]{id});
        }
    }

    /**
     * 退出登录时清空本地消息
     */
    public synchronized void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        // Empties all three tables but keeps their schema.
        db.delete(TABLE_MSG, null, null);
        db.delete(TABLE_CUST_LIST, null, null);
        db.delete(TABLE_WAITER_LIST, null, null);
    }

    /**
     * For example, "5" gives 5, while "abc" or null gives 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
