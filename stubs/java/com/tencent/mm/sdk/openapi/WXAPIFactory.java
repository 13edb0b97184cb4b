/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): only the newer
 * opensdk package is served, and the WeChat client (which signs in, shares and pays) cannot run
 * here. The IWXAPI it makes looks for the WeChat client with the package manager. With none
 * installed it registers nothing and sends nothing (sendReq answers false). With it installed,
 * sendReq answers as WeChat answers after its own screens for the account that WeChat on this
 * device holds (the device's account of type com.tencent.mm): it starts the app's wxapi entry
 * activity (WXPayEntryActivity for a payment, WXEntryActivity else) with the answer, which
 * handleIntent hands to the activity. With an account, sign-in answers ERR_OK with a code that
 * stands for the account (its name, which WeChat's open API trades for the openid) and a share
 * answers ERR_OK; with none they fail (ERR_COMM). A payment always comes back unpaid (ERR_COMM).
 */
package com.tencent.mm.sdk.openapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** extras of an answer: the request type, the error code */
    private static final String EXTRA_TYPE = "com.tencent.mm.sdk.resp.type";
    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.resp.errcode";
    private static final String EXTRA_CODE = "com.tencent.mm.sdk.resp.code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            String entry = req.getType() == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Account[] accounts = AccountManager.get(context).getAccountsByType(WECHAT_PACKAGE);
            boolean done = accounts.length > 0 && req.getType() != 5;
            final Intent answer = new Intent().setClassName(context, context.getPackageName() + entry)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, done ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM)
                    .putExtra(EXTRA_CODE, done ? accounts[0].name : null)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(answer);
                }
            });
            return true;
        }

        /** Hands WeChat's answer in the intent to the handler; false when the intent holds none. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            BaseResp resp = type == 1 ? auth : type == 5 ? new PayResp() : new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
