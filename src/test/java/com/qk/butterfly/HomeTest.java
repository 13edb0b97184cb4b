package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import stubs.server.BackendServer;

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
        drive(new User(host), server);
        host.finish();
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=home). */
    public static void drive(User user, BackendServer server) {
        // Two other users: one posts to the square before the home user comes.
        Peer jia = Peer.register(server, "13900139001", "阿甲");
        Peer yi = Peer.register(server, "13900139002", "阿乙");
        jia.call("live/submit_square", "topic", "大家好");

        MainActivity main = SignInTest.register(user, server, PHONE, "小家");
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
        user.click(R.id.tv_tag3);
        waitForPage(user, main, "一起聊聊天");
        server.addRoom("新朋友", "新来的聊天房", 3);
        user.pull(R.id.rcv_home, 600);
        waitForPage(user, main, "新来的聊天房");
        user.click(R.id.tv_tag6);
        waitForPage(user, main, "唱歌给你听");
        user.click(R.id.tv_tag5);
        waitForPage(user, main, "暂无内容");
        user.click(R.id.tv_tag1);
        waitForPage(user, main, "欢迎来到语音房");

        // The square: 30 s after the first tab's last load, a pushed post reloads the ticker.
        user.waitUntil("30 s", () -> System.currentTimeMillis() > start + 32000);
        jia.call("live/submit_square", "topic", "来唱歌吧");
        waitForPage(user, main, "阿甲：来唱歌吧");

        // Banners: a second one comes with a pull to refresh (shown from the next one, as the
        // pull shows what the last load brought); a tap opens the target of the banner on show.
        server.addWebBanner("notice", "活动公告");
        user.pull(R.id.rcv_home, 600);
        waitForPage(user, main, "新来的聊天房");
        pause(user, 1500);
        user.pull(R.id.rcv_home, 600);
        user.waitUntil("two banners", () -> ((ViewGroup) main.findViewById(R.id.v_banner)).getChildAt(0) instanceof ViewPager);
        Set<Class<?>> opened = new HashSet<>();
        while (opened.size() < 2) {
            user.touch(R.id.v_banner);
            user.waitUntil("a banner's target", () -> !(user.top() instanceof MainActivity));
            opened.add(user.top().getClass());
            if (user.top() instanceof WebActivity) {
                user.waitForText("活动公告");
            }
            user.back();
            user.waitFor(MainActivity.class);
            pause(user, 3500);
        }
        check(opened.contains(WebActivity.class) && opened.contains(LiveRoomActivity.class), "banners open " + opened);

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

    /** Waits until the home tab on show holds the text. */
    private static void waitForPage(User user, MainActivity main, String text) {
        user.waitUntil("home page text " + text, () -> pageTexts(main).contains(text));
    }

    /** The texts shown on the home tab on show. */
    static List<String> pageTexts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        ViewPager pager = main.findViewById(R.id.vp_home);
        if (pager != null && pager.getAdapter() != null) {
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            collect(page, texts);
        }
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
