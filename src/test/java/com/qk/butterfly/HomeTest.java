package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.home.RankGiftListActicity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import stubs.server.BackendServer;
import unnamed.AppSettings;
import unnamed.HomeDataManager;
import unnamed.LoginApi;
import unnamed.RemoteApi;
import unnamed.LiveSettings;

/**
 * The home jobs through the app's own screens: the home tabs list the server's rooms by tag,
 * with pull to refresh, the banners and the square ticker; the rank boards computed from the
 * gifts sent; the user search with its history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {

    private static final String PHONE = "13900139000";

    @Test
    public void homeTabsRankBoardsAndSearch() throws Exception {
        AppHost host = new AppHost(new File("target/screens-home"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        MainActivity main = drive(new User(host), server);
        host.finish();

        // What the jobs leave: the popup's tms is kept (the one with no picture was taken too),
        // the banner shows a dot for each of the server's two banners, the search history is cleared.
        assertTrue(LiveSettings.getPopupRecommendTms() > 0);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.v_banner_point)).getChildCount());
        assertEquals(0, AppSettings.getSearchHistory().size());
    }

    /**
     * The home list's rules in HomeDataManager: the first tab gets three recommended rooms and
     * the rest as hot, a tag tab its own rooms (an empty list for a tag with none, not a failure),
     * and the banners count as changed only when the server's list differs from the last one.
     */
    @Test
    public void homeDataSplitsRoomsAndMarksChangedBanners() throws Exception {
        AppHost host = new AppHost(new File("target/screens-home"));
        BackendServer server = host.startBackend();
        Peer.register(server, PHONE, "小家");
        RemoteApi.getVerifyCode(PHONE, 0);
        assertEquals(1, LoginApi.getInstance().loginByType(0, PHONE, server.lastCode(PHONE), ""));
        HomeDataManager home = HomeDataManager.getInstance();

        assertEquals(4, home.fetchHomeData(0, "").size());
        assertEquals(3, home.recommendList.size());
        assertTrue(home.bannerChanged);
        home.bannerChanged = false;
        home.fetchHomeData(0, "");
        assertFalse("the same banners", home.bannerChanged);
        server.addWebBanner("notice", "活动公告");
        home.fetchHomeData(0, "");
        assertTrue(home.bannerChanged);
        assertEquals(2, home.bannerList.size());

        assertEquals("唱歌给你听", home.fetchHomeData(4, "").get(0).title);
        assertEquals(0, home.fetchHomeData(5, "").size());
        host.finish();
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=home). */
    public static MainActivity drive(User user, BackendServer server) {
        // Two other users: one posts to the square before the home user comes.
        Peer jia = Peer.register(server, "13900139001", "阿甲");
        Peer yi = Peer.register(server, "13900139002", "阿乙");
        jia.call("live/submit_square", "topic", "大家好");
        // The operators give two rooms a medal.
        for (String title : new String[]{"一起聊聊天", "唱歌给你听"}) {
            long room = RoomTest.roomId(jia, title);
            server.setRoomMedal(room, server.picture("medal-" + room + ".png", 0xF2B01E));
        }

        // The privacy notice comes while this device has not consented: declined, it signs the
        // user out and comes again with the next sign-in; agreed to, the server keeps the consent.
        SignInTest.signUp(user, server, PHONE, "小家", false);
        user.waitForText("不同意");
        user.screen("privacy-notice");
        user.clickInDialog(R.id.v_cancel);
        SignInTest.enterByCode(user, server, PHONE);
        MainActivity main = user.waitFor(MainActivity.class);
        user.clickInDialog(R.id.v_ok);
        user.waitUntil("the consent kept", () -> server.reports("privacy_policy").size() == 1);
        long start = System.currentTimeMillis();

        // Home tabs: the first lists every room, a tag tab the rooms of its tag; a tag with no
        // rooms shows the page's empty line. A room added later comes with a pull to refresh.
        for (String room : new String[]{"欢迎来到语音房", "一起聊聊天", "晚安电台", "唱歌给你听", "阿甲：大家好"}) {
            waitForPage(user, main, room);
        }
        // A square post within 30 s of the last load is not taken; the ticker keeps the old one.
        yi.call("live/submit_square", "topic", "晚上好");
        pause(user, 4000);
        check(!pageTexts(main).contains("阿乙：晚上好"), "a post within 30 s stays out of the ticker");
        user.screen("home");
        user.click(R.id.tv_tag3);
        waitForPage(user, main, "一起聊聊天");
        server.addRoom("新朋友", "新来的聊天房", 3);
        user.pull(R.id.rcv_home, 600);
        waitForPage(user, main, "新来的聊天房");
        // The rooms with a medal show it round their cover, the others none.
        user.waitForPictures(page(main.findViewById(R.id.vp_home)), 1, R.id.iv_gold_bg);
        check(medalShown(main, "一起聊聊天") && !medalShown(main, "新来的聊天房"), "the medal of 一起聊聊天");
        user.screen("tag-chat-refreshed");
        user.click(R.id.tv_tag6);
        waitForPage(user, main, "唱歌给你听");
        user.waitForPictures(page(main.findViewById(R.id.vp_home)), 1, R.id.iv_gold_bg);
        check(medalShown(main, "唱歌给你听"), "the medal of 唱歌给你听");
        user.screen("tag-song-medal");
        user.click(R.id.tv_tag5);
        waitForPage(user, main, "暂无内容");
        user.screen("tag-game-empty");
        user.click(R.id.tv_tag1);
        waitForPage(user, main, "欢迎来到语音房");

        // The square: 30 s after the first tab's last load, a pushed post reloads the ticker.
        user.waitUntil("30 s", () -> System.currentTimeMillis() > start + 32000);
        jia.call("live/submit_square", "topic", "来唱歌吧");
        waitForPage(user, main, "阿甲：来唱歌吧");
        user.screen("square-ticker");

        // Banners: a second one comes with a pull to refresh (shown from the next one, as the
        // pull shows what the last load brought); a tap opens the target of the banner on show.
        server.addWebBanner("notice", "活动公告");
        user.pull(R.id.rcv_home, 600);
        waitForPage(user, main, "新来的聊天房");
        pause(user, 1500);
        user.pull(R.id.rcv_home, 600);
        user.waitUntil("two banners", () -> ((ViewGroup) main.findViewById(R.id.v_banner)).getChildAt(0) instanceof ViewPager);
        user.screen("two-banners");
        Set<Class<?>> opened = new HashSet<>();
        while (opened.size() < 2) {
            user.touch(R.id.v_banner);
            user.waitUntil("a banner's target", () -> !(user.top() instanceof MainActivity));
            opened.add(user.top().getClass());
            if (user.top() instanceof WebActivity) {
                user.waitForText("活动公告");
            } else {
                // the room takes back only once its info has loaded
                user.waitForText("欢迎来到语音房");
            }
            user.back();
            user.waitFor(MainActivity.class);
            pause(user, 3500);
        }
        check(opened.contains(WebActivity.class) && opened.contains(LiveRoomActivity.class), "banners open " + opened);

        // One's own profile gives the name (fans_name) that the rank boards' own bar shows.
        user.clickText("我的");
        user.click(R.id.v_me_detail);
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "小家");
        user.back();
        user.waitFor(MainActivity.class);

        // Gifts sent in a room make the boards: the charm board counts gold received, the
        // wealth board gold given, the gift board each gift's top sender.
        JsonObject chatRoom = jia.call("home/live_list", "type", 3).getAsJsonArray("live_list").get(0).getAsJsonObject();
        long room = chatRoom.get("room_id").getAsLong();
        long me = jia.call("search/search_record", "keyword", "小家", "page", 0).getAsJsonArray("user_list")
                .get(0).getAsJsonObject().get("uid").getAsLong();
        server.creditGold(jia.uid, 200);
        server.creditGold(yi.uid, 100);
        for (Peer peer : new Peer[]{jia, yi}) {
            peer.call("live/enter_live", "room_id", room, "pwd", "");
        }
        jia.call("live/live_give", "room_id", room, "gift_id", 1, "num", 10, "to_uid", me);
        jia.call("live/live_give", "room_id", room, "gift_id", 3, "num", 1, "to_uid", yi.uid);
        yi.call("live/live_give", "room_id", room, "gift_id", 2, "num", 2, "to_uid", me);
        yi.call("live/live_give", "room_id", room, "gift_id", 1, "num", 5, "to_uid", jia.uid);

        // The popup the server offers shows when the home screen comes back, once.
        server.addPopup(server.picture("popup1.png", 0xF5A623), room);

        // Rank: today's charm board, the top three, my place; a head opens the profile.
        user.clickText("排行");
        waitForRank(user, "阿乙", "小家", "阿甲", "魅力值：100", "我的排名2", "30");
        user.waitForText(R.id.tv_rank_name_me, "小家");
        user.screen("rank-charm-day");
        // Levels by the server's scale: 阿乙's charm 100 is Lv.3, mine (30) Lv.1, 阿甲's (5) none.
        View board = rankPage(user);
        check(board.findViewById(R.id.v_level_one).isShown() && board.findViewById(R.id.v_level_me).isShown()
                && !board.findViewById(R.id.v_level_three).isShown(), "charm level badges");
        user.tap(board.findViewById(R.id.iv_rank_one));
        user.waitFor(ProfileActivity.class);
        // 阿乙's profile: the levels, and the one gift received (a 跑车) with its picture.
        user.waitForText(R.id.tv_charm_num, "魅力Lv.3");
        user.waitForText(R.id.tv_level_num, "财富Lv.1");
        user.top().findViewById(R.id.sv_body).scrollBy(0, 4000);
        user.waitForPictures(user.top().findViewById(R.id.gv_gift_list), 1, R.id.iv_profile_gift);
        user.screen("profile-levels-gifts");
        user.back();
        user.waitFor(MainActivity.class);
        user.clickInDialog(R.id.v_close);
        // The wealth board, where I am past the list: my bar does not scroll.
        user.click(R.id.tv_money);
        waitForRank(user, "阿甲", "阿乙", "财富值：110", "我的排名50+");
        user.waitForText(R.id.tv_rank_name_me, "小家");
        board = rankPage(user);
        check(board.findViewById(R.id.v_charm_one).isShown() && !board.findViewById(R.id.v_charm_me).isShown(),
                "wealth level badges: 阿甲's 110 is Lv.3, I gave nothing");
        user.tap(rankPage(user).findViewById(R.id.v_rank_me));
        user.tap(page(user.top().findViewById(R.id.vp_rank_change)).findViewById(R.id.v_rank_all));
        waitForRank(user, "阿甲", "财富值：110", "距前一名：85");
        user.screen("rank-wealth-all");
        // Two givers: the empty third place opens nothing.
        user.tap(rankPage(user).findViewById(R.id.iv_rank_three));
        check(user.top() instanceof MainActivity && !user.dialogShown(), "the empty third place opens nothing");
        // The gift board: each gift's king; one opens the list of that gift's senders.
        user.click(R.id.tv_gift_rank);
        waitForRank(user, "玫瑰之王", "棒棒糖之王", "跑车之王", "x10");
        user.waitForPictures(rankPage(user), 3, R.id.iv_gift1, R.id.iv_gift2, R.id.iv_gift3);
        user.screen("rank-gift-kings");
        // A popup with no picture is not shown.
        server.addPopup("", room);
        user.tap(rankPage(user).findViewById(R.id.v_rank_one));
        user.waitFor(RankGiftListActicity.class);
        user.waitForText("玫瑰-日榜");
        user.waitForText("x5");
        user.waitForText("我的排名50+");
        user.back();
        user.waitFor(MainActivity.class);
        pause(user, 1000);
        check(!user.dialogShown(), "a popup without a picture stays hidden");
        server.addPopup(server.picture("popup3.png", 0x7ED321), room);
        user.tap(rankPage(user).findViewById(R.id.v_rank_two));
        user.waitFor(RankGiftListActicity.class);
        user.waitForText("棒棒糖-日榜");
        user.back();
        // The new popup opens its room.
        user.waitFor(MainActivity.class);
        user.clickInDialog(R.id.iv_pic);
        user.waitFor(LiveRoomActivity.class);
        user.waitForText(chatRoom.get("title").getAsString());
        user.back();
        user.waitFor(MainActivity.class);
        user.clickInDialog(R.id.v_close);

        // Search from the home tab: an empty keyword is refused (no request, the history area
        // stays); users are found by name and by number, a row opens the profile; a keyword that
        // matches nobody says so. The history keeps the keywords, newest first, until cleared.
        user.clickText("首页");
        user.click(R.id.v_search);
        user.click(R.id.tv_search);
        user.waitForText("暂无搜索记录");
        user.type(R.id.et_keyword, "阿甲");
        user.click(R.id.tv_search);
        user.waitForText("ID: " + jia.uid);
        check(((ViewGroup) user.top().findViewById(R.id.rcv_search)).getChildAt(0).findViewById(R.id.v_wealth_level).isShown(),
                "阿甲's wealth level in the search");
        user.screen("search-by-name");
        user.tap(((ViewGroup) user.top().findViewById(R.id.rcv_search)).getChildAt(0));
        user.waitFor(ProfileActivity.class);
        user.back();
        user.waitFor(MainActivity.class);
        user.type(R.id.et_keyword, String.valueOf(yi.uid));
        user.click(R.id.tv_search);
        user.waitForText("阿乙");
        user.waitForText("ID: " + yi.uid);
        user.type(R.id.et_keyword, "没有这个人");
        user.click(R.id.tv_search);
        user.waitForText("没有搜到相关内容");
        user.screen("search-nobody");
        user.type(R.id.et_keyword, "");
        user.click(R.id.tv_search);
        for (String keyword : new String[]{"没有这个人", String.valueOf(yi.uid), "阿甲"}) {
            user.waitForText(keyword);
        }
        user.screen("search-history");
        user.click(R.id.tv_clear_history);
        user.waitForText("暂无搜索记录");
        return main;

    }

    /** Waits until the rank page on show holds the texts. */
    private static void waitForRank(User user, String... texts) {
        List<String> shown = new ArrayList<>();
        try {
            user.waitUntil("rank page texts " + String.join(", ", texts), () -> {
                shown.clear();
                collect(rankPage(user), shown);
                return shown.containsAll(Arrays.asList(texts));
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the page shows " + shown);
        }
    }

    /** The rank page on show: the board's period page in the category page. */
    static View rankPage(User user) {
        return page(page(user.top().findViewById(R.id.vp_rank_change)).findViewById(R.id.viewpager));
    }

    /** The view of the page on show in the pager. */
    private static View page(View pager) {
        ViewPager p = (ViewPager) pager;
        return ((FragmentPagerAdapter) p.getAdapter()).getItem(p.getCurrentItem()).getView();
    }

    /** Lets the app run for the time, as a user who waits. */
    private static void pause(User user, long millis) {
        long end = System.currentTimeMillis() + millis;
        user.waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    private static void check(boolean holds, String what) {
        if (!holds) {
            throw new AssertionError(what);
        }
    }

    /** Whether the home row of the room's title shows the medal round its cover. */
    private static boolean medalShown(MainActivity main, String title) {
        ArrayList<View> rows = new ArrayList<>();
        page(main.findViewById(R.id.vp_home)).findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        while (row.findViewById(R.id.iv_gold_bg) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_gold_bg).isShown() && row.findViewById(R.id.iv_gold_bg_medal).isShown();
    }

    /** Waits until the home tab on show holds the text. */
    private static void waitForPage(User user, MainActivity main, String text) {
        user.waitUntil("home page text " + text, () -> pageTexts(main).contains(text));
    }

    /** The texts shown on the home tab on show. */
    static List<String> pageTexts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        collect(page(main.findViewById(R.id.vp_home)), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
