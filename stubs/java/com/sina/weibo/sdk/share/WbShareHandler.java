/*
 * Stand-in for the Weibo SDK's WbShareHandler (com.sina.weibo.sdk.share): the served 11.x SDK lacks
 * the classes the code calls, and Weibo's client cannot be reached here. shareMessage answers the
 * way Weibo answers: on the main looper it brings the sharing activity a result intent (a new
 * intent to the activity on top), which the activity hands to doResultIntent; the result is
 * "shared" when Weibo on this device holds an account (type com.sina.weibo), else "failed".
 */
package com.sina.weibo.sdk.share;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbShareHandler {

    /** extra of a result intent: 0 shared, 1 cancelled, 2 failed */
    static final String EXTRA_RESULT = "com.sina.weibo.sdk.share.result";
    static final int RESULT_OK = 0;
    static final int RESULT_CANCEL = 1;
    static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    /** Colour of the SDK's own progress screen, which the stand-in never shows. */
    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                Intent result = new Intent(activity, activity.getClass());
                result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                boolean held = AccountManager.get(activity.getApplicationContext()).getAccountsByType(SsoHandler.WEIBO_PACKAGE).length > 0;
                result.putExtra(EXTRA_RESULT, held ? RESULT_OK : RESULT_FAIL);
                activity.startActivity(result);
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) return;
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
