package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.AudioDevice;
import com.qk.butterfly.host.DeviceApps;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.chat.ChatActivity;
import com.qk.butterfly.module.chat.ChatMoreActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.me.ProfileEditActivity;
import com.qk.butterfly.module.message.PublicSquareActivity;
import com.qk.butterfly.module.web.WebActivity;
import com.qk.butterfly.msg.center.CenterMsgActivity;
import com.qk.butterfly.utils.image.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.AppRouter;
import unnamed.EmoticonParser;
import unnamed.ImageSelectActivity;
import unnamed.SensitiveWords;

/**
 * Private chat, system messages and the public square through the app's own screens. The other
 * side of the chat is a second user, 阿花, played over the server's HTTP and TCP protocol.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {

    public static final String PHONE = "13800138015";
    private static final String NAME = "小雨";
    private static final String RECEIPT = "你对阿花的举报已收到，我们会尽快处理";
    private static final String WARNING = "有用户举报了你的言行，请文明交流";

    @Test
    public void chatJobs() throws Exception {
        AppHost host = new AppHost(new File("target/screens-chat"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        Result result = drive(new User(host), server);
        host.finish();
        assertEquals("在的，你好", result.textsToPeer[0]);
        assertEquals("么么[亲亲]", result.textsToPeer[1]);
        assertEquals("收到了吗？", result.resent);
        assertTrue("the album's JPEG, as the server keeps it", result.pictureToPeer.length > 1024
                && (result.pictureToPeer[0] & 0xff) == 0xff && (result.pictureToPeer[1] & 0xff) == 0xd8);
        assertTrue("about 2 s of AMR", result.voiceToPeer.length / 32 * 20 >= 1900
                && new String(result.voiceToPeer, 0, 6).equals("#!AMR\n"));
        assertEquals("玫瑰", result.giftsToPeer[0].get("gift_name").getAsString());
        assertEquals("棒棒糖", result.giftsToPeer[1].get("gift_name").getAsString());
        assertEquals("1 + 10 gold moved to 阿花", 11, result.peerCharm);
        assertEquals("one report, for harassment (3), with the talk", 1, result.reports.size());
        assertTrue(result.reports.get(0).contains("\"from_type\":3") && result.reports.get(0).contains("你好呀，在吗？"));
        assertEquals("对方把你拉黑了", -30104, result.blockedRc);
        assertEquals("each other device kicked in turn", 2, result.kicks);
        assertEquals("大家晚上好呀", result.squareToPeer.get("content").getAsString());
        assertEquals("the camera's photo, not the album's", 640, size(result.photoToPeer));
        assertTrue("the registration's avatar from the camera", !result.head.isEmpty());
        assertTrue("a new avatar from the camera", result.newHead != null && size(result.newHead) > 0);
        assertEquals(1, result.albumPhotos);
    }

    /** The width of a picture. */
    private static int size(byte[] jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        return o.outWidth;
    }

    /** A chat picture's address carries its size and a voice note's its length, as the rows read them. */
    @Test
    public void addressesCarryPictureSizeAndVoiceLength() {
        assertEquals(480, AppRouter.parseFirstSegmentNumber("http://127.0.0.1:80/files/9_480_320_chat.jpg"));
        assertEquals(320, AppRouter.parseLastSegmentNumber("http://127.0.0.1:80/files/9_480_320_chat.jpg"));
        assertEquals(2040, AppRouter.parseIdBetweenUnderscoreAndDot("http://127.0.0.1:80/files/13_2040.amr"));
        assertEquals(0, AppRouter.parseFirstSegmentNumber("http://127.0.0.1:80/files/9-chat.jpg"));
    }

    /** What the user writes is screened; an emoticon's label in brackets becomes its picture. */
    @Test
    public void screenedWordsAndEmoticons() {
        String[] words = {"赌博", "加微信"};
        assertEquals("加微信", SensitiveWords.findSensitiveWord("加微信聊吧", words, false));
        assertNull(SensitiveWords.findSensitiveWord("在的，你好", words, false));
        Context context = RuntimeEnvironment.getApplication();
        SpannableString kiss = EmoticonParser.parseEmoticons(context, "么么[亲亲]");
        ImageSpan[] spans = kiss.getSpans(0, kiss.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, kiss.getSpanStart(spans[0]));
        SpannableString unknown = EmoticonParser.parseEmoticons(context, "[没有这个]");
        assertEquals(0, unknown.getSpans(0, unknown.length(), ImageSpan.class).length);
    }

    /** What the drive leaves for its test to check. */
    public static class Result {
        final String[] textsToPeer = new String[2];
        String resent;
        byte[] pictureToPeer;
        byte[] photoToPeer;
        String head;
        byte[] newHead;
        int albumPhotos;
        byte[] voiceToPeer;
        final JsonObject[] giftsToPeer = new JsonObject[2];
        long peerCharm;
        List<String> reports;
        int blockedRc;
        int kicks;
        JsonObject squareToPeer;
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=chat). */
    public static Result drive(User user, BackendServer server) throws Exception {
        Result result = new Result();
        Peer peer = Peer.register(server, "13900139015", "阿花");
        JsonObject head = new JsonObject();
        head.addProperty("head", peer.upload(1, "head.jpg", jpeg(Color.rgb(240, 150, 170))));
        peer.call("user/update_profile", "profile", head);
        peer.connect();
        SignInTest.register(user, server, PHONE, NAME, true);
        long me = uidOf(peer, NAME);
        result.head = peer.call("user/profile", "to_uid", me).getAsJsonObject("profile").get("head").getAsString();

        // Text both ways: 阿花 writes first; the conversation list shows her, and her chat opens
        // from it; the answer reaches her as 3301 and is marked sent when 2301 comes back.
        chat(peer, me, 1, "你好呀，在吗？");
        user.clickText("消息");
        user.clickText("你好呀，在吗？");
        ChatActivity first = user.waitFor(ChatActivity.class);
        user.waitForText("你好呀，在吗？");
        user.type(R.id.et_msg, "在的，你好");
        user.click(R.id.v_send);
        result.textsToPeer[0] = content(peer.await(3301, 10000));
        // An emoticon (亲亲, on the panel's third page) after a word; the delete key takes the
        // last one of two back out.
        user.type(R.id.et_msg, "么么");
        user.click(R.id.v_click_emotion);
        user.swipeLeft(R.id.viewpager_emotion);
        user.swipeLeft(R.id.viewpager_emotion);
        user.clickItem(R.id.viewpager_emotion, 12);
        user.clickItem(R.id.viewpager_emotion, 12);
        user.clickItem(R.id.viewpager_emotion, 20);
        user.click(R.id.v_send);
        result.textsToPeer[1] = content(peer.await(3301, 10000));
        // A word the app screens out is shown with its notice and never sent.
        user.click(R.id.v_click_emotion);
        user.type(R.id.et_msg, "加微信聊吧");
        user.click(R.id.v_send);
        user.waitForText("消息含有敏感词汇，发送失败");
        // A line sent while the app's link is down: sent three times, 10 s apart, with no answer,
        // then marked failed; with the link back, the user resends it and 阿花 gets it.
        server.setLinkDown(me, true);
        user.type(R.id.et_msg, "收到了吗？");
        user.click(R.id.v_send);
        user.idle(25000);
        user.waitUntil("the line marked failed", () -> rowsShowing(first, R.id.iv_state_failed) == 1);
        server.setLinkDown(me, false);
        user.idle(12000);
        user.clickInRow("收到了吗？", R.id.iv_state_failed);
        user.clickText("确定");
        result.resent = content(peer.await(3301, 15000));
        user.waitUntil("the line sent", () -> rowsShowing(first, R.id.iv_state_failed) == 0);

        // Offline: signed out (Me → settings), 阿花's two messages wait on the server; signing in
        // again (a wrong SMS code first) brings them in one 3701 batch. The conversation list and
        // the chat, read back from the local database, hold the earlier talk and the new lines.
        user.clickText("返回");
        user.clickText("我的");
        user.click(R.id.v_me_setting);
        user.waitForText("更绑手机");
        user.click(R.id.v_set_out);
        user.screen("sign-out");
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LoginActivity.class);
        chat(peer, me, 1, "你去哪了？");
        chat(peer, me, 1, "回来记得回我");
        signIn(user, server, true);
        user.clickText("消息");
        user.waitForText("回来记得回我");
        user.waitForText("2");
        user.clickText("回来记得回我");
        ChatActivity chat = user.waitFor(ChatActivity.class);
        user.waitForText("收到了吗？");
        user.waitForText("你去哪了？");

        // Pictures: one from the album goes up to the server and its address to 阿花 (backing out
        // of the album sends nothing); 阿花's own picture comes back the same way and shows.
        user.click(R.id.v_album);
        user.waitFor(ImageSelectActivity.class);
        user.back();
        user.waitFor(ChatActivity.class);
        user.click(R.id.v_album);
        user.waitFor(ImageSelectActivity.class);
        user.click(R.id.iv_1);
        user.waitFor(ChatActivity.class);
        JsonObject picture = peer.await(3301, 15000).getAsJsonObject("data");
        result.pictureToPeer = Peer.download(picture.get("content").getAsString());
        System.out.println("peer got 3301 type " + picture.get("type") + ": " + picture.get("content")
                + " (" + result.pictureToPeer.length + " bytes)");
        chat(peer, me, 2, peer.upload(4, "chat.jpg", jpeg(Color.rgb(120, 200, 160))));
        user.waitUntil("阿花's picture", () -> rowsShowing(chat, R.id.v_pic) == 2);
        // A finger held on her picture and lifted: the menu shows, and the picture does not open too.
        ListView rows = chat.findViewById(R.id.lv_list);
        View bubble = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.v_msg);
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        user.idle(1000);
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        user.idle(500);
        assertTrue("only the menu", user.dialogShown() && user.top() == chat);
        user.backInDialog();

        // 拍照: a shot cancelled in the device's camera sends nothing; the camera's photo goes up
        // and its address to 阿花.
        user.click(R.id.v_photo);
        user.waitFor(DeviceApps.Camera.class);
        user.back();
        user.waitFor(ChatActivity.class);
        user.click(R.id.v_photo);
        user.shoot(ChatActivity.class);
        result.photoToPeer = Peer.download(peer.await(3301, 15000).getAsJsonObject("data").get("content").getAsString());

        // Voice: a press too short to keep; a 2 s note recorded, uploaded and sent to 阿花; her
        // 4 s note shows as 5" and plays when tapped.
        user.clickText("语音");
        user.hold("按住说话", 200);
        user.waitForToast("录制时间太短");
        user.hold("按住说话", 2000);
        JsonObject voice = peer.await(3301, 15000).getAsJsonObject("data");
        result.voiceToPeer = Peer.download(voice.get("content").getAsString());
        System.out.println("peer got 3301 type " + voice.get("type") + ": " + voice.get("content")
                + " (" + result.voiceToPeer.length + " bytes)");
        chat(peer, me, 4, peer.upload(5, "chat.amr", amr(4000)));
        user.clickText("5\"");
        user.waitUntil("阿花's note played", () -> !AudioDevice.Speaker.played.isEmpty());

        // Gifts: with no gold the panel asks to recharge; with 100 gold granted (the chat opened
        // again reads the balance) a rose and a lollipop go to 阿花, who gets each as 3301 type 3;
        // the lollipop is one of the server's free ones, so only the rose's 1 gold goes.
        user.clickText("礼物");
        user.clickItem(R.id.vp_gift, 0);
        user.waitForText("余额不足，请充值");
        user.back();
        server.creditGold(me, 100);
        user.clickText("返回");
        user.clickText("[语音]");
        user.waitFor(ChatActivity.class);
        user.clickText("礼物");
        user.waitForText("100");
        user.clickItem(R.id.vp_gift, 0);
        result.giftsToPeer[0] = peer.await(3301, 10000).getAsJsonObject("data").getAsJsonObject("gift");
        user.clickItem(R.id.vp_gift, 1);
        result.giftsToPeer[1] = peer.await(3301, 10000).getAsJsonObject("data").getAsJsonObject("gift");
        user.waitForText("99");
        result.peerCharm = peer.call("user/profile", "to_uid", peer.uid).getAsJsonObject("profile").get("charm").getAsLong();
        System.out.println("peer got gifts " + result.giftsToPeer[0] + ", " + result.giftsToPeer[1]
                + "; her charm " + result.peerCharm);

        // More: a report with the talk as its evidence; the history cleared, a second report has
        // none and stays unsent; 阿花 blacklisted, which the server keeps: her next line is refused.
        user.click(R.id.iv_top_right);
        user.waitFor(ChatMoreActivity.class);
        user.clickText("举报");
        user.clickText("骚扰谩骂");
        user.waitForToast("举报成功，我们会尽快处理");
        user.clickText("清空聊天记录");
        user.clickText("确定");
        user.waitForToast("已清空聊天消息");
        user.clickText("举报");
        user.clickText("垃圾广告");
        user.waitForToast("举报是要讲证据(聊天消息)滴!");
        user.clickText("加入黑名单");
        user.clickText("确定");
        user.waitForToast("已添加至黑名单");
        result.reports = server.reportsOn(peer.uid);
        result.blockedRc = chat(peer, me, 1, "怎么不理我了？");
        System.out.println("server holds " + result.reports.size() + " report(s) on 阿花; her next line: rc "
                + result.blockedRc);

        // System messages: the report's receipt lists in the message centre; with the app in the
        // background, 阿花 reports back, and the server's warning raises a notification, which
        // brings the app back; the centre then lists both.
        user.clickText("返回");
        user.clickText("返回");
        user.clickText(RECEIPT);
        user.waitFor(CenterMsgActivity.class);
        user.waitForText(RECEIPT);
        user.clickText("返回");
        user.home();
        peer.call("user/report", "owner", me, "from_type", 2, "reason", 3, "pictures", new JsonArray());
        user.openNotification(WARNING);
        user.waitFor(MainActivity.class);
        user.clickText("消息");
        user.clickText(WARNING);
        user.waitFor(CenterMsgActivity.class);
        user.waitForText(RECEIPT);
        user.waitForText(WARNING);
        user.clickText("返回");

        // Kicks: the same account signed in on another device takes over and the app shows the
        // re-login prompt; signing in again there takes over in turn, twice.
        for (int i = 0; i < 2; i++) {
            Peer other = Peer.login(server, PHONE);
            other.connect();
            user.waitFor(LoginActivity.class);
            user.waitForText("其他设备登录");
            user.clickInDialog(R.id.tv_ok);
            signIn(user, server, false);
            result.kicks += other.await(3401, 10000).getAsJsonObject("data").get("type").getAsInt() == 1 ? 1 : 0;
        }

        // Profile edit: the avatar from the camera, cropped and saved; an album photo from the camera.
        user.clickText("我的");
        user.click(R.id.v_me_detail);
        user.waitFor(ProfileActivity.class);
        user.click(R.id.tv_top_right);
        user.waitFor(ProfileEditActivity.class);
        user.click(R.id.v_profile_header);
        user.screen("photo-menu");
        user.clickInDialog(R.id.btn_photo);
        user.shoot(CropImageActivity.class);
        user.click(R.id.save);
        user.waitFor(ProfileEditActivity.class);
        user.waitForNextToast("头像更新成功");
        user.clickChild(R.id.v_album, 0);
        user.clickInDialog(R.id.btn_photo);
        user.shoot(ProfileEditActivity.class);
        user.waitForText(R.id.tv_album, "相册(1)");
        user.click(R.id.tv_top_right);
        user.waitForNextToast("更新成功");
        user.waitFor(ProfileActivity.class);
        JsonObject profile = peer.call("user/profile", "to_uid", me).getAsJsonObject("profile");
        System.out.println("server holds the profile " + profile);
        String newHead = profile.get("head").getAsString();
        result.newHead = newHead.equals(result.head) ? null : Peer.download(newHead);
        result.albumPhotos = profile.getAsJsonArray("album").size();
        user.back();
        user.waitFor(MainActivity.class);
        user.clickText("首页");

        // The public square: 阿花's post lists; a post too short is refused; the app's post is
        // kept and pushed to 阿花 (3902 type 1012); posting again at once is too soon; 阿花's next
        // post is pushed in; the rules page opens.
        peer.call("live/submit_square", "topic", "有人一起聊天吗");
        user.click(R.id.v_vertical);
        user.waitFor(PublicSquareActivity.class);
        user.waitForText("有人一起聊天吗");
        user.type(R.id.et_square_chat, "好");
        user.click(R.id.v_square_send);
        user.waitForToast("请至少输入3个字");
        user.type(R.id.et_square_chat, "大家晚上好呀");
        user.click(R.id.v_square_send);
        do {
            result.squareToPeer = peer.await(3902, 10000).getAsJsonObject("data").getAsJsonObject("square_info");
        } while (result.squareToPeer.get("uid").getAsLong() != me);
        System.out.println("peer got 3902 type 1012: " + result.squareToPeer);
        user.waitForText("大家晚上好呀");
        user.click(R.id.v_square_send);
        user.waitForToast("发送太频繁，请稍后再发哦~");
        peer.call("live/submit_square", "topic", "欢迎新朋友～");
        user.waitForText("欢迎新朋友～");
        user.click(R.id.iv_top_right);
        user.waitFor(WebActivity.class);
        user.waitForText("公聊规则");
        user.back();

        // From the square, 阿花's profile: a report on her, then her chat, where a line to her,
        // blacklisted, is refused and marked failed.
        user.clickInRow("欢迎新朋友～", R.id.iv_square);
        user.waitFor(ProfileActivity.class);
        user.click(R.id.iv_top_right);
        user.clickText("举报");
        user.clickText("垃圾广告");
        user.waitUntil("the second report", () -> server.reportsOn(peer.uid).size() == 2);
        user.click(R.id.v_is_message);
        ChatActivity again = user.waitFor(ChatActivity.class);
        user.type(R.id.et_msg, "还在吗？");
        user.click(R.id.v_send);
        user.waitForToast("你把对方拉黑了");
        user.waitUntil("the line marked failed", () -> rowsShowing(again, R.id.iv_state_failed) == 1);
        return result;
    }

    /** Signs in again on the login screen by an SMS code; with mistake, a wrong code first. */
    private static void signIn(User user, BackendServer server, boolean mistake) {
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitUntil("the SMS code", () -> server.lastCode(PHONE) != null);
        String code = server.lastCode(PHONE);
        if (mistake) {
            user.type(R.id.et_login_code, code.equals("0000") ? "1111" : "0000");
            user.click(R.id.tv_to_login);
            user.waitForToast("验证码错误");
        }
        user.type(R.id.et_login_code, code);
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);
    }

    /** 阿花 sends a private message over TCP (1301); returns the rc of the server's 2301. */
    private static int chat(Peer peer, long to, int type, String content) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("cm_id", System.currentTimeMillis());
        data.addProperty("src_uid", peer.uid);
        data.addProperty("des_uid", to);
        data.addProperty("type", type);
        data.addProperty("content", content);
        peer.send(1301, data);
        return peer.await(2301, 10000).get("rc").getAsInt();
    }

    /** A picture as a camera leaves it: a JPEG of one colour. */
    private static byte[] jpeg(int color) {
        Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A voice note as the app records it: AMR-NB at 12.2 kbit/s, a 32-byte frame per 20 ms. */
    private static byte[] amr(int millis) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("#!AMR\n".getBytes());
        for (int t = 0; t < millis; t += 20) {
            byte[] frame = new byte[32];
            frame[0] = 0x3c;
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    /** The chat's rows that show the view of that id (a picture, the failed mark). */
    private static int rowsShowing(ChatActivity chat, int id) {
        ListView list = chat.findViewById(R.id.lv_list);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            n += v != null && v.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The uid of the user of that name, as the search finds it. */
    private static long uidOf(Peer peer, String name) {
        return peer.call("search/search_record", "keyword", name, "page", 0)
                .getAsJsonArray("user_list").get(0).getAsJsonObject().get("uid").getAsLong();
    }

    private static String content(JsonObject frame) {
        String content = frame.getAsJsonObject("data").get("content").getAsString();
        System.out.println("peer got 3301: " + content);
        return content;
    }
}
