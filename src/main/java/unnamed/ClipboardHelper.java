package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.List;

/**
 * 系统相关的小工具: network state, login and storage checks, clipboard, soft keyboard, vibration,
 * scheme parameters, process name, manifest meta-data and view capture.
 */
public class ClipboardHelper {

    /** Page last shown in the box gift panel; reopened in its mode 2. */
    public static int selectedPage;
    /** Last saved state of the room's public-screen switch. */
    public static boolean messageCheckSelected;

    /**
     * True when a network connection is up. Without one, showTip shows a toast.
     */
    public static boolean isNetworkAvailable(Context context, boolean showTip) {
        NetworkInfo info = getActiveNetwork(context);
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            ToastUtils2.show2("网络不可用，请检查网络设置");
        }
        return connected;
    }

    /**
     * A web page is loaded fresh, bypassing the cache, while the network is up, and from the
     * cache when it is down.
     */
    public static boolean shouldBypassCache(Activity activity, boolean showTip) {
        return isNetworkAvailable(activity, showTip);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" for another mobile type, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a user is logged in. Otherwise showTip asks the user to log in first.
     */
    public static boolean checkLogin(Activity activity, boolean showTip) {
        boolean loggedIn = UserSession.getUid() > 0;
        if (!loggedIn && showTip) {
            ToastUtils2.show2("请先登录");
        }
        return loggedIn;
    }

    /**
     * True when external storage is mounted and writable. Otherwise showTip shows a toast.
     */
    public static boolean hasStorage(Activity activity, boolean showTip) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!mounted && showTip) {
            ToastUtils2.show2("SD卡不可用，请检查SD卡");
        }
        return mounted;
    }

    public static void copyText(Context context, String text, boolean showTip) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        if (showTip) {
            ToastUtils2.show2("已复制到剪贴板");
        }
    }

    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Hides the soft keyboard from whatever view of the activity has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives the view the focus and opens the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the view is the keyboard's target and the keyboard covers more than a quarter of
     * the window, which is how an open soft keyboard shows in the visible frame.
     */
    public static boolean isKeyboardShown(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || !imm.isActive(view)) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getHeight();
        return height > 0 && height - frame.bottom > height / 4;
    }

    public static void vibrate(Context context, long millis) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one parameter of a scheme: a full URI or its bare query ("type=1&uid=5"). Returns ""
     * when the key is absent.
     */
    public static String getParam(String scheme, String key) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(key)) {
            return "";
        }
        String query = scheme.contains("?") ? scheme.substring(scheme.indexOf('?') + 1) : scheme;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(pair.substring(0, eq))) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return "";
    }

    /**
     * getParam as a number; 0 when absent or not a number.
     */
    public static long getLongParam(String scheme, String key) {
        try {
            return Long.parseLong(getParam(scheme, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Name of the process this code runs in, "" when it cannot be found.
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        try {
            FileInputStream in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            in.close();
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Value of an application meta-data entry in the manifest, as text; null when absent.
     */
    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Number of leading characters of text that fit in maxWidth pixels with the view's paint.
     */
    public static int measureFitLength(TextView textView, String text, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return textView.getPaint().breakText(text, true, Math.max(0, maxWidth), null);
    }

    /**
     * Draws the view into a new bitmap. A view that was never laid out is measured at its natural
     * size first. Null when the view has no size.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
