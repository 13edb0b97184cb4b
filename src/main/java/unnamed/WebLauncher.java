/*
 * Singleton that opens WebActivity with the page URL, title, type, sub-type and id as extras, plus
 * either jump or share extras. Each public shortcut fills unused arguments with zeros and nulls
 * and a request code of -1, so the page always opens without a result being requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qk.butterfly.module.web.WebActivity;

public class WebLauncher extends ManagedBase {
	private static WebLauncher instance;

	public static synchronized WebLauncher getInstance() {
		if (instance == null) {
			instance = new WebLauncher();
		}
		return instance;
	}

	@Override
	public void clean() {

	}

    public void openWebPageWithJump(Context context, int requestCode,
									String url, String title, int type, int subType, long id,
									int jumpIconId, String jumpName, String jumpUrl, String jumpTitle, int jumpType, int jumpSubType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        // The id travels under the key "uid".
        intent.putExtra("uid", id);

        // 跳转用的参数传递
        intent.putExtra("jump_icon_id", jumpIconId);
        intent.putExtra("jump_name", jumpName);
        intent.putExtra("jump_url", jumpUrl);
        intent.putExtra("jump_title", jumpTitle);
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("jump_sub_type", jumpSubType);

        // A result is requested only when the code is non-negative and the context is an Activity.
        // Otherwise the page starts normally, and a non-Activity context gets
        // FLAG_ACTIVITY_NEW_TASK: an Application context with code 5 starts with the flag and no
        // result comes back.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public void openWebPageWithShare(Context context, int requestCode,
									 String url, String title, int type, int subType, long id,
									 String shareTitle, String shareDes, String sharePic, String shareUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        intent.putExtra("uid", id);

        // 分享用的参数传递
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_des", shareDes);
        intent.putExtra("share_pic", sharePic);
        intent.putExtra("share_url", shareUrl);

		// Same launch rule as the jump variant.
		if (requestCode >= 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
    }

	/**
	 * Title null, and every type, id and jump field zero or null.
	 */
	public void openUrl(Context context, String url) {
		openWebPageWithJump(context, -1, url, null, 0, 0, 0,
				0, null, null, null, 0, 0);
	}

	public void openUrlWithTitle(Context context, String url, String title) {
		openWebPageWithJump(context, -1, url, title, 0, 0, 0,
				0, null, null, null, 0, 0);
	}

	/**
	 * 打开url，并传递type、subType和id
	 */
	public void openUrlWithType(Activity context, String url, String title, int type, int subType, long id) {
		// Takes an Activity, but with code -1 no result is requested.
		openWebPageWithJump(context, -1, url, title, type, subType, id,
				0, null, null, null, 0, 0);
	}

	/**
	 * Jump icon id, type and sub-type stay 0.
	 */
	public void openUrlWithJump(Context context, String url, String title, String jumpName, String jumpUrl, String jumpTitle) {
		openWebPageWithJump(context, -1, url, title, 0, 0, 0,
				0, jumpName, jumpUrl, jumpTitle, 0, 0);
	}

	/**
	 * Share fields are given; type, sub-type and id stay 0.
	 */
	public void openUrlWithShare(Context context, String url, String title, String shareTitle, String shareDes, String sharePic, String shareUrl) {
		openWebPageWithShare(context, -1, url, title, 0, 0, 0, shareTitle, shareDes, sharePic, shareUrl);
	}

}
