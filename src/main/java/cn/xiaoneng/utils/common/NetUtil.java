/*
 * Reports whether the active network is a connected mobile-data connection. It reads connectivity
 * through the app Context held in `GlobalUtilFactory`.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * 网络类型
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 当前用的是移动数据网络
     */
    public static boolean isMobileNet() {
        Context context = GlobalUtilFactory.appContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns true only for a connected `TYPE_MOBILE` network. Wi-Fi, no active network and a
        // null Context all return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
