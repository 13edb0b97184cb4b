/*
 * Sets up the Weibo SDK once and shares to Weibo two ways: shareToSina stores the share details in
 * SinaShareActivity's static fields and starts that activity, while shareWebpage builds a webpage
 * message and sends it through a WbShareHandler from the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.qk.butterfly.R;
import com.qk.butterfly.third.sina.SinaShareActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHelper {

    /**
     * Guards init so later calls skip WbSdk.install.
     */
    private static boolean installed;

    public static void init(Context context) {
        if (!installed) {
            WbSdk.install(context.getApplicationContext(), new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://redirect.example", ""));
            installed = true;
        }
    }

    public static void shareToSina(final Activity activity,
                                   int code,
                                   ShareCallback sharedParams,
                                   String title,
                                   Bitmap image,
                                   String content) {
        // The values stay in these static fields after the activity starts and are replaced by the
        // next call.
        SinaShareActivity.shareType = code;
        SinaShareActivity.shareParams = sharedParams;
        SinaShareActivity.shareTitle = title;
        SinaShareActivity.shareBitmap = image;
        SinaShareActivity.shareDescription = content;
        Intent intent = new Intent(activity, SinaShareActivity.class);
        if (!AppRouter.isInMainTask(activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    public static void shareWebpage(Activity activity, WbShareHandler handler, String url, Bitmap image, String title) {
        WeiboMultiMessage webpageMessage = new WeiboMultiMessage();
        WebpageObject webpage = new WebpageObject();
        // A new GUID per call, so repeated shares of one URL get distinct identifiers.
        webpage.identify = Utility.generateGUID();
        webpage.description = title;
        // The thumbnail is always the launcher icon, center-cropped and scaled to 96 by 96 and
        // decoded anew on each call; the image argument does not affect it.
        Bitmap bmp = ThumbnailUtils.extractThumbnail(BitmapFactory
                .decodeResource(activity.getResources(), R.drawable.ic_launcher), 96, 96);
        webpage.setThumbImage(bmp);
        webpage.actionUrl = url;
        webpage.defaultText = "";

        webpageMessage.mediaObject = webpage;

        // The text part repeats the title and URL next to the webpage object.
        TextObject text = new TextObject();
        text.text = title;
        text.actionUrl = url;
        webpageMessage.textObject = text;

        // Without an image the message carries only the webpage and text parts.
        if (image != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(image);
            webpageMessage.imageObject = imageObject;
        }
        handler.shareMessage(webpageMessage, false);
    }
}
