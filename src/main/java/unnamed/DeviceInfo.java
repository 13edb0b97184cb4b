/*
 * Gathers OS, model, app package and telephony details into static fields and derives a device id.
 * init fills build and package data once per process. initTelephony reads IMEI, IMSI, SIM
 * operator, Wi-Fi MAC and Android ID, and builds the id only when AppSettings holds none, so the
 * id persists across launches. getDid returns the cached id or reloads the stored one.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mic.etoast2.R;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {

    public static int sdkVersion;
    public static String osVersion;
    public static String model;
    public static String manufacturer;
    public static String imei;
    public static String imsi;
    public static String operator;
    public static String androidId;
    public static String macAddress;
    public static String appName;
    public static int versionCode;
    public static String versionName;
    public static long firstInstallTime;
    public static long lastUpdateTime;
    public static String did;

    private static String TAG = "aak";

    public static synchronized void init(Context context) {

        // versionCode acts as the done flag: it turns positive only after getPackageInfo succeeds,
        // so a failed lookup leaves it at 0 and the next call runs again.
        if (versionCode > 0) return;

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        osVersion = android.os.Build.VERSION.RELEASE;
        model = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
        Logger.d(TAG, "系统版本号：" + sdkVersion);
        Logger.d(TAG, "系统版本名：" + osVersion);
        Logger.d(TAG, "手机型号：" + model);
        Logger.d(TAG, "手机厂商：" + manufacturer);

        appName = context.getResources().getString(R.string.app_name);
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        Logger.d(TAG, "应用包名：" + context.getPackageName());

        try {
            PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
            Logger.d(TAG, "应用版本号：" + versionCode);
            Logger.d(TAG, "应用版本名：" + versionName);
            firstInstallTime = pInfo.firstInstallTime;
            lastUpdateTime = pInfo.lastUpdateTime;
            //已安装时长
            long theTime = System.currentTimeMillis() - firstInstallTime;
            // Installed time as hours:minutes:seconds with hours not wrapped into days: 3723000 ms
            // logs 1:2:3.
            int hour = (int) (theTime / 1000 / 60 / 60);
            int min = (int) (theTime / 1000 / 60 % 60);
            int sec = (int) (theTime / 1000 % 60);
            Logger.d(TAG, "已安装时间：" + hour + ":" + min + ":" + sec);
            Logger.d(TAG, "最后一次安装时间：" + TimeUtils.formatDateTime(lastUpdateTime));
        } catch (Exception e) {
            Logger.e(TAG, "getPackageInfo:" + e.getMessage());
        }
        Logger.d(TAG, "打包时间：" + TimeUtils.formatDateTime(Long.parseLong("1556441025094")));
    }

    public static void initTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, imei, imsi and operator keep their earlier values (null on
        // a first call), and the id below falls back to the Android ID or a UUID.
        if (tm != null) {
            // Runtime permissions exist only from API 23, so older systems read directly; the
            // short-circuit also keeps checkSelfPermission from being called there.
            if (Build.VERSION.SDK_INT < 23 ||
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    imei = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imsi = tm.getSubscriberId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing value, the literal text "null" or fifteen zeros all become an empty
            // string, so later code only tests for empty.
            if (imei == null || imei.equalsIgnoreCase("null") || imei.equals("000000000000000")) {
                imei = "";
            }
            Logger.d(TAG, "IMEI：" + imei);
            if (imsi == null || imsi.equalsIgnoreCase("null")) {
                imsi = "";
            }
            Logger.d(TAG, "IMSI：" + imsi);

            operator = "";
            try {
                String operator1 = tm.getSimOperator();
                if (operator1 != null) {
                    // Four listed codes map to three carrier names; any other code, or an
                    // exception, leaves operator empty.
                    if (operator1.equals("46000") || operator1.equals("46002")) {
                        //中国移动
                        operator = "中国移动";
                    } else if (operator1.equals("46001")) {
                        //中国联通
                        operator = "中国联通";
                    } else if (operator1.equals("46003")) {
                        //中国电信
                        operator = "中国电信";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "OPERATOR：" + operator);
        }

        macAddress = getMacAddress2(context);
        Logger.d(TAG, "MAC：" + macAddress);

        androidId = getAndroidId(context);
        Logger.d(TAG, "ANDROID_ID：" + androidId);

        // The stored id wins. A new id starts from the IMEI, else the Android ID, else a random
        // UUID, each joined with the MAC and the current milliseconds.
        did = AppSettings.getImei();
        if (TextUtils.isEmpty(did)) {
            if (!TextUtils.isEmpty(imei)) {
                did = imei + "_" + macAddress + "_" + System.currentTimeMillis();
                Logger.d(TAG, "DID: IMEI + MAC + TMS = " + did);
            } else if (!TextUtils.isEmpty(androidId)) {
                did = androidId + "_" + macAddress + "_" + System.currentTimeMillis();
                Logger.d(TAG, "DID: ANDROID_ID + MAC + TMS = " + did);
            } else {
                did = UUID.randomUUID() + "_" + macAddress + "_" + System.currentTimeMillis();
                Logger.d(TAG, "DID: UUID + MAC + TMS = " + did);
            }
            // Caps the id at 50 characters. A 15-digit IMEI, a 17-character MAC and a 13-digit
            // time give 47 and stay whole. A 36-character UUID gives 68 and keeps only 13 MAC
            // characters and no timestamp.
            if (did.length() > 50) {
                did = did.substring(0, 50);
            }
            AppSettings.setImei(did);
        } else {
            Logger.d(TAG, "DID：" + did);
        }
    }

    public static String getDid() {
        if (TextUtils.isEmpty(did)) {
            // Reloads the stored id when initTelephony has not set it in this process.
            did = AppSettings.getImei();
        }
        return did;
    }

    private static String getMacAddress2(Context context) {
        String macAddress = null;
        try {
            // Below API 23 the MAC comes from the Wi-Fi connection info; from 23 on it is read
            // from the interface named wlan0. Any exception gives an empty string.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    macAddress = wifiManager.getConnectionInfo().getMacAddress();
                }
            } else {
                Enumeration<NetworkInterface> interfaces = null;
                try {
                    interfaces = NetworkInterface.getNetworkInterfaces();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                NetworkInterface wlan0 = null;
                String lastMac = null;
                // Stops at the first interface named wlan0; lastMac stays null if its hardware
                // address is unavailable, and the final return turns that into an empty string.
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (!"wlan0".equals(networkInterface.getName())) continue;
                    wlan0 = networkInterface;
                    try {
                        lastMac = formatMac(networkInterface.getHardwareAddress());
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 仅当找到 wlan0 网卡时才使用读到的 MAC
                if (wlan0 != null && wlan0.getName().equals("wlan0")) {
                    macAddress = lastMac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return macAddress == null ? "" : macAddress;
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // A null from the settings provider becomes an empty string, so callers only test for
        // empty.
        return androidId == null ? "" : androidId;
    }

    /**
     * Formats an byte array as mac address.
     *
     * @param mac byte array as mac address.
     * @return corresponding mac address.
     */
    private static String formatMac(byte[] mac) {
        // Null or empty input returns null, which getMacAddress2 turns into an empty string.
        if (mac == null || mac.length == 0) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        for (byte b : mac) {
            // Each byte becomes two upper-case hex digits and a colon, and Formatter treats byte
            // values as unsigned for %X: {0x0A, (byte) 0xAB} gives "0A:AB:" before the trailing
            // colon is removed.
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }
}
