/*
 * Reads and writes string and long values in one named SharedPreferences file through the
 * application context. Writes use commit(), which saves synchronously and blocks the calling
 * thread until the write finishes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qk.butterfly.MyApplication;

public class PreferenceHelper {

    private static SharedPreferences getPrefs() {
        // Looked up again on every call, so MyApplication.appContext must be set before any of
        // these methods runs.
        return MyApplication.appContext.getSharedPreferences("qk_preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static String getString2(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong2(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }
}
