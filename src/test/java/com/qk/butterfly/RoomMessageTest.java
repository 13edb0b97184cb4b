package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.ChatMessage2;

/**
 * The room messages the server pushes when their event happens, as the room screen shows them:
 * the sponsor (patron_name, 1005), a ranked giver's entry (9), the follow prompt (2005), the wealth
 * level a gift raises (2004), the message entry on a square post (2012), one gift to two seats in
 * one frame (data_list), and in a host room the seat-8 rule of quiz step 2 (1007) and each
 * question's answers (2007). 阿月, 阿金, 阿银 and 小月 are played over the server's protocol.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomMessageTest {

    static final String ROOM = "月色小屋";
    static final String HOST_ROOM = "金色主持厅";

    @Test
    public void roomMessages() throws Exception {
        AppHost host = new AppHost(new File("target/screens-room-messages"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        SignInTest.register(user, server, RoomTest.PHONE, RoomTest.NAME);
        drive(host, user, server);
        host.finish();
    }

    /** The drive; the start runs it after the room drive (AppStart, -Dstart.user=room). */
    public static void drive(AppHost host, User user, BackendServer server) throws Exception {
        long me = server.uidOf(RoomTest.PHONE);
        Peer yue = Peer.register(server, "14700147001", "阿月", "gender", 2);
        Peer jin = Peer.register(server, "14700147002", "阿金");
        Peer yin = Peer.register(server, "14700147003", "阿银");
        Peer xiao = Peer.register(server, "14700147004", "小月", "gender", 2);
        yue.call("live/enter_live", "room_id", yue.uid, "pwd", "");
        yue.call("live/modify_room_info", "room_id", yue.uid, "title", ROOM, "tag_id", 6, "pwd", "", "notify", 0, "mode", 0);
        yue.connect();
        // 阿金 and 阿银 give the most on the wealth board (all time): first and second.
        for (Object[] giver : new Object[][]{{jin, 9}, {yin, 6}}) {
            Peer p = (Peer) giver[0];
            server.creditGold(p.uid, 100 * (Integer) giver[1]);
            p.call("live/enter_live", "room_id", yue.uid, "pwd", "");
            p.call("live/live_give", "room_id", yue.uid, "gift_id", 3, "num", giver[1], "to_uid", yue.uid);
        }
        // The room leads the home list by its count.
        for (String[] filler : new String[][]{{"14700147005", "小花"}, {"14700147006", "小草"}, {"14700147007", "小树"}}) {
            Peer.register(server, filler[0], filler[1]).call("live/enter_live", "room_id", yue.uid, "pwd", "");
        }
        xiao.call("live/enter_live", "room_id", yue.uid, "pwd", "");
        server.setRoomPatron(yue.uid, jin.uid);
        enter(user, ROOM);
        LiveRoomActivity room = user.waitFor(LiveRoomActivity.class);

        // The sponsor on entry: the share's title carries 【冠名: 阿金】.
        user.click(R.id.iv_live_share);
        user.waitUntil("the share dialog", () -> User.frontDialog() != null && User.frontDialog().findViewById(R.id.v_qq_friend) != null);
        assertEquals("【冠名: 阿金】" + ROOM, ReflectionHelpers.getField(
                shadowOf((View) User.frontDialog().findViewById(R.id.v_qq_friend)).getOnClickListener(), "val$shareDesc"));
        user.clickInDialog(R.id.v_cancel);
        // The operators name another sponsor, clear it (nothing shows) and name 阿金 again (1005).
        for (Object[] patron : new Object[][]{{yin.uid, "阿银"}, {0L, ""}, {jin.uid, "阿金"}}) {
            server.setRoomPatron(yue.uid, (Long) patron[0]);
            if (patron[1].equals("")) {
                user.idle(2000);
                assertEquals(null, patronShown());
            } else {
                user.waitUntil("感谢 " + patron[1] + " 的赞助", () -> ("感谢 " + patron[1] + " 的赞助").equals(patronShown()));
                host.screen("patron-" + patron[1]);
                user.waitUntil("the thanks end", () -> patronShown() == null);
            }
            assertEquals(patron[1], LiveRoomActivity.liveModeView.roomInfo.sponsorName);
        }

        // The wealth board's first and second enter: the rank effect plays 3 and 2 times (type 9);
        // 小花, on no place, brings none.
        for (Object[] entry : new Object[][]{{jin, 3}, {yin, 2}}) {
            Peer p = (Peer) entry[0];
            p.call("live/exit_live", "room_id", yue.uid);
            p.call("live/enter_live", "room_id", yue.uid, "pwd", "");
            user.waitUntil("the rank effect ×" + entry[1], () -> room.findViewById(R.id.iv_live_active_buff) != null
                    && room.findViewById(R.id.iv_live_active_buff).isShown()
                    && entry[1].equals(ReflectionHelpers.getField(room.findViewById(R.id.iv_live_active_buff), "loops")));
            host.screen("rank-entry-" + entry[1]);
        }
        Peer flower = Peer.login(server, "14700147005");
        flower.call("live/exit_live", "room_id", yue.uid);
        flower.call("live/enter_live", "room_id", yue.uid, "pwd", "");
        user.idle(2000);
        assertEquals(2, (int) ReflectionHelpers.getField(room.findViewById(R.id.iv_live_active_buff), "loops"));

        // The first heartbeat of the stay brings the follow prompt (2005); its 关注 follows 阿月.
        follow(host, user, yue, "follow-prompt");

        // Gifts raise the user's wealth level (2004): the next own chat line shows the new badge.
        server.creditGold(me, 300);
        for (int gift = 1; gift <= 2; gift++) {
            user.click(R.id.v_give);
            user.clickTextInDialog("跑车");
            user.clickInDialog(R.id.tv_give_commit);
            int level = server.answer(me, "user/my_info").get("wealth_level").getAsInt();
            user.waitUntil("wealth Lv." + level, () -> LiveRoomActivity.liveModeView.roomInfo.wealthLevel == level);
            user.click(R.id.v_chat_click);
            user.type(R.id.et_chat, "升级" + gift);
            user.click(R.id.v_send);
            user.waitUntil("the badge of Lv." + level, () -> badge(user, "升级") == room.getResources()
                    .getIdentifier("ic_wealth_level_" + level, "drawable", room.getPackageName()));
            host.screen("wealth-" + level);
        }
        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, " ");
        user.click(R.id.v_send);
        user.waitForToast("不能发送空白消息");

        // A square post by another shows the message entry (2012); opened and closed it hides again.
        View entry = room.findViewById(R.id.v_live_message);
        // Messages that the drives before left unread keep it shown: the user reads them first.
        while (entry.getVisibility() == View.VISIBLE) {
            user.click(R.id.v_message);
            user.waitUntil("the conversations", () -> User.frontDialog() != null && User.frontDialog().findViewById(R.id.rcv_message) != null);
            user.idle(1000);
            View row = unread(User.frontDialog());
            if (row != null) {
                user.tap(row);
                user.idle(1000);
                user.backInDialog();
            }
            user.backInDialog();
        }
        for (Peer poster : new Peer[]{xiao, yin}) {
            poster.call("live/submit_square", "topic", poster.name + "来唱歌");
            user.waitUntil("the message entry", () -> entry.getVisibility() == View.VISIBLE);
            host.screen("message-entry-" + poster.name);
            user.click(R.id.v_message);
            user.waitUntil("the messages", () -> User.frontDialog() != null);
            user.backInDialog();
            user.waitUntil("the entry hides", () -> entry.getVisibility() == View.GONE);
        }

        // 小月's gift to 阿金 (seat 1) and 阿银 (seat 2) comes in one frame (data_list): the second
        // badge waits hidden while the first flies.
        jin.call("live/user_action", "room_id", yue.uid, "action", 1, "client_id", 1);
        yin.call("live/user_action", "room_id", yue.uid, "action", 1, "client_id", 2);
        user.waitForText(R.id.tv_seat_name_2, "阿银");
        // Each badge as it is put up: shown or hidden, and how long its flight to the centre takes.
        java.util.List<String> badges = new java.util.ArrayList<>();
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        ((ViewGroup) room.findViewById(R.id.v_small_gift_effect)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                main.postAtFrontOfQueue(() -> badges.add(child.getVisibility() + "/" + child.getAnimation().getDuration()));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        server.creditGold(xiao.uid, 20);
        xiao.call("live/live_give", "room_id", yue.uid, "gift_id", 2, "num", 1, "to_uids", jin.uid + "," + yin.uid);
        user.waitUntil("two badges", () -> badges.size() == 2);
        assertEquals("[" + View.VISIBLE + "/1100, " + View.GONE + "/950]", badges.toString());
        host.screen("gift-two-seats");

        hostRoom(host, user, server, jin, yin, xiao);
    }

    /**
     * 阿金's host room: the second follow prompt; during quiz step 2 an update of seat 8 is not
     * shown (1007), from step 3 on it is; at each question's end the seats' answers show as
     * badges (2007), the user's own answer off a seat not among them.
     */
    static void hostRoom(AppHost host, User user, BackendServer server, Peer jin, Peer yin, Peer xiao) throws Exception {
        jin.call("live/enter_live", "room_id", jin.uid, "pwd", "");
        jin.call("live/modify_room_info", "room_id", jin.uid, "title", HOST_ROOM, "tag_id", 6, "pwd", "", "notify", 0, "mode", 0);
        server.makeHostRoom(jin.uid);
        jin.connect();
        for (String phone : new String[]{"14700147005", "14700147006", "14700147007"}) {
            Peer.login(server, phone).call("live/enter_live", "room_id", jin.uid, "pwd", "");
        }
        yin.call("live/enter_live", "room_id", jin.uid, "pwd", "");
        xiao.call("live/enter_live", "room_id", jin.uid, "pwd", "");
        server.setRoomPusher(jin.uid, jin.uid);
        enter(user, HOST_ROOM);
        LiveRoomActivity room = user.waitFor(LiveRoomActivity.class);
        follow(host, user, jin, "follow-prompt-host");

        // The operators hand the room's stream to the user, who publishes it 2 s later, and back
        // to 阿金, when the user stops (1010).
        io.agora.rtc.RtcEngine engine = ReflectionHelpers.getStaticField(unnamed.LiveAudioManager.class, "rtcEngine");
        String stream = server.baseUrl().replace("http", "rtmp") + "live/" + jin.uid;
        server.setRoomPusher(jin.uid, server.uidOf(RoomTest.PHONE));
        user.waitUntil("the user publishes the stream", () -> engine.publishing.contains(stream));
        server.setRoomPusher(jin.uid, jin.uid);
        user.waitUntil("the user stops publishing", () -> engine.publishing.isEmpty());

        jin.call("live/blind_oper", "room_id", jin.uid, "flag", 1, "action", 1);
        jin.call("live/blind_oper", "room_id", jin.uid, "flag", 2, "action", 1);
        user.waitUntil("the seating area", () -> room.findViewById(R.id.v_seat_start).getVisibility() == View.VISIBLE);
        xiao.call("live/user_action", "room_id", jin.uid, "action", 1, "client_id", 8);
        yin.call("live/user_action", "room_id", jin.uid, "action", 1, "client_id", 1);
        user.waitForText(R.id.tv_seat_name_1, "阿银");
        user.idle(1000);
        assertTrue(!((TextView) room.findViewById(R.id.tv_seat_name_8)).getText().toString().contains("小月"));
        host.screen("quiz-seat-8-held");

        String[][] questions = {{"看电影", "1", "3"}, {"夏天", "2", "4"}};
        jin.call("live/blind_oper", "room_id", jin.uid, "flag", 3, "action", 1);
        for (int q = 0; q < questions.length; q++) {
            int at = q;
            user.clickTextInDialog(questions[q][0]);
            if (q == 0) {
                xiao.call("live/user_action", "room_id", jin.uid, "action", 2);
                xiao.call("live/user_action", "room_id", jin.uid, "action", 1, "client_id", 8);
                user.waitForText(R.id.tv_seat_name_8, "小月");
            }
            yin.call("live/answer_subject", "room_id", jin.uid, "answer", Integer.parseInt(questions[q][1]), "question_id", q + 1);
            xiao.call("live/answer_subject", "room_id", jin.uid, "answer", Integer.parseInt(questions[q][2]), "question_id", q + 1);
            jin.call("live/blind_oper", "room_id", jin.uid, "flag", 4, "action", 1);
            String[] letters = {"", "a", "b", "c", "d"};
            user.waitUntil("the answers of question " + (q + 1), () ->
                    answerBadge(room, 1) == drawable(room, "ic_ask_" + letters[Integer.parseInt(questions[at][1])])
                            && answerBadge(room, 8) == drawable(room, "ic_ask_" + letters[Integer.parseInt(questions[at][2])])
                            && answerBadge(room, 2) == 0);
            host.screen("quiz-answers-" + (q + 1));
            user.waitUntil("the badges go after 5 s", () -> !room.findViewById(R.id.iv_ask1).isShown());
        }
        user.clickTextInDialog("睡懒觉");
    }

    /** From wherever the last drive left the app to the home list, pulled, and into the room of the title. */
    static void enter(User user, String title) {
        for (int i = 0; i < 5 && !(user.top() instanceof MainActivity); i++) {
            if (user.top() instanceof LiveRoomActivity) {
                user.click(R.id.v_close);
            } else {
                user.back();
            }
            user.idle(500);
        }
        user.waitFor(MainActivity.class);
        user.clickText("首页");
        user.pull(R.id.rcv_home, 600);
        user.clickText(title);
        user.waitFor(LiveRoomActivity.class);
        user.waitForText(title);
    }

    /**
     * Waits for the follow prompt in the chat (2005), taps its 关注: the user follows the owner on
     * the server and the prompt leaves the chat.
     */
    static void follow(AppHost host, User user, Peer owner, String screen) {
        ListView list = user.top().findViewById(R.id.lv_list);
        // Later lines may have pushed it up: the user scrolls back to it.
        user.waitUntil("the follow prompt", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((ChatMessage2) list.getItemAtPosition(i)).type == 2005 && prompt(list) == null) {
                    list.setSelection(i);
                }
            }
            return prompt(list) != null;
        });
        host.screen(screen);
        user.tap(prompt(list).findViewById(R.id.tv_follow));
        user.waitUntil("the user follows " + owner.name, () -> RoomTest.follows(owner, RoomTest.NAME));
        user.waitUntil("the prompt leaves", () -> prompt(list) == null);
    }

    /** The chat row that shows the follow prompt, or null. */
    static View prompt(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            int at = list.getFirstVisiblePosition() + i;
            if (at < list.getCount() && ((ChatMessage2) list.getItemAtPosition(at)).type == 2005) {
                return list.getChildAt(i).findViewById(R.id.v_follow).isShown() ? list.getChildAt(i) : null;
            }
        }
        return null;
    }

    /** The row of an unread conversation in the messages dialog, or null. */
    static View unread(Dialog messages) {
        ViewGroup rows = messages == null ? null : messages.findViewById(R.id.rcv_message);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View num = rows.getChildAt(i).findViewById(R.id.tv_num);
            if (num != null && num.isShown()) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The drawable id of the wealth badge on the last chat row that shows the text. */
    static int badge(User user, String text) {
        ListView list = user.top().findViewById(R.id.lv_list);
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = row.findViewById(R.id.tv_content);
            ImageView wealth = row.findViewById(R.id.v_wealth_level);
            if (content != null && content.getText().toString().contains(text) && wealth.isShown() && wealth.getDrawable() != null) {
                found = shadowOf(wealth.getDrawable()).getCreatedFromResId();
            }
        }
        return found;
    }

    /** The thanks of the sponsor's effect in front (1005), or null. */
    static String patronShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_patron) != null) {
                return ((TextView) d.findViewById(R.id.tv_patron)).getText().toString();
            }
        }
        return null;
    }

    /** The letter badge shown on the seat's answer (its background's drawable id), 0 none. */
    static int answerBadge(LiveRoomActivity room, int seat) {
        View ask = room.findViewById(room.getResources().getIdentifier("iv_ask" + seat, "id", room.getPackageName()));
        return ask.isShown() && ask.getBackground() != null ? shadowOf(ask.getBackground()).getCreatedFromResId() : 0;
    }

    static int drawable(LiveRoomActivity room, String name) {
        return room.getResources().getIdentifier(name, "drawable", room.getPackageName());
    }
}
