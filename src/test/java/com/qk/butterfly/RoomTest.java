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
import com.qk.butterfly.module.live.room.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;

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
        owner.await(3902, 10000);
        return owner;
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
