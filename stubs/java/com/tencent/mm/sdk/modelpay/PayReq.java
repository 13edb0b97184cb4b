/*
 * Stand-in for the old WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): only the newer opensdk
 * package is served. The pay order WechatPay hands to WeChat, as the backend signed it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
