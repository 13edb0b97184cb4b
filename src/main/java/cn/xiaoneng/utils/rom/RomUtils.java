/*
 * Checks whether the device maker or brand contains a given name, ignoring case.
 */
package cn.xiaoneng.utils.rom;

import android.os.Build;

/**
 * 手机厂商判断
 */
public class RomUtils {

    private RomUtils() {
    }

    /**
     * 厂商或品牌（不分大小写）是否为 rom，如 "VIVO"
     */
    public static boolean check(String rom) {
        // A null or empty name matches every device, because every string contains "".
        // `String.valueOf` turns a null `Build` field into "NULL" instead of throwing.
        String r = rom == null ? "" : rom.toUpperCase();
        return String.valueOf(Build.MANUFACTURER).toUpperCase().contains(r)
                || String.valueOf(Build.BRAND).toUpperCase().contains(r);
    }
}
