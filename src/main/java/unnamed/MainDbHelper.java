/*
 * Opens the app's main SQLite database through one shared helper and creates its three tables.
 * onCreate runs each CREATE statement for a new database, and an upgrade from version 1 to 2 runs
 * them all again.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.butterfly.MyApplication;

public class MainDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "aaw";
	private static MainDbHelper instance;
	private final static int VERSION = 2;
	private final static String DB_NAME = "main.db";

	/**
	 * IF NOT EXISTS lets the same list serve both creation and upgrade, adding only missing tables
	 * without failing on existing ones.
	 */
	private static final String[] CREATE_SQLS = new String[]{
			"CREATE TABLE IF NOT EXISTS p_d(id INTEGER PRIMARY KEY AUTOINCREMENT,qid VARCHAR(10),info TEXT)",
			"CREATE TABLE IF NOT EXISTS profile(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,name VARCHAR(10),sex INTEGER,birthday VARCHAR(10),pic_url TEXT,trade INTEGER,job VARCHAR(10),city VARCHAR(4),tags TEXT,hobbies TEXT,vip_type INTEGER,vip_level INTEGER,vip_time INTEGER,tms INTEGER,info TEXT)",
			"CREATE TABLE IF NOT EXISTS m_music(id INTEGER PRIMARY KEY AUTOINCREMENT,mid INTEGER,title TEXT,duration INTEGER,url TEXT,sing TEXT)"
	};

	public MainDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * get MainDbHelper instance
	 */
	public static synchronized MainDbHelper getInstance() {
		// Built lazily on the application context. synchronized makes concurrent first calls share
		// one helper.
		if (instance == null) {
			instance = new MainDbHelper(MyApplication.appContext, DB_NAME, VERSION);
		}
		return instance;
	}

	/**
	 * create tables
	 */
	private void createTables(SQLiteDatabase db) {
		Logger.log(TAG, "creatTable start:" + DB_NAME);
		for (int i = 0; i < CREATE_SQLS.length; i++) {
			db.execSQL(CREATE_SQLS[i]);
			Logger.log(TAG, "creatTable i:" + CREATE_SQLS[i]);
		}
		Logger.log(TAG, "creatTable finish:" + DB_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1 to 2 path creates tables; any other version change just logs and leaves the
		// schema as it is.
		if (oldVersion == 1 && newVersion == 2) {
			createTables(db);
		}
		Logger.log(TAG, "onUpgrade " + DB_NAME + ": oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}


}
