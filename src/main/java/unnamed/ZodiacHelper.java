package unnamed;

/**
 * 星座 of a birthday.
 */
public class ZodiacHelper {

    private static final String[] NAMES = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"
    };
    /** Day of each month (January first) on which the next sign begins. */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * month 1-12, day 1-31; "" for a month out of range. For example 7, 15 gives "巨蟹座".
     */
    public static String getZodiac(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Before the start day the sign is the one that began in the previous month.
        int index = day < START_DAYS[month - 1] ? month - 1 : month;
        return NAMES[index % 12];
    }
}
