/*
 * Shares a web page to Weibo using parameters that a caller places in static fields before
 * launching this activity, then reports the outcome back through shareParams. onCreate registers
 * the share handler and sends the share right away. The SDK returns its result as a new intent,
 * which onNewIntent passes back so that one of the three callbacks fires. Each callback shows a
 * toast, reports a code and finishes, and onCleanup clears every static so one share's data does
 * not carry into the next.
 */
package com.qk.butterfly.third.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.qk.butterfly.view.activity.MyActivity;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import unnamed.ShareCallback;
import unnamed.ToastUtils2;
import unnamed.WeiboShareHelper;

/**
 * 分享
 */
public class SinaShareActivity extends MyActivity implements WbShareCallback {

    /**
     * Types 3 and 4 include shareBitmap in the share; every other value shares the title and
     * description only.
     */
    public static int shareType;
    public static ShareCallback shareParams;

    public static String shareTitle, shareDescription;
    public static Bitmap shareBitmap;

    protected static String shareExtra1, shareExtra2;

    private WbShareHandler shareHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarDark(false);

        WeiboShareHelper.init(this);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffffff00);
        switch (shareType) {
            case 3:
            case 4:
                WeiboShareHelper.shareWebpage(this, shareHandler, shareTitle, shareBitmap, shareDescription);
                break;
            default:
                WeiboShareHelper.shareWebpage(this, shareHandler, shareTitle, null, shareDescription);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtils2.show2("分享成功");
        setShareResult(1);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils2.show2("取消分享");
        setShareResult(2);
        finish();
    }

    @Override
    public void onWbShareFail() {
        ToastUtils2.show2("分享失败");
        setShareResult(0);
        finish();
    }

    /**
     * Reports on channel 4 with 1 for success, 2 for cancel and 0 for failure; without a
     * registered shareParams the result is dropped.
     */
    private void setShareResult(int result) {
        if (shareParams != null) {
            shareParams.onShareResult(4, result);
        }
    }

    @Override
    public void onCleanup() {
        shareParams = null;
        shareType = 0;
        shareTitle = null;
        shareBitmap = null;
        shareDescription = null;
        shareExtra1 = null;
        shareExtra2 = null;
    }
}
