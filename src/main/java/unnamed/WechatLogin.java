/*
 * Starts WeChat sign-in by sending an auth request for user info once the install check has
 * registered the api.
 */
package unnamed;

import android.app.Activity;

import com.qk.butterfly.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信登录：向微信请求授权，结果由 WXEntryActivity（reqType 1）换取 access_token 后登录。
 */
public class WechatLogin {

    public static boolean login(Activity activity) {
        if (!WechatApi.isInstalled(activity, true)) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "butterfly_login";
        // Set before sendReq, since WXEntryActivity reads reqType when the reply arrives.
        WXEntryActivity.reqType = 1;
        return WechatApi.api.sendReq(req);
    }
}
