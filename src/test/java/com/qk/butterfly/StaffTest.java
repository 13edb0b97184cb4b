package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.live.LiveEditRoomNoticeActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.message.PublicSquareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;

/**
 * The official staff's jobs through the app's own screens: a user who is not staff sees none of
 * them; an account the operators make staff signs in and, in 阿蝶's room, warns, bans chat on the
 * whole platform and lifts it, shows device info, edits the notice, bans an account and closes the
 * room; on the square deletes posts; on a profile deletes a photo and restores fields. 阿蝶 and 小七
 * play their part over the server's HTTP and TCP protocol.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StaffTest {

    static final String STAFF_PHONE = "13300133000";
    static final String ROOM = "阿蝶的小屋";

    @Test
    public void staffJobs() throws Exception {
        AppHost host = new AppHost(new File("target/screens-staff"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        drive(host, new User(host), server);
        host.finish();
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=staff). */
    public static void drive(AppHost host, User user, BackendServer server) throws Exception {
        Peer owner = Peer.register(server, "13700137000", "阿蝶");
        owner.call("live/enter_live", "room_id", owner.uid, "pwd", "");
        owner.call("live/modify_room_info", "room_id", owner.uid, "title", ROOM, "tag_id", 2, "pwd", "",
                "notify", 0, "mode", 0);
        JsonArray album = new JsonArray();
        album.add("a.jpg");
        album.add("b.jpg");
        JsonObject profile = new JsonObject();
        profile.add("album", album);
        profile.addProperty("note", "阿蝶的签名");
        owner.call("user/update_profile", "profile", profile);
        owner.call("live/submit_square", "topic", "阿蝶的小屋开张啦");
        owner.connect();
        JsonObject device = new JsonObject();
        device.addProperty("device", "Pixel 7");
        device.addProperty("os", "14");
        Peer seven = Peer.register(server, "13600136000", "小七", "ct", 2, "device", device);
        seven.call("live/enter_live", "room_id", owner.uid, "pwd", "");
        seven.call("live/user_action", "room_id", owner.uid, "action", 1, "client_id", 2);
        seven.call("live/submit_square", "topic", "出售金币加微信");
        seven.connect();

        // Not staff: the owner, a seat and a chat line show the user card, the notice no edit, a
        // long press on a chat line or a post offers nothing; the server refuses its staff calls.
        SignInTest.register(user, server, "13200132000", "路人");
        enter(user, owner, seven);
        user.click(R.id.iv_anchor_head);
        RoomTest.inFront(user, R.id.tv_follow);
        user.clickTextInDialog("关闭");
        user.click(R.id.iv_seat_head_2);
        RoomTest.inFront(user, R.id.tv_follow);
        user.clickTextInDialog("关闭");
        user.clickText("小七: ");
        RoomTest.inFront(user, R.id.tv_follow);
        user.clickTextInDialog("关闭");
        user.click(R.id.v_notice);
        RoomTest.inFront(user, R.id.v_edit);
        assertFalse("no notice edit", User.frontDialog().findViewById(R.id.v_edit).isShown());
        user.backInDialog();
        refused(() -> owner.call("live/super_action", "room_id", owner.uid, "gid", seven.uid, "number", 1,
                "extra", "请注意", "client_id", 1), "没有权限");
        user.longClickText("小七: ");
        user.idle(1000);
        assertFalse("no device info", user.dialogShown());

        // The operators make an account staff; over the protocol it bans the user's chat, which the
        // room tells the app (type 4), and lifts it.
        Peer staff = Peer.register(server, STAFF_PHONE, "巡查");
        server.makeStaff(staff.uid);
        long passer = server.uidOf("13200132000");
        staff.call("live/super_action", "room_id", owner.uid, "gid", passer, "number", 4, "extra", "刷屏", "client_id", 1);
        assertEquals(0, RoomTest.roomMessage(owner, 4).get("state").getAsInt());
        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "你好");
        user.click(R.id.v_send);
        user.waitForToast("你已被全平台禁言");
        staff.call("live/super_action", "room_id", owner.uid, "gid", passer, "number", 5, "extra", "", "client_id", -2);
        assertEquals(1, RoomTest.roomMessage(owner, 4).get("state").getAsInt());
        user.idle(1000);
        user.click(R.id.v_send);
        while (!"你好".equals(RoomTest.roomMessage(owner, 3).get("content").getAsString())) {
            // 小七's hello came first
        }
        user.waitFor(LiveRoomActivity.class);
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.click(R.id.v_vertical);
        user.waitFor(PublicSquareActivity.class);
        user.longClickText("出售金币加微信");
        assertFalse("no delete", user.dialogShown());
        user.back();
        SignInTest.signOut(user);

        // The staff account signs in on the login screen.
        user.type(R.id.et_login_phone, STAFF_PHONE);
        user.click(R.id.tv_get_code);
        user.waitForToast("验证码已发送");
        user.type(R.id.et_login_code, server.lastCode(STAFF_PHONE));
        user.click(R.id.tv_to_login);
        // This device consented to the privacy notice at the first sign-up, so none comes.
        user.waitFor(MainActivity.class);

        room(host, user, server, owner, seven);
        square(host, user, server, owner);
        profile(host, user, owner);
    }

    /**
     * In 阿蝶's room: staff neither chats nor sits; the owner's menu warns her (an empty warning
     * refused, then a reason from the server's list), the seat's menu warns 小七 and bans her chat,
     * the chat line's menu lifts it; device info of the owner and of 小七; the notice edited; 小七's
     * account banned; the room closed.
     */
    static void room(AppHost host, User user, BackendServer server, Peer owner, Peer seven) throws Exception {
        enter(user, owner, seven);
        user.click(R.id.v_chat_click);
        user.waitForToast("官方人员禁止发送文字聊天");
        user.click(R.id.iv_seat_head_5);
        user.waitForToast("官方人员禁止上麦");

        user.click(R.id.iv_anchor_head);
        host.screen("owner-menu");
        user.clickTextInDialog("警告");
        user.waitForText("请文明聊天，勿发布不当言论");
        host.screen("warn");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("请输入警告内容");
        user.click(R.id.iv_anchor_head);
        user.clickTextInDialog("警告");
        user.clickTextInDialog("请文明聊天，勿发布不当言论");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("发送成功");
        assertEquals("请文明聊天，勿发布不当言论", RoomTest.roomMessage(owner, 2002).get("content").getAsString());

        user.click(R.id.iv_seat_head_2);
        host.screen("seat-menu");
        user.clickTextInDialog("警告");
        user.typeInDialog(R.id.et_content, "请注意言行");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("发送成功", 2);
        assertEquals("请注意言行", RoomTest.roomMessage(seven, 2002).get("content").getAsString());

        // 全平台禁言: 小七's comments are refused until it is lifted from her chat line.
        user.click(R.id.iv_seat_head_2);
        user.clickTextInDialog("全平台禁言");
        user.typeInDialog(R.id.et_content, "刷屏");
        host.screen("ban-chat");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("确认成功");
        assertEquals(0, RoomTest.roomMessage(owner, 4).get("state").getAsInt());
        assertEquals(-100, comment(seven, owner.uid, "在吗"));
        sevenInSight(user);
        user.clickText("小七: ");
        host.screen("user-menu");
        user.clickTextInDialog("解除全平台禁言");
        user.waitForToast("解除成功");
        assertEquals(1, comment(seven, owner.uid, "我回来了"));

        // Device info: the server's answer for 小七 (a chat line) and for 阿蝶 (her head).
        sevenInSight(user);
        user.longClickText("小七: ");
        user.waitUntil("小七's device", () -> dialogText().contains("用户类型：普通用户\n操作系统：Android 14"));
        assertTrue(dialogText(), dialogText().contains("手机型号：Pixel 7"));
        host.screen("device-seven");
        user.clickTextInDialog("查看资料");
        user.waitFor(ProfileActivity.class);
        user.back();
        user.waitFor(LiveRoomActivity.class);
        user.top().findViewById(R.id.iv_anchor_head).performLongClick();
        user.waitUntil("阿蝶's device", () -> dialogText().contains("用户类型：普通用户\n操作系统：0 null"));
        host.screen("device-owner");
        user.clickTextInDialog("查看资料");
        user.waitFor(ProfileActivity.class);
        user.back();
        user.waitFor(LiveRoomActivity.class);

        // The notice, edited by staff: the room hears it.
        user.click(R.id.v_notice);
        user.clickInDialog(R.id.v_edit);
        user.waitFor(LiveEditRoomNoticeActivity.class);
        user.type(R.id.et_room_notice, "官方提醒：文明聊天");
        user.click(R.id.tv_commit);
        user.waitForToast("编辑成功");
        assertEquals("官方提醒：文明聊天", RoomTest.roomMessage(owner, 1004).get("content").getAsString());
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("官方提醒：文明聊天");
        user.backInDialog();

        // 封号 from 小七's chat line, for 7 days: her link is told, her sign-in refused.
        sevenInSight(user);
        user.clickText("小七: ");
        user.clickTextInDialog("封号");
        user.clickTextInDialog("冒充官方人员");
        user.clickInDialog(R.id.iv_feng7);
        host.screen("ban-account");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("封号成功");
        assertEquals(2, seven.await(3401, 10000).getAsJsonObject("data").get("type").getAsInt());
        refused(() -> Peer.login(server, "13600136000"), "-2");

        // 封房间 for ever: those in it leave, and it can't be entered.
        user.click(R.id.iv_anchor_head);
        user.clickTextInDialog("封房间");
        user.clickTextInDialog("房间内容违规");
        user.clickInDialog(R.id.iv_feng_all);
        host.screen("close-room");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("房间已被封禁");
        user.waitFor(MainActivity.class);
        refused(() -> owner.call("live/enter_live", "room_id", owner.uid, "pwd", ""), "-1001");
    }

    /** The square: a long press deletes 小七's post and then 阿蝶's; others no longer get them. */
    static void square(AppHost host, User user, BackendServer server, Peer owner) {
        user.click(R.id.v_vertical);
        user.waitFor(PublicSquareActivity.class);
        for (String post : new String[]{"出售金币加微信", "阿蝶的小屋开张啦"}) {
            user.longClickText(post);
            host.screen("delete-post");
            user.clickTextInDialog("确认");
            user.waitForNextToast("删除成功");
            assertFalse(post, owner.call("live/square_content").toString().contains(post));
        }
    }

    /**
     * 阿蝶's profile (from the staff's own post): her second photo deleted; a restore with nothing
     * chosen refused, then her name and note restored; she sees each on the server.
     */
    static void profile(AppHost host, User user, Peer owner) {
        owner.call("live/submit_square", "topic", "我的资料");
        user.clickInRow("我的资料", R.id.iv_square);
        ProfileActivity profile = user.waitFor(ProfileActivity.class);
        ViewGroup pics = profile.findViewById(R.id.rcv_pics);
        user.waitUntil("two photos", () -> photo(pics, 1) != null);
        photo(pics, 1).performLongClick();
        host.screen("delete-photo");
        user.clickTextInDialog("删除");
        user.waitForToast("该照片已删除");
        JsonArray album = mine(owner).getAsJsonArray("album");
        assertEquals(1, album.size());
        assertTrue(album.toString(), album.get(0).getAsString().endsWith("a.jpg"));

        profile.findViewById(R.id.tv_name).performLongClick();
        host.screen("restore");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("请选择内容");
        user.clickInDialog(R.id.cb_user1);
        user.clickInDialog(R.id.cb_user3);
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("还原成功");
        assertEquals("用户" + owner.uid, mine(owner).get("name").getAsString());
        assertEquals("", mine(owner).get("note").getAsString());
    }

    /** The texts of the dialog in front, one after another. */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        if (User.frontDialog() != null) {
            texts(User.frontDialog().getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void texts(View v, StringBuilder text) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            text.append(((android.widget.TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** The nth photo (0 first) of the profile's album that shows, or null. */
    private static View photo(ViewGroup pics, int n) {
        for (int i = 0; i < pics.getChildCount(); i++) {
            if (pics.getChildAt(i).isLongClickable() && n-- == 0) {
                return pics.getChildAt(i);
            }
        }
        return null;
    }

    private static JsonObject mine(Peer peer) {
        return peer.call("user/profile", "to_uid", peer.uid, "tms", 0).getAsJsonObject("profile");
    }

    /**
     * Enters 阿蝶's room from the home list, where 小七 then says hello. The follow prompt (2005) of
     * the stay's first heartbeat is awaited first, so that it comes at no other point of the drive.
     */
    private static void enter(User user, Peer owner, Peer seven) throws Exception {
        user.clickText(ROOM);
        user.waitFor(LiveRoomActivity.class);
        user.waitForText(ROOM);
        android.widget.ListView list = user.top().findViewById(R.id.lv_list);
        user.waitUntil("the follow prompt", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((unnamed.ChatMessage2) list.getItemAtPosition(i)).type == 2005) {
                    return true;
                }
            }
            return false;
        });
        user.idle(1000);
        comment(seven, owner.uid, "大家好呀");
        user.waitForText("小七: ");
    }

    /** Scrolls the room's chat to 小七's last comment, which later lines may push out of sight. */
    private static void sevenInSight(User user) {
        android.widget.ListView list = user.top().findViewById(R.id.lv_list);
        for (int i = list.getCount() - 1; i >= 0; i--) {
            unnamed.ChatMessage2 line = (unnamed.ChatMessage2) list.getItemAtPosition(i);
            if ("大家好呀".equals(line.content) || "我回来了".equals(line.content)) {
                list.setSelection(i);
                break;
            }
        }
        user.idle(300);
    }

    /** A room comment (1701) from the peer; the rc of the server's 2701. */
    private static int comment(Peer peer, long room, String content) throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("cm_id", System.currentTimeMillis());
        comment.addProperty("des_uid", room);
        comment.addProperty("content", content);
        peer.send(1701, comment);
        return peer.await(2701, 10000).get("rc").getAsInt();
    }

    private static void refused(Runnable call, String rc) {
        try {
            call.run();
            throw new AssertionError("not refused");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains(rc));
        }
    }
}
