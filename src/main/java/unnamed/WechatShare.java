/*
 * Shares a web page to a WeChat chat or to Moments, with an optional thumbnail. The request's
 * context (id, reqType, scene, callback) is left in static fields that the callback page reads
 * when WeChat replies, so a later share overwrites an earlier one still pending. Returns false
 * when WeChat is missing, otherwise what sendReq reports.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qk.butterfly.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信网页分享（好友或朋友圈）。结果回到 WXEntryActivity：reqType 决定回调后的处理
 * （3 为分享后上报 SharedTimestamp.value），callback 收到 onShareResult。
 */
public class WechatShare {
    /**
     * 微信缩略图边长（像素），压缩后需小于 32KB。
     */
    private static final int THUMB_SIZE = 120;

    public static boolean shareWebpage(Activity activity, int reqType, long id, ShareCallback callback,
                                       String url, Bitmap thumb, String title, String description,
                                       boolean toTimeline) {
        if (!WechatApi.isInstalled(activity, true)) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.thumbData = toThumbData(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes the transaction string differ between calls made in
        // different milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // toTimeline picks Moments (WXSceneTimeline); false sends to a single chat.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 回调页读取这些静态值，必须在发出请求前设置。
        SharedTimestamp.value = id;
        WXEntryActivity.reqType = reqType;
        WXEntryActivity.isShareToTimeline = toTimeline;
        WXEntryActivity.shareCallback = callback;
        return WechatApi.api.sendReq(req);
    }

    private static byte[] toThumbData(Bitmap bitmap) {
        // Both sides become THUMB_SIZE, so a non-square bitmap is stretched to a square, for
        // example 240x120 becomes 120x120.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
