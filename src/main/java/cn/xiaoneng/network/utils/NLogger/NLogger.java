/*
 * Builds tagged loggers over android.util.Log: t prefixes the tag and returns a fresh TagPrinter,
 * whose level methods pass the message through format before writing. format never throws, so a
 * bad pattern still yields a log line.
 */
package cn.xiaoneng.network.utils.NLogger;

import android.util.Log;

/**
 * SDK 日志：NLogger.t("标签").i("格式 %s", 参数) 写到 android.util.Log，标签统一加 "NLogger-" 前缀。
 */
public class NLogger {

    private static final String PREFIX = "NLogger-";

    private NLogger() {
    }

    /**
     * 取得某个标签的输出
     */
    public static Printer t(String tag) {
        // A null tag becomes the bare prefix, and each call creates a new printer; nothing is
        // cached.
        return new TagPrinter(PREFIX + (tag == null ? "" : tag));
    }

    /**
     * 不带标签的 info 日志
     */
    public static void i(String msg, Object... args) {
        t("").i(msg, args);
    }

    /**
     * 按格式拼出日志文本；msg 不是格式或与参数不符时把参数接在后面，日志不抛异常
     */
    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        if (msg.contains("%")) {
            try {
                // String.format throws on a mismatch such as "%d" given a String. The catch then
                // falls through to plain appending, so "n=%d" with "abc" logs "n=%d abc".
                return String.format(msg, args);
            } catch (Exception e) {
                // 下面接参数
            }
        }
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private static class TagPrinter implements Printer {
        private final String tag;

        TagPrinter(String tag) {
            this.tag = tag;
        }

        @Override
        public void d(String msg, Object... args) {
            Log.d(tag, format(msg, args));
        }

        @Override
        public void i(String msg, Object... args) {
            Log.i(tag, format(msg, args));
        }

        @Override
        public void e(String msg, Object... args) {
            Log.e(tag, format(msg, args));
        }
    }
}
