/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): only the newer
 * opensdk package is served, and the WeChat client (which signs in, shares and pays) cannot run
 * here. The IWXAPI it makes looks for the WeChat client with the package manager; with none
 * installed it registers nothing, sends nothing (sendReq answers false, so sign-in, share and pay
 * fail at once) and finds no answer of WeChat's in any intent. With a package of that name
 * installed, a pay request is answered as WeChat answers an unpaid one: WeChat starts the app's
 * wxapi.WXPayEntryActivity with the answer (ERR_COMM) in the intent, which handleIntent hands to
 * onResp; sign-in and share still send nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String PAY_ERR_CODE = "_wxapi_payresp_errcode";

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

        /** Only a pay request reaches an installed WeChat, which never pays it. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (req.getType() != 5 || !isWXAppInstalled()) {
                return false;
            }
            context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(PAY_ERR_CODE, BaseResp.ErrCode.ERR_COMM));
            return true;
        }

        /** WeChat's answer to a pay request, when the intent carries one. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(PAY_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(PAY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
