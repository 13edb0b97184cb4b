/*
 * Stand-in for the old WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay): only the newer opensdk
 * package is served. WeChat's answer to a PayReq, as WXPayEntryActivity.onResp reads it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
