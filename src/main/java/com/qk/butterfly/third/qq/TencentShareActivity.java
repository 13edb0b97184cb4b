/*
 * Shares content through the Tencent SDK. checkIntent reads the request type, share type and
 * parameter Bundle; initListeners builds a QqShareListener from them and the static sharedParams
 * callback, then calls shareToQQ. onActivityResult forwards three request codes to that listener,
 * and onCleanup clears the static callback.
 */
package com.qk.butterfly.third.qq;

import android.content.Intent;
import android.os.Bundle;

import com.qk.butterfly.view.activity.MyActivity;
import com.tencent.tauth.Tencent;

import unnamed.QqShareHelper;
import unnamed.QqShareListener;
import unnamed.ShareCallback;
import unnamed.Logger;
import unnamed.ToastUtils2;

/**
 * 腾讯QQ/QQ空间分享
 */
public class TencentShareActivity extends MyActivity {
    private int requestType;
    private int shareType;
    private Bundle params;
    private QqShareListener shareListener;//分享监听器
    /**
     * This static slot is read when the listener is built and set to null in onCleanup, so it must
     * hold the callback before initListeners runs.
     */
    public static ShareCallback sharedParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        initPage(0);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        requestType = intent.getIntExtra("req_type", 0);
        // req_type defaults to 0 when the extra is absent, so a missing type shows a toast, closes
        // the activity and returns false.
        if (requestType == 0) {
            ToastUtils2.show2("请求类型错误");
            finish();
            return false;
        } else {
            shareType = intent.getIntExtra("share_type", 0);
            params = intent.getBundleExtra("params");
        }
        return true;
    }

    @Override
    public void initListeners() {
        shareListener = new QqShareListener(requestType, shareType, sharedParams, this);
        Tencent tencent = QqShareHelper.getTencent(this);
        tencent.shareToQQ(this, params, shareListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(pageName, "onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these codes reach shareListener; all codes still go on to super.
        if (requestCode == 10103 || requestCode == 10104 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCleanup() {
        sharedParams = null;
    }

}
