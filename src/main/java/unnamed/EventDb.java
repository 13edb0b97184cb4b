/*
 * Persists events as rows of time, name and JSON text in the event table, and reads them back. It
 * also keeps three string settings in preferences, each with an empty default. Methods that open
 * the database themselves hold DatabaseHelper.lock and close it before releasing the lock; insert
 * and count go through DatabaseHelper helpers.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDb {

	public static void saveEvent(long tms, String name, JSONObject info) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("tms", tms);
		contentValues.put("name", name);
		// info must be non-null; it is stored as JSON text and parsed again by getEventList.
		contentValues.put("info", info.toString());
		DatabaseHelper.insert("event", contentValues);
		Logger.info("DBControl", "saveEvent: tms " + tms + " name " + name + info);
	}

	public static int deleteEventsBefore(long expiryTms) {
		int i = 0;
		synchronized (DatabaseHelper.lock) {
			SQLiteDatabase sQLiteDatabase = DatabaseHelper.getDatabase();
			// The bound is inclusive, so an event stamped exactly expiryTms is deleted too.
			// Returns the number of rows removed.
			i = sQLiteDatabase.delete("event", "tms<=?", new String[] { Long.toString(expiryTms) });
			sQLiteDatabase.close();
			Logger.info("DBControl", "deleteEvent: tms " + expiryTms + " num " + i);
		}

		return i;
	}

	public static JSONArray getEventList() {
		JSONArray eventList = new JSONArray();
		synchronized (DatabaseHelper.lock) {
			SQLiteDatabase sQLiteDatabase = DatabaseHelper.getDatabase();
			Cursor cursor = sQLiteDatabase.query("event", null, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int i = 1;
					do {
						String info = cursor.getString(cursor.getColumnIndex("info"));
						try {
							// A row whose text does not parse is skipped, so the array can be
							// shorter than getEventNum; i counts only the parsed rows.
							eventList.put(new JSONObject(info));
							Logger.info("DBControl", "getEventList:" + i + " " + info);
							i++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			sQLiteDatabase.close();
		}
		return eventList;
	}

	public static int getEventNum() {
		int count = DatabaseHelper.count("event");
		Logger.info("DBControl", "getEventNum: num " + count);
		return count;
	}

	public static String getImsi() {
		return PreferenceHelper.getString2("imsi", "");
	}

	public static void setImsi(String str) {
		PreferenceHelper.putString2("imsi", str);
	}

	public static String getImei() {
		return PreferenceHelper.getString2("imei", "");
	}

	public static void setImei(String str) {
		PreferenceHelper.putString2("imei", str);
	}

	public static void setOperator(String str) {
		PreferenceHelper.putString2("operator", str);
	}

	public static String getOperator() {
		return PreferenceHelper.getString2("operator", "");
	}

}
