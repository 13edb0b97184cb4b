/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): only the newer opensdk
 * package is served, and WeChat itself cannot run here. WXAPIFactory makes the one implementation.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Decodes WeChat's answer in an intent and hands it to the handler; false when none is in it. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
