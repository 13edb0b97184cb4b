/*
 * Holds one process-wide IWXAPI, created and registered with WeChat under APP_ID on the first
 * register call. isInstalled calls register, so api is set once it returns; the login, pay and
 * share helpers call api.sendReq straight after that check.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信开放平台入口：持有 IWXAPI，供登录、分享、支付和 wxapi 回调页使用。
 */
public class WechatApi {
    /**
     * 应用在微信开放平台的 AppID 与 AppSecret（占位值，发布时填写）。
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * register 之前为 null，wxapi 回调页据此直接结束。
     */
    public static IWXAPI api;

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    /**
     * 创建 IWXAPI 并向微信注册本应用；已注册时不重复创建。
     */
    public static synchronized IWXAPI register(Context context) {
        // The null check under synchronized builds and registers at most one instance, even on
        // concurrent first calls.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    /**
     * 未安装微信时返回 false，toastTips 为 true 时提示用户。
     */
    public static boolean isInstalled(Context context, boolean toastTips) {
        boolean installed = register(context).isWXAppInstalled();
        if (!installed && toastTips) {
            ToastUtils2.show2("您还没有安装微信");
        }
        return installed;
    }
}
