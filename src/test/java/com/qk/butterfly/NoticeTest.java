package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.chat.ChatActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.web.WebActivity;
import com.qk.butterfly.msg.center.CenterMsgActivity;
import com.qk.butterfly.view.activity.MyActivity;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.CenterMsgAdapter;
import unnamed.CenterMsgInfo;

/**
 * What the platform sends through the message tab: 蝶声消息 (3303) and system notices (3302) with a
 * page, the report notices the staff get (their two names enter the rooms the two are in) and the
 * official account's chat, whose #…# parts open profiles. The start's chat drive runs it after
 * ChatTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class NoticeTest {

    private static final String ANNIVERSARY = "蝶声周年庆开始啦";
    private static final String TONIGHT = "今晚八点语音房有惊喜";
    private static final String GUIDE = "实名认证指南已更新";
    private static final String GIFT_PACK = "新人礼包已发放";
    private static final String REPORT_1 = "#阿月#举报了#小七#，请尽快处理";
    private static final String REPORT_2 = "#小七#举报了#阿月#，请尽快处理";
    private static final String WELCOME = "欢迎来到蝶声！去认识一下#阿月#吧";
    private static final String NEW_ROOM = "#小七#开了新房间，快去听听";

    @Test
    public void noticesAndOfficialLinks() throws Exception {
        AppHost host = new AppHost(new File("target/screens-notice"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        SignInTest.register(user, server, "13800138036", "小雨");
        Result result = drive(user, server, server.uidOf("13800138036"));
        host.finish();
        assertEquals("the page notices open their pages as 活动; the one with none stays",
                List.of("蝶声周年庆", "新人礼包", "实名认证指南"), result.pages);
        assertTrue(result.stayedOnList);
        assertTrue(host.toasts.contains("房间id为0"));
        assertEquals(List.of("阿月的小屋", "小七的歌房"), result.roomsEntered);
        assertEquals(List.of("阿月", "小七"), result.profilesOpened);
    }

    /** A report notice's two links cover the two names between its '#', no more and no less. */
    @Test
    public void reportLinksCoverTheNames() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        CenterMsgAdapter adapter = new CenterMsgAdapter(activity, 1);
        adapter.setData(List.of(new CenterMsgInfo(1, 1, 0, "", REPORT_1, "", "",
                "{\"is_report\":true,\"in_room_1\":100006,\"in_room_2\":0}")));
        View row = adapter.getView(0, null, new FrameLayout(activity));
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_content)).getText();
        List<String> links = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        links.sort(null);
        assertEquals(List.of("小七", "阿月"), links);
    }

    /** What the drive leaves for its test to check. */
    public static class Result {
        final List<String> pages = new ArrayList<>();
        boolean stayedOnList;
        final List<String> roomsEntered = new ArrayList<>();
        final List<String> profilesOpened = new ArrayList<>();
    }

    /** The drive, from the home screen (or back to it) of the signed-in user me. */
    public static Result drive(User user, BackendServer server, long me) throws Exception {
        Result result = new Result();
        Peer yue = Peer.register(server, "13900139036", "阿月");
        Peer qi = Peer.register(server, "13900139037", "小七");
        for (int i = 0; i < 6 && !(user.top() instanceof MainActivity); i++) {
            user.back();
            user.idle(500);
        }
        user.waitFor(MainActivity.class);
        user.clickText("消息");

        // 蝶声消息 (3303) from the operators to every account: one with a page, one with none,
        // which comes while the app is in the background and whose notification brings it back.
        server.sendDieshengMessage(ANNIVERSARY, "查看详情", "蝶声周年庆");
        user.home();
        server.sendDieshengMessage(TONIGHT, "", null);
        user.openNotification(TONIGHT);
        user.waitFor(MainActivity.class);
        user.clickText("消息");
        user.clickText(TONIGHT);
        user.waitFor(CenterMsgActivity.class);
        user.waitForText("蝶声消息");
        user.waitForText(ANNIVERSARY);
        user.clickText(TONIGHT);
        user.idle(1000);
        result.stayedOnList = user.top() instanceof CenterMsgActivity;
        openPage(user, ANNIVERSARY, result);

        // System notices (3302) with a page; the user, made staff by the operators, gets a report
        // notice for each report: 阿月 in her room reports 小七, in none; 小七, in hers, reports 阿月.
        server.sendSystemNotice(me, GUIDE, "去看看", "实名认证指南");
        server.sendSystemNotice(me, GIFT_PACK, "去看看", "新人礼包");
        server.makeStaff(me);
        openRoom(yue, "阿月的小屋");
        yue.call("user/report", "owner", qi.uid, "from_type", 1, "reason", 1, "pictures", new JsonArray());
        openRoom(qi, "小七的歌房");
        qi.call("user/report", "owner", yue.uid, "from_type", 1, "reason", 1, "pictures", new JsonArray());
        user.waitUntil("the report notices", () -> user.host().notifications.stream().anyMatch(n -> n.contains(REPORT_2)));
        user.clickText("返回");
        user.clickText(REPORT_2);
        user.waitFor(CenterMsgActivity.class);
        user.waitForText("系统通知");
        openPage(user, GIFT_PACK, result);
        openPage(user, GUIDE, result);
        user.clickLink(REPORT_1, "小七");
        user.waitForToast("房间id为0");
        enterRoom(user, REPORT_1, "阿月", "阿月的小屋", result);
        user.clickText(REPORT_2);
        user.waitFor(CenterMsgActivity.class);
        enterRoom(user, REPORT_2, "小七", "小七的歌房", result);

        // The official account writes (3301 with hyperlinks); its chat opens from the list and
        // each #…# part opens that user's profile.
        server.sendOfficialMessage(me, WELCOME, yue.uid);
        server.sendOfficialMessage(me, NEW_ROOM, qi.uid);
        user.pull(R.id.rcv_message);
        user.clickText(NEW_ROOM);
        user.waitFor(ChatActivity.class);
        user.waitForText("蝶声小助手");
        openProfile(user, WELCOME.replace("#", ""), "阿月", result);
        openProfile(user, NEW_ROOM.replace("#", ""), "小七", result);
        user.clickText("返回");
        user.waitFor(MainActivity.class);
        return result;
    }

    /** 阿月 or 小七 opens her room under the title, as its owner. */
    private static void openRoom(Peer owner, String title) {
        owner.call("live/enter_live", "room_id", owner.uid, "pwd", "");
        owner.call("live/modify_room_info", "room_id", owner.uid, "title", title, "tag_id", 2, "pwd", "",
                "notify", 0, "mode", 0);
    }

    /** Taps the notice, whose page opens as 活动; keeps the page's title and goes back to the list. */
    private static void openPage(User user, String notice, Result result) {
        int loaded = user.host().pages.size();
        user.clickText(notice);
        user.waitFor(WebActivity.class);
        user.waitForText("活动");
        user.waitUntil("the page", () -> user.host().pages.size() > loaded);
        String page = user.host().pages.get(loaded);
        result.pages.add(page.split(" ")[1]);
        user.back();
        user.waitFor(CenterMsgActivity.class);
    }

    /** Taps the name in the report notice, which enters the room of that title; closing it leads home. */
    private static void enterRoom(User user, String notice, String name, String title, Result result) {
        user.clickLink(notice, name);
        user.waitFor(LiveRoomActivity.class);
        user.waitForText(title);
        result.roomsEntered.add(title);
        user.click(R.id.v_close);
        user.waitFor(MainActivity.class);
    }

    /** Taps the name in the official account's line, which opens that user's profile; back to the chat. */
    private static void openProfile(User user, String line, String name, Result result) {
        user.clickLink(line, name);
        user.waitFor(ProfileActivity.class);
        user.waitForText(name);
        result.profilesOpened.add(name);
        user.back();
        user.waitFor(ChatActivity.class);
    }
}
