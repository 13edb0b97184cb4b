package cn.xiaoneng.utils.base;

import android.content.Context;

/**
 * SDK 的全局状态：当前企业 siteId、应用 Context 和唯一的 GlobalUtil。
 */
public class GlobalUtilFactory {

    /** 企业 id，由 SDKCoreManager.init 从接待组 id 得出 */
    public static String siteId;

    /** 应用 Context；为 null 时 SDK 视为无网络、无本地存储 */
    public static Context appContext;

    private static GlobalUtil globalUtil;

    private GlobalUtilFactory() {
    }

    public static synchronized GlobalUtil getGlobalUtil() {
        if (globalUtil == null) {
            globalUtil = new GlobalUtil();
        }
        return globalUtil;
    }
}
