package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;

/**
 * What a room's entry, its seats and the user card carry, as the room shows it: the operators'
 * medal, activity banners, billiards switch and gifts; the owner's and the seats' frames, points,
 * mics, billiards and being brought up; the card's gift button and headgear badge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomInfoTest {

    static final String ROOM = "月光小屋";
    static final String PROMPT = "你已被房主或管理员抱上麦，但\n未开启麦克风，如需说话，请打\n开麦克风";

    @Test
    public void roomInfo() throws Exception {
        AppHost host = new AppHost(new File("target/screens-room-info"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        SignInTest.register(user, server, RoomTest.PHONE, RoomTest.NAME);
        drive(host, user, server);
        host.finish();
    }

    /**
     * The drive, from the home list or a room (RoomTest.drive leaves the app in the user's own
     * room); the start runs it after RoomTest's (AppStart, -Dstart.user=room).
     */
    public static void drive(AppHost host, User user, BackendServer server) throws Exception {
        long me = server.uidOf(RoomTest.PHONE);
        // 阿月's room: the operators give it a medal, billiards and an activity banner with a jump
        // link. 小月 (兔耳朵) sits on seat 2 with 10 points from 小风 and her billiards open; 小风
        // (皇冠) on seat 3.
        Peer moon = Peer.register(server, "13100131000", "阿月");
        moon.call("live/enter_live", "room_id", moon.uid, "pwd", "");
        moon.call("live/modify_room_info", "room_id", moon.uid, "title", ROOM, "tag_id", 2, "pwd", "",
                "notify", 0, "mode", 0);
        server.setRoomMedal(moon.uid, server.picture("medal-moon.png", 0xF2B01E));
        server.setGameSwitch(moon.uid, true);
        server.addRoomBanner("moon-week", "月光周榜", "规则", "周榜规则");
        Peer yue = Peer.register(server, "13100131001", "小月");
        Peer feng = Peer.register(server, "13100131002", "小风");
        int seat = 2;
        for (Peer p : new Peer[]{yue, feng}) {
            wear(server, p, seat - 1);
            p.call("live/enter_live", "room_id", moon.uid, "pwd", "");
            p.call("live/user_action", "room_id", moon.uid, "action", 1, "client_id", seat++);
        }
        feng.call("live/live_give", "room_id", moon.uid, "gift_id", 2, "num", 1, "to_uid", yue.uid);
        yue.call("live/game_action", "room_id", moon.uid, "id", 6, "value", 1);

        if (user.top() instanceof LiveRoomActivity) {
            user.click(R.id.v_close);
        }
        user.waitFor(MainActivity.class);
        user.pull(R.id.rcv_home, 600);
        user.clickText(ROOM);
        LiveRoomActivity room = user.waitFor(LiveRoomActivity.class);
        user.waitForText(ROOM);
        // On entry: the banner, the medal (the owner wears no frame), the seats' frames, 小月's
        // points with the gold badge (小风 has none) and her billiards as zeros.
        user.waitForPictures(room.getWindow().getDecorView(), 2, R.id.iv_seat_invite2, R.id.iv_seat_invite3);
        assertTrue(shown(user, R.id.v_banner) && shown(user, R.id.iv_medal) && !shown(user, R.id.iv_anchor_invite));
        assertEquals("10", text(user, R.id.tv_seat_points_2));
        assertTrue(shown(user, R.id.v_gold2) && !shown(user, R.id.v_gold3));
        assertTrue(shown(user, R.id.v_dice_2) && !shown(user, R.id.v_dice_3));
        host.screen("room-info-entry");

        // Mics: 小风 turns his off and on; 小月 turns hers off (her billiards stay). 小月's gifts
        // give 小风 20 points and his badge.
        feng.call("live/user_action", "room_id", moon.uid, "action", 3);
        user.waitUntil("小风's mic off", () -> micOff(user, R.id.v_mic_state_3));
        feng.call("live/user_action", "room_id", moon.uid, "action", 4);
        user.waitUntil("小风's mic on", () -> !micOff(user, R.id.v_mic_state_3));
        yue.call("live/user_action", "room_id", moon.uid, "action", 3);
        yue.call("live/live_give", "room_id", moon.uid, "gift_id", 2, "num", 2, "to_uid", feng.uid);
        user.waitUntil("小月's mic off, 小风's points", () -> micOff(user, R.id.v_mic_state_2)
                && "20".equals(text(user, R.id.tv_seat_points_3)) && shown(user, R.id.v_gold3));
        assertTrue(shown(user, R.id.v_dice_2));
        user.idle(3000);
        host.screen("room-info-seats");

        // The banner opens its page, whose top-right 规则 opens the jump page.
        user.touch(R.id.v_banner);
        user.waitFor(WebActivity.class);
        user.waitForText("月光周榜");
        user.waitForText(R.id.tv_top_right, "规则");
        host.screen("room-info-banner");
        user.click(R.id.tv_top_right);
        user.waitForText("周榜规则");
        host.screen("room-info-banner-jump");
        user.back();
        user.waitForText("月光周榜");
        user.back();
        user.waitFor(LiveRoomActivity.class);

        // Billiards is in this room's game panel, refused off a seat. Brought up by the owner, the
        // user gets the prompt and its mic is off; moved to seat 4, it opens billiards there (held
        // by the server as the seat's game): a tap on 小月's dice shows nothing, one on its own shows
        // the digits. The user's own mic, off and on, is held by the server. Brought up again by 小月,
        // made a manager: the prompt again.
        user.click(R.id.v_game);
        user.clickTextInDialog("台球");
        user.waitForToast("请上麦后使用");
        user.clickTextInDialog("我知道了");
        moon.call("live/anchor_action", "room_id", moon.uid, "seat", me, "action", 12, "client_id", 0);
        pulledUp(host, user, moon, me, "owner");
        user.click(R.id.iv_seat_head_4);
        user.waitUntil("seat 4 is the user's", () -> RoomTest.seatOf(moon, me) == 4);
        user.idle(500);
        if (user.dialogShown()) {
            user.clickTextInDialog("好的");
        }
        user.click(R.id.v_game);
        user.clickTextInDialog("台球");
        user.waitUntil("the user's billiards held", () -> seatOn(moon, 4).get("game_id").getAsInt() == 6);
        JsonObject mine = seatOn(moon, 4);
        user.waitUntil("the user's dice", () -> shown(user, R.id.v_dice_4));
        host.screen("room-info-billiards");
        moon.connect();
        user.click(R.id.v_dice_2);
        user.idle(1000);
        assertEquals(6, seatOn(moon, 2).get("game_id").getAsInt());
        user.click(R.id.v_dice_4);
        JsonObject shown = RoomTest.roomMessage(moon, 6);
        assertEquals(0, shown.get("des_uid").getAsLong());
        assertEquals(mine.get("game_value").getAsInt(), shown.getAsJsonObject("game").get("result").getAsInt());
        assertEquals(0, seatOn(moon, 4).get("game_id").getAsInt());
        user.click(R.id.v_switch_volume);
        user.waitUntil("the user's mic off", () -> seatOn(moon, 4).get("mute").getAsBoolean() && micOff(user, R.id.v_mic_state_4));
        user.click(R.id.v_switch_volume);
        user.waitUntil("the user's mic on", () -> !seatOn(moon, 4).get("mute").getAsBoolean());
        moon.call("live/anchor_action", "room_id", moon.uid, "seat", yue.uid, "action", 10, "client_id", 0);
        yue.call("live/manager_action", "room_id", moon.uid, "id", me, "action", 12, "client_id", 0);
        pulledUp(host, user, moon, me, "manager");

        // The user cards: 小月, on a seat, can be given gifts and shows her headgear; 小风, off
        // his seat, only the headgear.
        feng.call("live/user_action", "room_id", moon.uid, "action", 2);
        user.click(R.id.v_all_persons);
        user.pull(R.id.rcv_online_user);
        for (String name : new String[]{"小月", "小风"}) {
            user.clickText(R.id.rcv_online_user, name);
            RoomTest.inFront(user, R.id.tv_give);
            user.waitUntil(name + "'s card", () -> User.frontDialog().findViewById(R.id.iv_user_invite).isShown());
            assertEquals(name.equals("小月"), User.frontDialog().findViewById(R.id.tv_give).isShown());
            host.screen("room-info-card-" + (name.equals("小月") ? "seated" : "off-seat"));
            user.clickTextInDialog("关闭");
        }
        user.click(R.id.v_close);

        // The gift panel takes the operators' new gifts while the room stays open.
        for (String gift : new String[]{"星星", "月亮"}) {
            server.addGift(gift, gift.length() * 5, gift.equals("星星") ? 0xFFEB3B : 0xB0BEC5);
            user.idle(1000);
            user.click(R.id.v_give);
            user.clickTextInDialog(gift);
            host.screen("room-info-gift-" + (gift.equals("星星") ? "star" : "moon"));
            user.backInDialog();
        }

        // 阿月 puts on 皇冠 and a second banner comes: on the next entry her frame shows, not the
        // medal, and the banners turn; the one without a jump link has no top-right link.
        wear(server, moon, 2);
        server.addRoomBanner("moon-gift", "新人礼包", null, null);
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        // 小风 on seat 1 opens billiards: his dice shows on that entry too.
        user.waitUntil("the user off seat 1", () -> RoomTest.seatOf(moon, me) == 0);
        feng.call("live/user_action", "room_id", moon.uid, "action", 1, "client_id", 1);
        feng.call("live/game_action", "room_id", moon.uid, "id", 6, "value", 1);
        user.clickText(ROOM);
        user.waitFor(LiveRoomActivity.class);
        user.waitUntil("小风's dice on seat 1", () -> shown(user, R.id.v_dice_1));
        user.waitUntil("the owner's frame", () -> shown(user, R.id.iv_anchor_invite) && !shown(user, R.id.iv_medal)
                && ((android.view.ViewGroup) user.top().findViewById(R.id.v_banner)).getChildAt(0) instanceof android.support.v4.view.ViewPager);
        host.screen("room-info-frame");
        while (true) {
            user.touch(R.id.v_banner);
            user.waitFor(WebActivity.class);
            if (!"新人礼包".equals(text(user, R.id.tv_title))) {
                user.back();
                user.waitFor(LiveRoomActivity.class);
                user.idle(3500);
                continue;
            }
            user.waitForText("新人礼包");
            assertTrue(!shown(user, R.id.tv_top_right));
            host.screen("room-info-banner-plain");
            user.back();
            user.waitFor(LiveRoomActivity.class);
            break;
        }
    }

    /** The prompt of one brought up to seat 1, closed; the server holds its mic off. */
    static void pulledUp(AppHost host, User user, Peer owner, long me, String by) {
        user.waitForText(PROMPT);
        host.screen("room-info-pulled-up-" + by);
        user.clickTextInDialog("确定");
        assertEquals(1, RoomTest.seatOf(owner, me));
        assertTrue(seatOn(owner, 1).get("mute").getAsBoolean());
    }

    /** Buys the headgear of the id with gold the operators credit and puts it on. */
    static void wear(BackendServer server, Peer peer, int id) {
        server.creditGold(peer.uid, 500);
        peer.call("user/buy_mall", "type", 1, "id", id);
        peer.call("user/use_ornaments", "suid", id, "effect_id", 1);
    }

    /** Seat no as the owner's entry gives it. */
    static JsonObject seatOn(Peer owner, int no) {
        return owner.call("live/enter_live", "room_id", owner.uid, "pwd", "").getAsJsonArray("seat_list")
                .get(no - 1).getAsJsonObject();
    }

    static boolean shown(User user, int id) {
        View v = user.top().findViewById(id);
        return v != null && v.isShown();
    }

    static String text(User user, int id) {
        return ((TextView) user.top().findViewById(id)).getText().toString();
    }

    /** Whether the seat's mic state shows the mic off (a background). */
    static boolean micOff(User user, int id) {
        return user.top().findViewById(id).getBackground() != null;
    }
}
