package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.live.LiveEditRoomNoticeActivity;
import com.qk.butterfly.module.live.LiveKickRoomActivity;
import com.qk.butterfly.module.live.LiveRoomManageActivity;
import com.qk.butterfly.module.live.LiveRoomSettingActivity;
import com.qk.butterfly.module.live.LiveRoomTopicActivity;
import com.qk.butterfly.module.live.LiveTakeFansActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.music.LocalMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;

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
        drive(host, user, server);
        long me = server.uidOf(PHONE);
        user.waitUntil("a heartbeat in the user's own room", () -> server.heartbeatSeen(me, me));
        host.finish();
    }

    /**
     * The online page and the rank pages refresh by a pull from the list's top: it reaches the
     * listener while the header row is closed, and not once the list is scrolled down.
     */
    @Test
    public void pullRefreshesOnlyFromTheTop() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        list.setPullRefreshEnabled(true);
        int[] refreshes = {0};
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
                list.refreshComplete();
            }

            @Override
            public void onLoadMore() {
            }
        });
        list.setAdapter(new android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                android.widget.TextView row = new android.widget.TextView(activity);
                row.setHeight(100);
                return new android.support.v7.widget.RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
                ((android.widget.TextView) holder.itemView).setText("用户" + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        activity.setContentView(list);
        layOut(list);
        pullDown(list);
        assertEquals(1, refreshes[0]);
        list.scrollBy(0, 1000);
        layOut(list);
        pullDown(list);
        assertEquals(1, refreshes[0]);
    }

    private static void layOut(android.view.View v) {
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 480);
    }

    private static void pullDown(android.view.View list) {
        for (int y = 10, action = android.view.MotionEvent.ACTION_DOWN; y <= 460; y += 50) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, y, action, 100, y, 0));
            action = y < 410 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
        }
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=room). */
    public static Peer drive(AppHost host, User user, BackendServer server) throws Exception {
        // The device's songs, two long ones and a short clip, for the music picker.
        host.addMusic("qingtian.mp3", "晴天", "周杰伦", 269000);
        host.addMusic("daoxiang.mp3", "稻香", "周杰伦", 223000);
        host.addMusic("ring.mp3", "铃声", "手机", 30000);
        Peer owner = Peer.register(server, "13700137000", "阿蝶");
        owner.call("live/will_enter_live", "room_id", owner.uid);
        owner.call("live/enter_live", "room_id", owner.uid, "pwd", "");
        owner.call("live/modify_room_info", "room_id", owner.uid, "title", ROOM, "tag_id", 2, "pwd", PWD,
                "notify", 0, "mode", 0);
        owner.call("live/modify_notice", "room_id", owner.uid, "notice", NOTICE);
        owner.connect();
        // 阿主's room, which the operators make a host room (主持房).
        Peer lead = Peer.register(server, "13400134000", "阿主");
        lead.call("live/enter_live", "room_id", lead.uid, "pwd", "");
        lead.call("live/modify_room_info", "room_id", lead.uid, "title", "主持交友厅", "tag_id", 3, "pwd", "",
                "notify", 0, "mode", 0);
        server.makeHostRoom(lead.uid);

        SignInTest.register(user, server, PHONE, NAME);

        // An open room: its title, owner and count; closing it leaves the room on the server.
        long open = roomId(owner, "一起聊聊天");
        user.clickText("一起聊聊天");
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("一起聊聊天");
        user.waitForText("阿声");
        user.waitForText("2");
        assertEquals(2, members(owner, open));
        assertFalse(inChat(user, "活动通知"));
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
        Peer nine = online(host, user, owner, server);
        rank(host, user);
        games(host, user, owner, server);
        boxes(host, user, owner, server);
        music(host, user);
        onEntry(host, user, owner, server);
        giftEffects(host, user, owner, nine, server);
        settings(host, user, owner, nine);
        bear(host, user, owner, server);
        hostRoom(host, user, lead, nine, server.uidOf(PHONE));
        bearAgain(host, user, owner, server);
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
        user.waitForTextInRow("欢迎房客", "房主");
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
        // The day's new richest giver: the room plays the effect (1006).
        user.waitUntil("the rich effect", () -> user.top().findViewById(R.id.iv_rich_effect) != null
                && user.top().findViewById(R.id.iv_rich_effect).isShown());
        user.screen("rich");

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

    /**
     * Online users: the page counts the room's users as the server tells them; a pull lists one
     * who came in since; a row opens the user card, where the user follows 阿蝶, @s 小九 in the
     * room's chat and reports her.
     */
    static Peer online(AppHost host, User user, Peer owner, BackendServer server) throws Exception {
        user.click(R.id.v_all_persons);
        user.pull(R.id.rcv_online_user);
        user.waitForText("在线 ( 2 ) ");
        Peer nine = Peer.register(server, "13500135000", "小九");
        nine.call("live/enter_live", "room_id", owner.uid, "pwd", PWD);
        user.waitForText("在线 ( 3 ) ");
        user.pull(R.id.rcv_online_user);
        user.waitForText("小九");
        host.screen("online");
        user.clickText(R.id.rcv_online_user, "阿蝶");
        inFront(user, R.id.tv_follow);
        host.screen("user-card");
        user.clickTextInDialog("关注TA");
        user.waitUntil("房客 follows 阿蝶", () -> follows(owner, NAME));
        user.clickTextInDialog("关闭");

        user.clickText(R.id.rcv_online_user, "小九");
        user.clickTextInDialog("@TA");
        user.waitForText("@小九 ");
        user.type(R.id.et_chat, "@小九 你好");
        user.click(R.id.v_send);
        assertEquals("@小九 你好", roomMessage(owner, 3).get("content").getAsString());
        user.click(R.id.v_all_persons);
        user.clickText(R.id.rcv_online_user, "小九");
        user.clickTextInDialog("举报");
        user.clickTextInDialog(unnamed.TypeLabels.reportCategories[0]);
        user.waitForToast("举报成功，我们会尽快处理");
        user.click(R.id.v_close);
        return nine;
    }

    /** Waits until the dialog in front holds the view. */
    static void inFront(User user, int id) {
        user.waitUntil("a dialog with " + id, () -> User.frontDialog() != null && User.frontDialog().findViewById(id) != null);
    }

    static boolean follows(Peer owner, String fan) {
        for (JsonElement e : owner.call("user/fans_list", "uid", owner.uid, "page", 0).getAsJsonArray("list")) {
            if (e.toString().contains(fan)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The room rank: 排行 opens it and a pull loads it; the givers (today, all time) and the
     * receivers, as the server sums the gifts.
     */
    static void rank(AppHost host, User user) {
        user.click(R.id.v_rank);
        for (String[] tab : new String[][]{{"日榜", "财富值: 20"}, {"总榜", "财富值: 20"}, {"魅力榜", "魅力值: 20"}}) {
            user.clickText(tab[0]);
            user.idle(1000);
            user.pull(R.id.xrecyclerview);
            user.waitForText(tab[1]);
            host.screen("rank-" + tab[0]);
        }
        user.click(R.id.v_close);
    }

    /**
     * Off a seat, the game panel and the music are refused and the quiz's answers are not taken;
     * on seat 2 the user plays dice and a coin toss, whose results the server draws and the room
     * hears (3902 type 6), and answers two questions the owner asks (2006), which the room hears
     * as 2011.
     */
    static void games(AppHost host, User user, Peer owner, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        user.click(R.id.v_game);
        user.clickTextInDialog("骰子");
        user.waitForToast("请上麦后使用");
        user.click(R.id.v_music_list);
        user.waitForToast("请先上麦再设置背景音乐");
        owner.call("live/blind_oper", "room_id", owner.uid, "flag", 1, "action", 1);
        owner.call("live/blind_oper", "room_id", owner.uid, "flag", 2, "action", 1);
        owner.call("live/blind_oper", "room_id", owner.uid, "flag", 3, "action", 1);
        user.waitUntil("the question", () -> User.frontDialog() instanceof unnamed.QuizDialog);
        host.screen("quiz");
        user.clickTextInDialog("吃火锅");
        user.waitUntil("the question closes", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof unnamed.QuizDialog && d.isShowing()));
        assertEquals(0, answers(owner));

        user.click(R.id.iv_seat_head_2);
        user.waitUntil("seat 2 is the user's", () -> seatOf(owner, me) == 2);
        user.click(R.id.v_game);
        inFront(user, R.id.vp_change);
        host.screen("games");
        user.clickTextInDialog("骰子");
        JsonObject game = roomMessage(owner, 6).getAsJsonObject("game");
        assertEquals(1, game.get("id").getAsInt());
        assertTrue(game.toString(), game.get("result").getAsInt() >= 1 && game.get("result").getAsInt() <= 6);
        assertEquals(2, game.get("order").getAsInt());
        user.click(R.id.v_game);
        user.clickTextInDialog("掷硬币");
        user.waitForToast("请稍后再发哦~");
        user.idle(5000);
        user.click(R.id.v_game);
        user.clickTextInDialog("掷硬币");
        game = roomMessage(owner, 6).getAsJsonObject("game");
        assertEquals(3, game.get("id").getAsInt());
        assertTrue(game.toString(), game.get("result").getAsInt() >= 1 && game.get("result").getAsInt() <= 2);

        owner.call("live/blind_oper", "room_id", owner.uid, "flag", 4, "action", 1);
        // Another player's answer (2011) shows in the open question to players of her gender.
        Peer may = Peer.register(server, "13300133000", "小美", "gender", 2);
        may.call("live/enter_live", "room_id", owner.uid, "pwd", PWD);
        may.call("live/answer_subject", "room_id", owner.uid, "subject_id", 2, "question_id", 2, "answer", 3);
        assertEquals(3, roomMessage(owner, 2011).get("answer").getAsInt());
        user.waitUntil("秋天 answered by 小美", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof unnamed.QuizDialog && d.isShowing() && !d.findViewById(R.id.v_answer_t3).isEnabled()));
        host.screen("quiz-answers");
        user.clickTextInDialog("夏天");
        assertEquals(2, roomMessage(owner, 2011).get("answer").getAsInt());
        owner.call("live/blind_oper", "room_id", owner.uid, "flag", 4, "action", 1);
        user.clickTextInDialog("追剧");
        assertEquals(4, roomMessage(owner, 2011).get("answer").getAsInt());
    }

    /** The answers the owner has heard (3902 type 2011) in the last second. */
    static int answers(Peer owner) {
        int n = 0;
        try {
            while (true) {
                n += owner.await(3902, 1000).getAsJsonObject("data").get("type").getAsInt() == 2011 ? 1 : 0;
            }
        } catch (AssertionError none) {
            return n;
        }
    }

    /**
     * Boxes: one 铜宝箱 and then ten, each paid in gold and drawn by the server from the box's
     * gifts into the user's prizes; then a 金宝箱 costs more than is left and leads to recharge.
     */
    static void boxes(AppHost host, User user, Peer owner, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        user.click(R.id.v_box);
        inFront(user, R.id.vp_change);
        host.screen("boxes");
        user.clickTextInDialog("铜宝箱");
        user.waitUntil("one prize", () -> server.prizes(me) == 1);
        inFront(user, R.id.v_prompt_10);
        host.screen("box-prize");
        user.clickInDialog(R.id.v_prompt_10);
        user.waitUntil("eleven prizes", () -> server.prizes(me) == 11);
        assertEquals(30, server.gold(me));
        user.clickInDialog(R.id.v_box_other);
        user.clickTextInDialog("金宝箱");
        user.waitFor(ChargeActivity.class);
        user.back();
        user.waitFor(LiveRoomActivity.class);
        assertEquals(30, server.gold(me));
    }

    /**
     * Music: the playlist is empty, so the user adds songs from the device's media store (adding
     * none is refused; a short clip is not listed), and the playlist opens again with them; play,
     * pause, resume and next reach the voice engine through LiveAudioManager; a song whose file
     * is gone leaves the playlist.
     */
    static void music(AppHost host, User user) throws Exception {
        user.click(R.id.v_music_list);
        user.clickInDialog(R.id.iv_no_to_add_music);
        user.waitFor(LocalMusicActivity.class);
        user.waitForText("晴天");
        user.click(R.id.tv_add_music);
        user.waitForToast("请选择音乐");
        user.clickText("晴天");
        user.clickText("稻香");
        user.click(R.id.tv_add_music);
        user.waitFor(LiveRoomActivity.class);
        assertEquals(2, unnamed.LocalDbHelper.getMusicList().size());
        user.clickInDialog(R.id.iv_m_play);
        host.screen("music");
        io.agora.rtc.RtcEngine engine = org.robolectric.util.ReflectionHelpers.getStaticField(
                unnamed.LiveAudioManager.class, "rtcEngine");
        assertTrue(engine.mixingFile, engine.mixingFile.endsWith("qingtian.mp3") && !engine.mixingPaused);
        user.clickInDialog(R.id.iv_m_play);
        assertTrue(engine.mixingPaused);
        user.clickInDialog(R.id.iv_m_play);
        assertFalse(engine.mixingPaused);
        user.clickInDialog(R.id.iv_music_next);
        assertTrue(engine.mixingFile, engine.mixingFile.endsWith("daoxiang.mp3") && !engine.mixingPaused);
        user.backInDialog();
        // Another app deletes 稻香's file while it plays: the playlist opens with 晴天 alone, 稻香
        // stops, and play starts 晴天.
        assertTrue(new File(engine.mixingFile).delete());
        user.click(R.id.v_music_list);
        user.waitUntil("the playlist", () -> User.frontDialog() != null);
        assertEquals(1, unnamed.LocalDbHelper.getMusicList().size());
        assertEquals("", engine.mixingFile);
        user.clickInDialog(R.id.iv_m_play);
        assertTrue(engine.mixingFile, engine.mixingFile.endsWith("qingtian.mp3") && !engine.mixingPaused);
        user.backInDialog();
    }

    /**
     * Room settings in the user's own room (opened from the home list's live button): 阿蝶 and
     * 小九 sit down; the user makes 阿蝶 a manager and kicks 小九 from their seats; the settings
     * refuse an empty title, then keep a title, the tag 游戏, a password and a notice; the manager
     * list and the kick list undo each; fans are told once, and not again within the cooldown.
     * The next entry shows the title and the notice; there the 4麦 mode is saved, and the entry
     * after shows its topic bar, where an empty topic is refused and a topic with a tag is kept
     * and shown again on the last entry.
     */
    static void settings(AppHost host, User user, Peer owner, Peer nine) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.click(R.id.iv_live);
        LiveRoomActivity own = user.waitFor(LiveRoomActivity.class);
        user.waitForText(NAME + "的房间");
        // No gifts, background or billiards here.
        user.waitForText(R.id.tv_live_user_point, "人气: 0");
        assertEquals(null, ((com.facebook.drawee.view.SimpleDraweeView) own.findViewById(R.id.v_room_bg)).getController());
        assertFalse(own.findViewById(R.id.v_my_dice).getVisibility() == android.view.View.VISIBLE);
        owner.call("live/enter_live", "room_id", me, "pwd", "");
        owner.call("live/user_action", "room_id", me, "action", 1, "client_id", 2);
        nine.call("live/enter_live", "room_id", me, "pwd", "");
        nine.call("live/user_action", "room_id", me, "action", 1, "client_id", 3);
        user.waitForText("小九");
        user.click(R.id.iv_seat_head_2);
        user.clickTextInDialog("设置管理员");
        user.clickTextInDialog("确定");
        user.waitUntil("阿蝶 manages the room", () -> manages(owner, me, ""));
        user.click(R.id.iv_seat_head_3);
        user.clickTextInDialog("踢出房间");
        user.clickTextInDialog("确定");
        user.waitForToast("已踢出");

        user.click(R.id.v_st_more);
        user.waitFor(LiveRoomSettingActivity.class);
        user.waitForText(NAME + "的房间");
        user.click(R.id.iv_title_clear);
        user.clickText("保存");
        user.waitForToast("标题不能为空");
        user.type(R.id.et_room_title, "房客的小窝");
        user.clickText(R.id.rcv_room_tag, "游戏");
        user.type(R.id.et_room_pwd, "1234");
        user.click(R.id.v_room_notice);
        user.waitFor(LiveEditRoomNoticeActivity.class);
        user.type(R.id.et_room_notice, "今晚九点开唱");
        user.click(R.id.tv_commit);
        user.waitForToast("编辑成功");
        user.waitFor(LiveRoomSettingActivity.class);

        user.click(R.id.v_room_manage);
        user.waitFor(LiveRoomManageActivity.class);
        user.longClickText("阿蝶");
        user.clickTextInDialog("确认");
        user.waitUntil("阿蝶 is no manager", () -> !manages(owner, me, ""));
        user.back();
        user.click(R.id.v_out_room_manage);
        user.waitFor(LiveKickRoomActivity.class);
        user.longClickText("小九");
        user.clickTextInDialog("确认");
        user.waitUntil("小九 may enter again", () -> {
            try {
                nine.call("live/enter_live", "room_id", me, "pwd", "");
                return true;
            } catch (IllegalStateException kicked) {
                return false;
            }
        });
        user.back();
        nine.call("user/relation", "to_uid", me, "type", 3);
        nine.connect();
        user.click(R.id.v_room_take);
        user.waitFor(LiveTakeFansActivity.class);
        user.click(R.id.tv_commit);
        user.waitForText("已为你通知粉丝来收听，请耐心等候哦~");
        JsonObject invite = nine.await(3301, 10000).getAsJsonObject("data");
        assertEquals(5, invite.get("type").getAsInt());
        assertEquals(me, invite.get("room_id").getAsLong());
        user.back();
        user.click(R.id.v_room_take);
        user.waitFor(LiveTakeFansActivity.class);
        user.waitForText("已为你通知粉丝来收听，请耐心等候哦~");
        assertFalse(user.waitFor(LiveTakeFansActivity.class).findViewById(R.id.tv_commit).isEnabled());
        user.back();
        user.clickText("保存");
        user.waitForToast("设置成功");
        user.waitFor(LiveRoomActivity.class);
        try {
            owner.call("live/enter_live", "room_id", me, "pwd", "4321");
            throw new AssertionError("a wrong password entered");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("房间密码错误"));
        }
        owner.call("live/enter_live", "room_id", me, "pwd", "1234");

        reenter(user);
        user.waitForText("房客的小窝");
        user.waitForText("今晚九点开唱");
        user.click(R.id.v_st_more);
        user.waitFor(LiveRoomSettingActivity.class);
        user.waitForText("1234");
        user.clickText("4麦");
        user.clickTextInDialog("我知道了");
        user.clickText("保存");
        user.waitForToast("设置成功");
        user.waitFor(LiveRoomActivity.class);

        reenter(user);
        user.click(R.id.tv_bear_title);
        user.waitFor(LiveRoomTopicActivity.class);
        user.clickText("保存");
        user.waitForToast("话题内容不能为空");
        user.clickText("闲聊八卦");
        user.type(R.id.et_topic_content, "今晚聊聊电影");
        user.clickText("保存");
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("今晚聊聊电影");
        user.waitForText("闲聊八卦");
        host.screen("topic-bar");
        reenter(user);
        user.waitForText("今晚聊聊电影");
    }

    /**
     * The bear room (4麦): a lemon ripens in 180 s and the server counts each one picked. The owner
     * keeps seat 1 for girls, then boys (1017: its picture; 阿蝶, a boy, is refused it meanwhile)
     * and unlocks it; the operators close the room's voice and open it (1020). 阿蝶 on seat 1
     * starts the small love's countdown at 03:00 (1019), her gifts to the owner shorten it (1014),
     * and the bar grows once both the owner and seat 1 have answered, in either order.
     */
    static void bear(AppHost host, User user, Peer owner, BackendServer server) throws Exception {
        long me = server.uidOf(PHONE);
        user.click(R.id.iv_lemon);
        user.waitUntil("the lemon is not ripe", () -> host.toasts.stream().anyMatch(t -> t.startsWith("柠檬将在在")));
        for (int picked = 1; picked <= 2; picked++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
            user.click(R.id.iv_lemon);
            user.waitForText(R.id.tv_lemon_number, "" + picked);
        }
        assertEquals(2, owner.call("live/enter_live", "room_id", me, "pwd", "1234").get("lemon_count").getAsInt());

        user.click(R.id.tv_small_love_time);
        user.waitForToast("1号麦上还没有人");
        Object[][] kinds = {{"仅女生", R.drawable.ic_bear_girl, "bear-girls"}, {"仅男生", R.drawable.ic_bear_boy, "bear-boys"},
                {"解锁麦位", R.drawable.ic_live_fun_seat, null}};
        for (Object[] kind : kinds) {
            user.click(R.id.iv_seat_head_1);
            user.clickTextInDialog((String) kind[0]);
            user.waitUntil("seat 1 shows " + kind[0], () -> seatOnePicture(user).endsWith("/" + kind[1]) && !user.dialogShown());
            if (kind[2] != null) {
                user.waitForPictures(bearView(user), 1, R.id.iv_seat_head_1);
                host.screen((String) kind[2]);
            }
            if (kind[0].equals("仅女生")) {
                try {
                    owner.call("live/user_action", "room_id", me, "action", 1, "client_id", 1);
                    throw new AssertionError("a boy took the girls' seat");
                } catch (IllegalStateException refused) {
                    assertTrue(refused.getMessage(), refused.getMessage().contains("1号麦仅限女生"));
                }
            }
        }
        assertEquals(0, owner.call("live/enter_live", "room_id", me, "pwd", "1234").get("mike_type").getAsInt());
        for (boolean closed : new boolean[]{true, false}) {
            server.setBearVoiceClosed(me, closed);
            user.waitUntil("the voice flag", () -> unnamed.Constants.bearVoiceClosed == closed);
        }

        owner.call("live/user_action", "room_id", me, "action", 1, "client_id", 1);
        TextView time = user.waitFor(LiveRoomActivity.class).findViewById(R.id.tv_small_love_time);
        user.waitUntil("a fresh countdown", () -> time.getText().toString().equals("00:03:00"));
        host.screen("small-love");
        server.creditGold(owner.uid, 110);
        for (int[] gift : new int[][]{{3, 1, 100}, {1, 10, 10}}) {
            int before = seconds(time);
            owner.call("live/live_give", "room_id", me, "gift_id", gift[0], "num", gift[1], "to_uid", me);
            user.waitUntil("the countdown shortened", () -> seconds(time) <= before - gift[2]);
        }
        user.idle(2000);
        host.screen("small-love-shortened");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        user.click(R.id.tv_small_love_time);
        user.waitForText(R.id.tv_small_love_time, "等待回应");
        assertTrue(owner.call("live/click_small_love", "room_id", me).get("cp_click").getAsBoolean());
        user.waitUntil("the next countdown", () -> time.getText().toString().matches("00:0[23]:\\d\\d"));
        host.screen("bear");
        assertFalse(owner.call("live/click_small_love", "room_id", me).get("cp_click").getAsBoolean());
        user.click(R.id.tv_small_love_time);
        user.waitUntil("only a hint while it runs", () -> user.waitFor(LiveRoomActivity.class)
                .findViewById(R.id.v_two_click).getVisibility() == android.view.View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        user.click(R.id.tv_small_love_time);
        user.waitUntil("the bar grows twice", () -> owner.call("live/enter_live", "room_id", me, "pwd", "1234")
                .get("big_love").getAsInt() == 40);
    }

    /**
     * What a room holds shows on entry. The operators set an activity notice, 阿蝶's background
     * and a chat ban on the user; 阿蝶 opens her billiards. Entering her room again shows the
     * notice, the background, the billiards (as zeros to others), today's popularity and its
     * richest giver, whose card tells today's gold; chat is refused until the ban is lifted. With
     * the effect 流星 bought and used, the user's next entry plays it and says so in the chat.
     */
    static void onEntry(AppHost host, User user, Peer owner, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        server.setActivityNotice("周末送礼魅力翻倍");
        server.setRoomBackground(owner.uid, server.picture("room-bg.png", 0x7E57C2));
        server.banChat(me, true);
        owner.call("live/game_action", "room_id", owner.uid, "id", 6, "value", 1);
        user.click(R.id.v_close);
        enterAdie(user);
        user.waitUntil("the activity notice", () -> inChat(user, "活动通知：周末送礼魅力翻倍"));
        user.waitForText(R.id.tv_live_user_point, "人气: 20");
        LiveRoomActivity room = user.waitFor(LiveRoomActivity.class);
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) room.findViewById(R.id.v_room_bg)).getController() != null);
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) room.findViewById(R.id.iv_rich)).getController() != null);
        assertEquals(android.view.View.VISIBLE, room.findViewById(R.id.v_my_dice).getVisibility());
        host.screen("on-entry");
        user.click(R.id.v_rich_body);
        user.waitUntil("today's richest", () -> "今日贡献: 20金币".equals(inDialog(R.id.tv_gold))
                && "今日本房间送礼最多的人".equals(inDialog(R.id.tv_des)));
        host.screen("richest");
        user.backInDialog();
        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "有人吗");
        user.click(R.id.v_send);
        user.waitForToast("你已被全平台禁言");
        server.banChat(me, false);

        server.creditGold(me, 100);
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.clickText("我的");
        user.click(R.id.v_me_shop);
        user.click(R.id.tv_shop_come);
        user.clickInRow("流星", R.id.tv_buy);
        user.clickInDialog(R.id.tv_right);
        user.waitForNextToast("购买成功,已放入背包");
        user.click(R.id.iv_top_right);
        user.click(R.id.tv_page_come);
        user.clickInRow("流星", R.id.tv_user);
        user.waitForTextInRow("流星", "不使用");
        user.back();
        user.back();
        user.waitFor(MainActivity.class);
        user.clickText("首页");
        enterAdie(user);
        user.waitUntil("the entry text", () -> inChat(user, "乘着流星进入了房间"));
        user.waitUntil("the effect plays", () -> user.waitFor(LiveRoomActivity.class).findViewById(R.id.iv_effect) != null);
        user.click(R.id.v_chat_click);
        user.type(R.id.et_chat, "又来啦");
        user.click(R.id.v_send);
        assertEquals("又来啦", roomMessage(owner, 3).get("content").getAsString());

        // 阿蝶 switches her room to 4 seats with the tag 唱歌 (1013, 1011), then back.
        for (Object[] change : new Object[][]{{1, 4, "唱歌"}, {0, 2, "娱乐"}}) {
            owner.call("live/modify_room_info", "room_id", owner.uid, "title", ROOM, "tag_id", change[1], "pwd", PWD,
                    "notify", 0, "mode", change[0]);
            user.clickTextInDialog("我知道了");
            user.waitForText(R.id.tv_live_tg, (String) change[2]);
            user.waitUntil("the layout follows", () -> (user.top().findViewById(R.id.tv_bear_title) != null
                    && user.top().findViewById(R.id.tv_bear_title).isShown()) == change[0].equals(1));
            host.screen("mode-" + change[0]);
        }
    }

    /**
     * Gifts others give, as the room shows them. A 棒棒糖 from 小九 on seat 6 to 阿蝶 and one from
     * 小星 on seat 3 to 小九: each badge starts on the giver's seat, the slot the room's layout puts
     * it at; one to the user, who sits nowhere, shows no badge. A 跑车 (it has an effect) plays big
     * with its name and count and, worth 100 gold or more, is told to every room (1009), whose top
     * banner shows the giver and the receiver; a 棒棒糖 shows none.
     */
    static void giftEffects(AppHost host, User user, Peer owner, Peer nine, BackendServer server) throws Exception {
        long me = uidIn(owner, owner.uid, NAME);
        Peer star = Peer.register(server, "13200132000", "小星");
        star.call("live/enter_live", "room_id", owner.uid, "pwd", PWD);
        nine.call("live/user_action", "room_id", owner.uid, "action", 1, "client_id", 6);
        star.call("live/user_action", "room_id", owner.uid, "action", 1, "client_id", 3);
        user.waitForText(R.id.tv_seat_name_6, "小九");
        user.waitForText(R.id.tv_seat_name_3, "小星");
        android.view.ViewGroup badges = user.top().findViewById(R.id.v_small_gift_effect);
        // The badge's start: the slot of the giver's seat, in that seat's column on screen (the
        // slots' rows sit lower than this layout's seats, so only their order is compared).
        Object effects = org.robolectric.util.ReflectionHelpers.getField(LiveRoomActivity.liveModeView, "msgProcessor");
        int[] startY = new int[9];
        for (Object[] give : new Object[][]{{nine, owner.uid, 6, R.id.iv_seat_head_6}, {star, nine.uid, 3, R.id.iv_seat_head_3}}) {
            int before = badges.getChildCount();
            ((Peer) give[0]).call("live/live_give", "room_id", owner.uid, "gift_id", 2, "num", 1, "to_uid", give[1]);
            user.waitUntil("a badge", () -> badges.getChildCount() > before);
            android.widget.RelativeLayout.LayoutParams at = (android.widget.RelativeLayout.LayoutParams)
                    badges.getChildAt(before).getLayoutParams();
            int seatNo = (Integer) give[2];
            android.view.View seat = user.top().findViewById((Integer) give[3]);
            int[] seatAt = new int[2];
            int[] layer = new int[2];
            seat.getLocationInWindow(seatAt);
            badges.getLocationInWindow(layer);
            assertEquals(((int[]) org.robolectric.util.ReflectionHelpers.getField(effects, "giftX"))[seatNo], at.leftMargin);
            assertEquals(((int[]) org.robolectric.util.ReflectionHelpers.getField(effects, "giftY"))[seatNo], at.topMargin);
            assertEquals(seatAt[0] - layer[0] + seat.getWidth() / 2, at.leftMargin + at.width / 2, 2);
            startY[seatNo] = at.topMargin;
            user.idle(500);
            host.screen("gift-badge-" + seatNo);
        }
        assertTrue(startY[3] < startY[6]);
        int before = badges.getChildCount();
        nine.call("live/live_give", "room_id", owner.uid, "gift_id", 2, "num", 1, "to_uid", me);
        user.waitUntil("the gift in the chat", () -> inChat(user, "送给 " + NAME + " 棒棒糖 ×1"));
        user.idle(1000);
        assertEquals(before, badges.getChildCount());
        assertEquals(null, user.top().findViewById(R.id.tv_all_room_gift_name_1));

        server.creditGold(nine.uid, 100);
        server.creditGold(owner.uid, 200);
        for (Object[] give : new Object[][]{{nine, owner.uid, 1, "小九", "阿蝶"}, {owner, nine.uid, 2, "阿蝶", "小九"}}) {
            ((Peer) give[0]).call("live/live_give", "room_id", owner.uid, "gift_id", 3, "num", give[2], "to_uid", give[1]);
            user.waitUntil("the big gift", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_gift) != null
                            && ("跑车×" + give[2]).equals(((TextView) d.findViewById(R.id.tv_gift)).getText().toString())));
            user.waitUntil("the all-room banner", () -> frame(user) && user.top().findViewById(R.id.tv_all_room_gift_name_1) != null
                    && user.top().findViewById(R.id.tv_all_room_gift_name_1).isShown()
                    && give[3].equals(((TextView) user.top().findViewById(R.id.tv_all_room_gift_name_1)).getText().toString())
                    && ("送给 " + give[4]).equals(((TextView) user.top().findViewById(R.id.tv_all_room_gift_name_2)).getText().toString()));
            host.screen("big-gift-" + give[2]);
            user.waitUntil("the banner leaves", () -> frame(user) && !user.top().findViewById(R.id.tv_all_room_gift_name_1).isShown());
        }
    }

    /** Draws the room's window at this time, as the display does each frame while a view animates. */
    static boolean frame(User user) {
        android.view.View window = user.top().getWindow().getDecorView();
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(window, "mAttachInfo"),
                "mDrawingTime", android.os.SystemClock.uptimeMillis());
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** From the home list into 阿蝶's room, with its password. */
    static void enterAdie(User user) {
        user.waitFor(MainActivity.class);
        user.clickText(ROOM);
        user.typeInDialog(R.id.et_content, PWD);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LiveRoomActivity.class);
    }

    /**
     * The bear room entered again keeps its 4麦 layout, lemons, love bar and the small love's
     * countdown; its settings open on 4麦, and saving a new title keeps the room at 4 seats. A
     * full bar brings snow, and so does a pair on it after the snow is over.
     */
    static void bearAgain(AppHost host, User user, Peer owner, BackendServer server) {
        long me = server.uidOf(PHONE);
        reenter(user);
        user.waitForText(R.id.tv_lemon_number, "2");
        TextView time = user.waitFor(LiveRoomActivity.class).findViewById(R.id.tv_small_love_time);
        user.waitUntil("the countdown goes on", () -> time.getText().toString().matches("00:0[0-2]:\\d\\d"));
        float bar = org.robolectric.util.ReflectionHelpers.getField(user.top().findViewById(R.id.waveHeader), "progress");
        assertEquals(0.4f, bar, 0.001f);
        host.screen("bear-again");
        user.click(R.id.v_st_more);
        user.waitFor(LiveRoomSettingActivity.class);
        user.type(R.id.et_room_title, "房客的四麦屋");
        user.clickText("保存");
        user.waitForToast("设置成功");
        user.waitFor(LiveRoomActivity.class);
        assertEquals(1, owner.call("live/enter_live", "room_id", me, "pwd", "1234").get("mode").getAsInt());
        reenter(user);
        user.waitForText("房客的四麦屋");
        user.waitForText(R.id.tv_lemon_number, "2");

        // Three more pairs fill the bar (1015, love 100) and it snows for 10 s; a pair on the full
        // bar brings the snow again.
        for (int love = 60; love <= 100; love += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
            lovePair(user, owner, me, love);
        }
        unnamed.SnowView snow = org.robolectric.util.ReflectionHelpers.getField(user.waitFor(LiveRoomActivity.class), "snowflakeView");
        user.waitUntil("snow", snow::isShown);
        host.screen("snow");
        user.idle(11000);
        assertFalse(snow.isShown());
        lovePair(user, owner, me, 100);
        user.waitUntil("snow again", snow::isShown);

        // 阿蝶 leaves seat 1: the small love stops, its countdown and the bar clear (1019 state 0).
        owner.call("live/user_action", "room_id", me, "action", 2);
        TextView stopped = user.waitFor(LiveRoomActivity.class).findViewById(R.id.tv_small_love_time);
        user.waitUntil("the small love stops", () -> stopped.getText().length() == 0 && 0f == (float)
                org.robolectric.util.ReflectionHelpers.getField(user.top().findViewById(R.id.waveHeader), "progress"));
        host.screen("small-love-stopped");
        JsonObject entry = owner.call("live/enter_live", "room_id", me, "pwd", "1234");
        assertEquals(0, entry.get("small_love").getAsInt() + entry.get("big_love").getAsInt());
    }

    /** The user answers the small love, then 阿蝶 completes the pair and the bar reaches love. */
    static void lovePair(User user, Peer owner, long me, int love) {
        user.click(R.id.tv_small_love_time);
        user.waitForText(R.id.tv_small_love_time, "等待回应");
        assertTrue(owner.call("live/click_small_love", "room_id", me).get("cp_click").getAsBoolean());
        user.waitUntil("the bar at " + love, () -> owner.call("live/enter_live", "room_id", me, "pwd", "1234")
                .get("big_love").getAsInt() == love);
    }

    /** The small love's countdown text ("00:02:59") in seconds. */
    static int seconds(TextView time) {
        String[] parts = time.getText().toString().split(":");
        return parts.length < 3 ? 0 : Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** The bear layout, as its stub inflated it. */
    static android.view.View bearView(User user) {
        android.view.View bear = user.top().findViewById(R.id.tv_small_love_time);
        while (!(bear.getParent() instanceof com.qk.butterfly.module.live.room.LiveModeViewFun)) {
            bear = (android.view.View) bear.getParent();
        }
        return bear;
    }

    /** The picture asked for seat 1 of the bear layout ("res://…/id"). */
    static String seatOnePicture(User user) {
        Object controller = ((com.facebook.drawee.view.SimpleDraweeView) bearView(user).findViewById(R.id.iv_seat_head_1)).getController();
        return controller == null ? "" : ((com.facebook.cache.common.CacheKey)
                org.robolectric.util.ReflectionHelpers.getField(controller, "mCacheKey")).getUriString();
    }

    /**
     * The host room: with no manager's right the host mic shows the owner's card, and 小九 is
     * refused it; the user joins the seat queue, leaves it and joins again. 小九, made a manager,
     * takes the host mic, brings the user up to a seat and leaves the mic. Made a manager too, the
     * user takes the host mic, brings up 小九 from the queue and leaves the mic.
     */
    static void hostRoom(AppHost host, User user, Peer lead, Peer nine, long me) throws Exception {
        lead.connect();
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.clickText("主持交友厅");
        user.waitFor(LiveRoomActivity.class);
        user.waitForText(R.id.tv_anchor_name, "阿主");
        host.screen("host-room");
        user.click(R.id.iv_anchor_head);
        inFront(user, R.id.tv_follow);
        user.clickTextInDialog("关闭");
        nine.call("live/enter_live", "room_id", lead.uid, "pwd", "");
        try {
            nine.call("live/become_host", "room_id", lead.uid, "id", 1);
            throw new AssertionError("a non-manager took the host mic");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("只有房主或主持人可以上主持麦"));
        }

        user.click(R.id.v_platoon);
        user.waitForText("你还没开始排队");
        user.clickInDialog(R.id.tv_platoon_commit);
        user.waitForText("你在队列中的位置: 1");
        host.screen("queue");
        user.clickInDialog(R.id.tv_platoon_commit);
        user.waitForText("你还没开始排队");
        assertEquals(0, lead.call("live/blind_join", "room_id", lead.uid, "action", 0).getAsJsonArray("join_list").size());
        user.clickInDialog(R.id.tv_platoon_commit);
        user.waitForText("你在队列中的位置: 1");
        user.backInDialog();

        lead.call("live/anchor_action", "room_id", lead.uid, "seat", nine.uid, "action", 10, "client_id", 0);
        nine.call("live/become_host", "room_id", lead.uid, "id", 1);
        user.waitForText(R.id.tv_anchor_name, "小九");
        nine.call("live/blind_up_mike", "room_id", lead.uid, "id", me);
        user.clickTextInDialog("确定");
        user.waitForText(NAME);
        assertTrue(seatOf(lead, me) > 0);
        nine.call("live/become_host", "room_id", lead.uid, "id", 0);
        user.waitForText(R.id.tv_anchor_name, "阿主");

        lead.call("live/anchor_action", "room_id", lead.uid, "seat", me, "action", 10, "client_id", 0);
        user.idle(1000);
        user.click(R.id.iv_anchor_head);
        user.clickTextInDialog("上麦");
        user.waitForToast("操作成功");
        user.waitForText(R.id.tv_anchor_name, NAME);
        host.screen("host-mic");
        user.click(R.id.v_live_know);
        nine.call("live/blind_join", "room_id", lead.uid, "action", 1);
        user.click(R.id.v_platoon);
        user.waitForText("1人排麦中");
        user.clickTextInDialog("抱上麦");
        user.waitUntil("小九 on a seat", () -> seatOf(lead, nine.uid) > 0);
        user.backInDialog();
        user.click(R.id.iv_anchor_head);
        user.clickTextInDialog("下麦");
        user.waitForText(R.id.tv_anchor_name, "阿主");

        // 阿主's quiz: the user, on a seat, and 小九 give the same answers and make a couple (2010).
        // Its steps (2008): 1 keeps the seating area hidden, 2 shows it.
        lead.call("live/blind_oper", "room_id", lead.uid, "flag", 1, "action", 1);
        user.waitForText(R.id.tv_cp_last, "默契考验");
        assertEquals(android.view.View.GONE, user.top().findViewById(R.id.v_seat_start).getVisibility());
        lead.call("live/blind_oper", "room_id", lead.uid, "flag", 2, "action", 1);
        user.waitUntil("the seating area", () -> user.top().findViewById(R.id.v_seat_start).getVisibility() == android.view.View.VISIBLE
                && !user.dialogShown());
        host.screen("quiz-seating");
        for (String answer : new String[]{"看电影", "春天", "睡懒觉"}) {
            lead.call("live/blind_oper", "room_id", lead.uid, "flag", answer.equals("看电影") ? 3 : 4, "action", 1);
            user.clickTextInDialog(answer);
            nine.call("live/answer_subject", "room_id", lead.uid, "answer", 1, "question_id",
                    lead.call("live/enter_live", "room_id", lead.uid, "pwd", "").get("subject_id").getAsInt());
        }
        lead.call("live/blind_oper", "room_id", lead.uid, "flag", 4, "action", 2);
        JsonObject couple = roomMessage(lead, 2010).getAsJsonArray("winner_info").get(0).getAsJsonObject();
        assertEquals("小九", couple.get("nick_name1").getAsString());
        assertEquals(NAME, couple.get("nick_name2").getAsString());
        user.waitUntil("the couple's effect", () -> user.top().findViewById(R.id.iv_effect) != null);
        host.screen("couple");
        user.idle(5000);
    }

    /** The text of the view of the id in the last shown dialog that holds one. */
    static String inDialog(int id) {
        String text = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                text = ((TextView) d.findViewById(id)).getText().toString();
            }
        }
        return text;
    }

    /** Whether a line of the room's chat list holds the text. */
    static boolean inChat(User user, String text) {
        android.widget.Adapter lines = ((android.widget.ListView) user.top().findViewById(R.id.lv_list)).getAdapter();
        for (int i = 0; lines != null && i < lines.getCount(); i++) {
            String content = ((unnamed.ChatMessage2) lines.getItem(i)).content;
            if (content != null && content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Leaves the room for the home list and enters the user's own room again. */
    static void reenter(User user) {
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
        user.click(R.id.iv_live);
        user.waitFor(LiveRoomActivity.class);
    }

    /** Whether the peer manages the room, as its entry (role 3) says. */
    static boolean manages(Peer peer, long room, String pwd) {
        return peer.call("live/enter_live", "room_id", room, "pwd", pwd).get("role").getAsInt() == 3;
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
