/*
 * Shares a link, optionally with summary, image and audio, to QQ: with a QQ app installed the
 * request goes to TencentShareActivity, otherwise straight to the QQ SDK with a QqShareListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.butterfly.third.qq.TencentShareActivity;
import com.tencent.tauth.Tencent;

public class QqShareHelper {

    private static Tencent tencent;

    /**
     * Created on the first call with that call's context and reused afterwards, whatever context
     * later callers pass.
     */
    public static Tencent getTencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        return tencent;
    }

    public static void shareToQq(int code, long id, ShareCallback callback, Activity activity, String targetUrl, String title, String summary, String imageUrl, String audioUrl) {
        Bundle params = new Bundle();
        // 1: default share, 2: audio share
        int qqShareType = 1;
        if (!TextUtils.isEmpty(audioUrl)) {
            qqShareType = 2;
        }
        params.putInt("req_type", qqShareType);
        params.putString("targetUrl", targetUrl);
        params.putString("title", title);
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            params.putString("audio_url", audioUrl);
        }
        boolean installed = isQqInstalled(activity, false);
        if (installed) {
            Intent intent = new Intent(activity, TencentShareActivity.class);
            // The bundle's req_type holds the QQ share type, while the intent's req_type carries
            // the caller's code.
            intent.putExtra("req_type", code);
            intent.putExtra("share_type", 3);
            intent.putExtra("params", params);
            if (!AppRouter.isInMainTask(activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The id and callback travel in static fields set before the activity starts;
            // QqShareListener reads SharedTimestamp.value when reporting a completed share.
            SharedTimestamp.value = id;
            TencentShareActivity.sharedParams = callback;
            activity.startActivity(intent);
        } else {
            // The listener gets a null activity, so nothing is finished when the share ends.
            getTencent(activity).shareToQQ(activity, params, new QqShareListener(code, 3, callback, null));
        }
    }

    /**
     * Either QQ package counts; the toast appears only with toastTips true and neither installed.
     */
    public static boolean isQqInstalled(Context activity, boolean toastTips) {
        if (ApkDownloader.isPackageInstalled(activity, "com.tencent.mobileqq")
                || ApkDownloader.isPackageInstalled(activity, "com.tencent.qqlite")) {
            return true;
        }
        if (toastTips) ToastUtils2.show2("未安装QQ");
        return false;
    }
}
