/*
 * Receives WeChat pay callbacks. handleIntent passes each response to onResp, which reports 1 for
 * success or 0 otherwise to the static payCallback for type 5 and then finishes the page.
 * onCleanup clears payCallback once the page finishes, so an old callback never gets a later
 * result.
 */
package com.qk.butterfly.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.qk.butterfly.view.activity.MyActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import unnamed.Logger;
import unnamed.PayCallback;
import unnamed.WechatApi;

public class WXPayEntryActivity extends MyActivity implements IWXAPIEventHandler {

	public static PayCallback payCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		if (WechatApi.api != null) {
			WechatApi.api.handleIntent(getIntent(), this);
		} else {
			finish();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log(pageName, "onNewIntent");
		setIntent(intent);
        if (WechatApi.api != null) {
			WechatApi.api.handleIntent(getIntent(), this);
		} else{
            finish();
        }
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// A null response returns without finishing the page.
		if(baseResp == null){
			return;
		}
		int baseType = baseResp.getType();
		Logger.log(pageName, "baseResp type : " +baseType+ " errCode:" + baseResp.errCode);
		// 5 为微信支付的回调类型
		if (baseType == 5) {
			if (payCallback != null){
				payCallback.onPayResult(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
			}
		}
		// Each non-null response closes the page, whatever its type.
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		
	}

	@Override
	public void onCleanup() {
		Logger.log(pageName, "clean");
		// Runs once through the base cleanupOnce.
		payCallback = null;
	}
}
