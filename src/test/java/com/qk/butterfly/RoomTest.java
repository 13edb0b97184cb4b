package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.EmoticonPanel2;

/**
 * The live-room jobs through the app's own screens. A second user, 阿蝶, owns a room with a
 * password and a notice and plays her part through the server's HTTP and TCP protocol.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomTest {

    static final String PHONE = "13900139000";
    static final String NAME = "房客";
    static final String ROOM = "阿蝶的小屋";
    static final String NOTICE = "欢迎来玩，文明聊天";
    static final String PWD = "2468";

    @Test
    public void liveRoom() throws Exception {
        AppHost host = new AppHost(new File("target/screens-room"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        Peer owner = drive(user, server);
        long me = uidIn(owner, owner.uid, NAME);
        user.waitUntil("a heartbeat", () -> server.heartbeatSeen(owner.uid, me));
        host.finish();
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=room). */
    public static Peer drive(User user, BackendServer server) throws Exception {
        Peer owner = Peer.register(server, "13700137000", "阿蝶");
        owner.call("live/will_enter_live", "room_id", owner.uid);
        owner.call("live/enter_live", "room_id", owner.uid, "pwd", "");
        owner.call("live/modify_room_info", "room_id", owner.uid, "title", ROOM, "tag_id", 2, "pwd", PWD,
                "notify", 0, "mode", 0);
        owner.call("live/modify_notice", "room_id", owner.uid, "notice", NOTICE);
        owner.connect();

        SignInTest.register(user, server, PHONE, NAME);

        // An open room: its title, owner and count; closing it leaves the room on the server.
        long open = roomId(owner, "一起聊聊天");
        user.clickText("一起聊聊天");
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("一起聊聊天");
        user.waitForText("阿声");
        user.waitForText("2");
        assertEquals(2, members(owner, open));
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.waitUntil("the server drops the user", () -> members(owner, open) == 1);

        // The room with a password: a wrong one shows the server's message, the right one enters.
        user.clickText(ROOM);
        user.waitFor(LiveRoomActivity.class);
        user.typeInDialog(R.id.et_content, "1357");
        user.clickInDialog(R.id.tv_ok);
        user.waitForToast("房间密码错误");
        user.typeInDialog(R.id.et_content, PWD);
        user.clickInDialog(R.id.tv_ok);
        user.waitForText(ROOM);
        user.waitForText(NOTICE);
        user.waitForText("阿蝶");
        user.waitForText("2");
        roomMessage(owner, 5);

        chat(user, owner);
        seats(user, owner, server);
        gifts(user, owner, server);
        return owner;
    }

    /**
     * Room chat: a comment goes out over TCP (1701) and reaches the owner as 3902 type 3; one with
     * an emoji from the panel; blank text is refused; the owner's comment shows in the list.
     */
    static void chat(User user, Peer owner) throws Exception {
        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "大家好");
        user.click(R.id.v_send);
        assertEquals("大家好", roomMessage(owner, 3).get("content").getAsString());
        user.waitForText("大家好");

        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "晚上好");
        user.click(R.id.v_emoticon_switch);
        user.clickText(EmoticonPanel2.EMOJIS[0]);
        user.click(R.id.v_send);
        String sent = roomMessage(owner, 3).get("content").getAsString();
        assertTrue(sent, sent.contains("晚上好") && sent.contains(EmoticonPanel2.EMOJIS[0]));
        user.waitForText(sent);

        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "   ");
        user.click(R.id.v_send);
        user.waitForToast("不能发送空白消息");

        JsonObject comment = new JsonObject();
        comment.addProperty("cm_id", System.currentTimeMillis());
        comment.addProperty("src_uid", owner.uid);
        comment.addProperty("des_uid", owner.uid);
        comment.addProperty("content", "欢迎房客");
        owner.send(1701, comment);
        user.waitForText("欢迎房客");
    }

    /**
     * Seats: the user takes seat 2, moves to seat 5 and leaves it; a locked seat refuses them; made
     * a manager by the owner, the user unlocks it, locks a free one and takes a third user off
     * theirs.
     */
    static void seats(User user, Peer owner, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        user.click(R.id.iv_seat_head_2);
        user.waitUntil("seat 2 is the user's", () -> seatOf(owner, me) == 2);
        user.clickTextInDialog("好的");
        user.waitForText(NAME);
        user.click(R.id.iv_seat_head_5);
        user.waitUntil("seat 5 is the user's", () -> seatOf(owner, me) == 5);
        user.click(R.id.iv_seat_head_5);
        user.clickTextInDialog("下麦");
        user.waitForToast("已下麦");
        assertEquals(0, seatOf(owner, me));

        owner.call("live/anchor_action", "room_id", owner.uid, "seat", 0, "action", 5, "client_id", 3);
        roomMessage(owner, 1007);
        user.idle(500);
        user.click(R.id.iv_seat_head_3);
        user.waitForToast("麦位已锁");
        assertEquals(0, seatOf(owner, me));

        Peer guest = Peer.register(server, "13600136000", "小七");
        guest.call("live/enter_live", "room_id", owner.uid, "pwd", PWD);
        guest.call("live/user_action", "room_id", owner.uid, "action", 1, "client_id", 6);
        user.waitForText("小七");
        owner.call("live/anchor_action", "room_id", owner.uid, "seat", me, "action", 10, "client_id", 0);
        user.idle(1000);
        user.click(R.id.iv_seat_head_3);
        user.clickTextInDialog("取消锁麦");
        user.waitUntil("seat 3 unlocked", () -> !locked(owner, 3));
        user.click(R.id.iv_seat_head_4);
        user.clickTextInDialog("锁麦");
        user.waitUntil("seat 4 locked", () -> locked(owner, 4));
        user.click(R.id.iv_seat_head_6);
        user.clickTextInDialog("下麦");
        user.clickTextInDialog("确定");
        user.waitForToast("已请离");
        assertEquals(0, seatOf(owner, guest.uid));

        // 小七 sits down again and is kicked out of the room: she can no longer enter.
        guest.call("live/user_action", "room_id", owner.uid, "action", 1, "client_id", 6);
        user.waitForText("小七");
        user.click(R.id.iv_seat_head_6);
        user.clickTextInDialog("踢出房间");
        user.clickTextInDialog("确定");
        user.waitForToast("已踢出");
        try {
            guest.call("live/enter_live", "room_id", owner.uid, "pwd", PWD);
            throw new AssertionError("a kicked user entered");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("-1002"));
        }
    }

    /**
     * Gifts: with no gold, sending leads to recharge; with gold credited, a 棒棒糖 and then ten
     * roses go to the owner, who hears each (3902 type 1), and the gold and the room's rank follow
     * on the server.
     */
    static void gifts(User user, Peer owner, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        user.click(R.id.v_give);
        user.clickTextInDialog("玫瑰");
        user.clickInDialog(R.id.tv_give_commit);
        user.waitFor(ChargeActivity.class);
        user.back();
        user.waitFor(LiveRoomActivity.class);

        server.creditGold(me, 150);
        user.idle(1000);
        user.click(R.id.v_give);
        user.clickTextInDialog("棒棒糖");
        user.clickInDialog(R.id.tv_give_commit);
        JsonObject gift = roomMessage(owner, 1);
        assertEquals("棒棒糖", gift.getAsJsonObject("gift").get("name").getAsString());
        assertEquals(owner.uid, gift.get("des_uid").getAsLong());

        user.idle(1000);
        user.click(R.id.v_give);
        user.clickTextInDialog("玫瑰");
        user.clickInDialog(R.id.v_lian_click);
        user.clickTextInDialog("十全十美");
        user.clickInDialog(R.id.tv_give_commit);
        gift = roomMessage(owner, 1);
        assertEquals(10, gift.getAsJsonObject("gift").get("num").getAsInt());
        JsonObject rank = owner.call("live/rank_list", "room_id", owner.uid, "type", 0, "category", 0)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(me, rank.get("uid").getAsLong());
        assertEquals(20, rank.get("gold").getAsLong());
        user.idle(3000);
    }

    /** The next room message (3902) of the type the peer hears; earlier ones of other types are dropped. */
    static JsonObject roomMessage(Peer peer, int type) {
        while (true) {
            JsonObject data = peer.await(3902, 10000).getAsJsonObject("data");
            if (data.get("type").getAsInt() == type) {
                return data;
            }
        }
    }

    static int seatOf(Peer peer, long uid) {
        for (JsonElement e : peer.call("live/user_list", "room_id", peer.uid).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject().get("seat_order").getAsInt();
            }
        }
        return 0;
    }

    /** Whether the seat is locked, as the owner's next entry reads it. */
    static boolean locked(Peer peer, int seat) {
        return peer.call("live/enter_live", "room_id", peer.uid, "pwd", "").getAsJsonArray("seat_list")
                .get(seat - 1).getAsJsonObject().get("state").getAsInt() == 1;
    }

    static long roomId(Peer peer, String title) {
        JsonObject home = peer.call("home/live_list", "type", 0, "str", "");
        for (String part : new String[]{"recommend_list", "hot_list"}) {
            for (JsonElement e : home.getAsJsonArray(part)) {
                if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                    return e.getAsJsonObject().get("room_id").getAsLong();
                }
            }
        }
        throw new AssertionError("no room " + title);
    }

    /** The uid of the user of that name in the room, from the room's online list. */
    static long uidIn(Peer peer, long room, String name) {
        for (JsonElement e : peer.call("live/user_list", "room_id", room).getAsJsonArray("list")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("uid").getAsLong();
            }
        }
        throw new AssertionError(name + " is not in room " + room);
    }

    static int members(Peer peer, long room) {
        return peer.call("live/user_list", "room_id", room).getAsJsonArray("list").size();
    }
}
