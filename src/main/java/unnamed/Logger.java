package unnamed;

import android.util.Log;

/**
 * 日志输出, over android.util.Log. log/d/debug write at debug level, info at info level,
 * error/e at error level. A null message is written as "null".
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 埋点日志: the event name and its value on one line, under the tag "event".
     */
    public static void logEvent(String name, String value) {
        Log.i("event", name + ": " + value);
    }
}
