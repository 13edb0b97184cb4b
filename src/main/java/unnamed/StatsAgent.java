package unnamed;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 统计: the app's own record of tracked events. EventTracker hands each event to Umeng itself and
 * then here, where it is kept in the local event table (EventDb) with the user and its
 * parameters. initUser also signs the user in to Umeng's statistics.
 */
public class StatsAgent {

    private static long uid;

    public static void initUser(Activity activity, long userId) {
        uid = userId;
        if (userId > 0) {
            MobclickAgent.onProfileSignIn(String.valueOf(userId));
        }
    }

    public static void onEvent(Context context, String id) {
        recordEvent(context, id, null);
    }

    public static void recordEvent(Context context, String id, Map<String, String> params) {
        try {
            JSONObject info = new JSONObject();
            info.put("id", id);
            info.put("uid", uid);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    info.put(entry.getKey(), entry.getValue());
                }
            }
            EventDb.saveEvent(System.currentTimeMillis(), id, info);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // A storage failure must not break the screen that tracked the event.
            e.printStackTrace();
        }
    }
}
