/*
 * Receives WeChat SDK callbacks for login and share requests. Callers set the static reqType, and
 * for shares isShareToTimeline and shareCallback, before sending a request. handleIntent in
 * onCreate or onNewIntent then calls onResp, which reads and resets reqType to choose a branch.
 * For login (1), a TaskRunner thread exchanges the auth code for an access token and logs in
 * through LoginApi, then opens MainActivity or RegisterInfoActivity with the WeChat profile. Share
 * types 2 to 4 report a result to shareCallback. Every branch of onResp finishes the page.
 */
package com.qk.butterfly.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.RegisterInfoActivity;
import com.qk.butterfly.view.activity.MyActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import unnamed.ActiveManager;
import unnamed.AppRouter;
import unnamed.EventTracker;
import unnamed.HttpUtil;
import unnamed.LoginApi;
import unnamed.Logger;
import unnamed.SharedTimestamp;
import unnamed.ShareCallback;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.WechatApi;

public class WXEntryActivity extends MyActivity implements IWXAPIEventHandler {

	//如果为0，表示不是从分享或登录的回调
	public static int reqType;
	/**
	 * True gives 2 and false gives 1 as the share-target argument passed to shareCallback and
	 * reportActive.
	 */
	public static boolean isShareToTimeline;
	/** 分享结果回调 **/
	public static ShareCallback shareCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		// Without an API instance there is nothing to dispatch, so the page just closes.
		if (WechatApi.api != null) {
			WechatApi.api.handleIntent(getIntent(), this);
		} else {
			finish();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent that handleIntent then parses.
		setIntent(intent);
        if (WechatApi.api != null) {
			WechatApi.api.handleIntent(getIntent(), this);
		} else{
            finish();
        }
	}

	/**
	 * Result codes from handleShareResp are 1 for success, 2 for cancel and 0 for failure. The
	 * callback is cleared after its first delivery, so one share yields one result.
	 */
	private void notifyShareResult(int result) {
		if (shareCallback != null) {
			shareCallback
					.onShareResult(
							isShareToTimeline ? 2 : 1,
							result);
			shareCallback = null;
		}
	}

	private void handleShareResp(BaseResp baseResp) {
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				notifyShareResult(1);
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtils2.show2("取消分享");
				notifyShareResult(2);
			} else {
				ToastUtils2.show2("分享失败");
				notifyShareResult(0);
			}
	}

	@Override
	public void onResp(final BaseResp baseResp) {
		Logger.log(pageName, "mReqType:" + reqType
				+ " baseResp:" + baseResp.errCode);
		// reqType is reset before the switch, so a later callback that no caller tagged falls into
		// default.
		int type = reqType;
		// Captured now, because the static may change before the worker reads it.
		final int rtype = isShareToTimeline ? 2 : 1;
		reqType = 0;
		switch (type) {
		case 1:
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				EventTracker.trackEventWithPair("lp_login_return_get_wechat_authorization", "result",
						"获取成功");
				// The cast relies on type 1 marking a SendAuth login request, whose response
				// carries the auth code.
				final SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
				// The dialog stays up until onCleanup dismisses it when the page finishes.
				showProgressMessage("正在获取信息...");
				TaskRunner.executeTimed(new Runnable() {
					@Override
					public void run() {
						// Exchanges the code for a token. If openid, access_token or unionid is
						// missing, getString throws and the catch shows the failure toast.
						String jsonWeiXin = HttpUtil
								.httpGet(
										"https://api.weixin.qq.com/sns/oauth2/access_token?appid="
												+ WechatApi.getAppId()
												+ "&secret=" + WechatApi.getAppSecret()
												+ "&code=" + authResp.code
												+ "&grant_type=authorization_code",
										"", 0);
						// 把授权拿到的信息传给后台登录
						try {
							JSONObject json = new JSONObject(jsonWeiXin);
							String openId = json.getString("openid");
							String token  = json.getString("access_token");
							String unionid = json.getString("unionid");
							// Login type 1. Result 1 means logged in and opens MainActivity, 2
							// means registration is needed, and any other result just closes the
							// page.
							int result = LoginApi.getInstance().loginByType(
									1, openId, token, unionid);
							Log.e("zxx", "result" + result);
							if (result == 1) {
								finish();
								MyApplication.removeActivity(activity);
								AppRouter.openActivity(MainActivity.class, false, true);
							} else if (result == 2) {
								// Fetches the profile that prefills RegisterInfoActivity. The
								// openid is sent as account and the token as pwd.
								String jsonUser = HttpUtil
										.httpGet(
												"https://api.weixin.qq.com/sns/userinfo?access_token="
														+ token + "&openid="
														+ openId, "",
												0);
								JSONObject jsonObject = new JSONObject(jsonUser);
								String name = jsonObject.getString("nickname");
								String head = jsonObject.getString("headimgurl");
								int sex = jsonObject.getInt("sex");
								Intent it = new Intent(activity,RegisterInfoActivity.class);
								it.putExtra("type", 1);
								it.putExtra("account", openId);
								it.putExtra("pwd", token);
								it.putExtra("name", name);
								it.putExtra("head", head);
								it.putExtra("sex", sex);
								it.putExtra("unionid", unionid);
								activity.startActivity(it);
								finish();
							} else {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils2.show2("登陆失败 获取数据错误");
							finish();
						}
					}
				});
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtils2.show2("已取消授权");
				EventTracker.trackEventWithPair("lp_login_return_get_wechat_authorization", "result",
						"获取失败");
				finish();
			} else {
				ToastUtils2.show2("授权失败");
				EventTracker.trackEventWithPair("lp_login_return_get_wechat_authorization", "result",
						"获取失败");
				finish();
			}
			break;
		case 2:
			handleShareResp(baseResp);
			finish();
			break;
		case 3:
			// Same reply as type 2, but a successful share (errCode 0 is ERR_OK) also reports
			// activity with SharedTimestamp.value.
			handleShareResp(baseResp);
			System.out.println("======分享"+baseResp.errCode);
			if(baseResp.errCode==0){
				TaskRunner.executeTimed(new Runnable() {
					
					@Override
					public void run() {
						ActiveManager.getInstance().reportActive(
								1,SharedTimestamp.value,rtype);
					}
				});
			}
			finish();
			break;
		case 4:
			handleShareResp(baseResp);
			finish();
			break;
		default:
			finish();
			break;
		}
		// Cleared after every branch, including login and default.
		shareCallback = null;
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onCleanup() {
		//微信窗口清理时关闭进度框
		dismissProgress();
		shareCallback  = null;
		reqType = 0;		
	}

}
