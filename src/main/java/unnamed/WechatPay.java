/*
 * Opens WeChat's payment screen with an order's fields, copied unchanged except the app id, which
 * comes from WechatApi; returns false without WeChat, otherwise what sendReq reports.
 */
package unnamed;

import android.app.Activity;

import com.qk.butterfly.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付：用后台下单返回的参数调起微信，结果由 WXPayEntryActivity 交给 callback。
 */
public class WechatPay {

    public static boolean pay(Activity activity, PayCallback callback, String partnerId, String prepayId,
                              String packageValue, String nonceStr, String timeStamp, String sign) {
        if (!WechatApi.isInstalled(activity, true)) {
            return false;
        }
        PayReq req = new PayReq();
        req.appId = WechatApi.getAppId();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // Stored statically before sending so WXPayEntryActivity can reach it; each call replaces
        // the previous callback.
        WXPayEntryActivity.payCallback = callback;
        return WechatApi.api.sendReq(req);
    }
}
