package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化. Every time here is in milliseconds since the epoch, read in the device's time zone,
 * except formatDuration, which takes seconds.
 */
public class TimeUtils {

    /** "2019-04-28 16:43:45" */
    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * Time of a chat message: "16:43" today, "昨天 16:43", "04-28 16:43" earlier this year, else
     * "2018-04-28 16:43".
     */
    public static String formatChatTime(long millis) {
        switch (daysAgo(millis)) {
            case 0:
                return format("HH:mm", millis);
            case 1:
                return "昨天 " + format("HH:mm", millis);
            default:
                return format(isThisYear(millis) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", millis);
        }
    }

    /**
     * Short form for lists: "16:43" today, "昨天", "04-28" earlier this year, else "2018-04-28".
     */
    public static String formatSmartTime(long millis) {
        switch (daysAgo(millis)) {
            case 0:
                return format("HH:mm", millis);
            case 1:
                return "昨天";
            default:
                return format(isThisYear(millis) ? "MM-dd" : "yyyy-MM-dd", millis);
        }
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    public static int getYear(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.YEAR);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static boolean isThisYear(long millis) {
        return getYear(millis) == getYear(System.currentTimeMillis());
    }

    /** 0 for today, 1 for yesterday, and so on; negative for a future day. */
    private static int daysAgo(long millis) {
        // Rounded, so a day of 23 or 25 hours at a daylight-saving change still counts as one.
        return (int) Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(millis)) / (24.0 * 3600 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
