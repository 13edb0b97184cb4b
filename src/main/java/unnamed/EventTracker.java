/*
 * Sends each analytics event to both MobclickAgent and StatsAgent, and does nothing while
 * MyApplication.appContext is null. When AppUpdater.isInternalBuild is set, events are also
 * logged. logLevel 1 then adds a toast and logLevel 2 a dialog over the current activity.
 */
package unnamed;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.view.activity.MyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventTracker {

    private static final String TAG = "aam";
    public static int logLevel;

    public static void trackEvent(String id) {
        if (MyApplication.appContext != null) {
            MobclickAgent.onEvent(MyApplication.appContext, id);
			StatsAgent.onEvent(MyApplication.appContext, id);
            if (AppUpdater.isInternalBuild) {
                log("ID " + id);
            }
        }
    }

    public static void trackEventWithPair(String id, String key, String value) {
        if (MyApplication.appContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value);
            MobclickAgent.onEvent(MyApplication.appContext, id, map);
            StatsAgent.recordEvent(MyApplication.appContext, id, map);
            if (AppUpdater.isInternalBuild) {
                log("ID " + id + "\n" + key + " " + value);
            }
        }
    }

    public static void trackEventWithMap(String id, Map<String, String> map) {
        if (MyApplication.appContext != null) {
            MobclickAgent.onEvent(MyApplication.appContext, id, map);
			StatsAgent.recordEvent(MyApplication.appContext, id, map);
            if (AppUpdater.isInternalBuild) {
                try {
                    // One line per map entry follows the id line, as in "ID share\nchannel wx";
                    // errors while formatting are only printed, so they do not reach the caller.
                    StringBuilder sb = new StringBuilder("ID " + id);
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        sb.append("\n" + key + " " + map.get(key));
                    }
                    log(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void log(String msg) {
        Logger.d(TAG, msg);

        if (logLevel > 0) {
            if (logLevel == 1) {
                ToastUtils2.show2(msg);
            } else if (logLevel == 2){
                // The current activity must be a MyActivity for this cast to work; logLevel values
                // other than 1 and 2 show nothing beyond the log line.
                new PromptDialog((MyActivity) AppRouter.getCurrentActivity(),
                        true, "埋点信息", msg, "知道了")
                        .show();
            }
        }
    }
}
