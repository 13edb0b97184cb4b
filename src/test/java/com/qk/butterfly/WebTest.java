package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.gson.JsonObject;
import com.qk.butterfly.gson.JumpGsonInfo;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.LauncherActivity;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.web.WebActivity;
import com.qk.butterfly.third.qq.TencentLoginActivity;
import com.qk.butterfly.third.qq.TencentShareActivity;
import com.qk.butterfly.third.sina.SinaLoginActivity;
import com.qk.butterfly.third.sina.SinaShareActivity;
import com.qk.butterfly.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import stubs.server.BackendServer;
import unnamed.JumpManager;

/**
 * Web pages and their bridge, share, third-party sign-in and deep links, through the app's own
 * screens: see drive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebTest {

    private static final String PHONE = "13900139000";

    @Test
    public void pagesShareSignInAndLinks() throws Exception {
        AppHost host = new AppHost(new File("target/screens-web"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        drive(new User(host), server);
        host.finish();
        // The reports the successful shares sent: the page's Weibo and WeChat shares (channel 2,
        // type 4 and 1), then QQ and WeChat from the room and from invite (channel 1; type 3 QQ, 1 and 2 WeChat).
        StringBuilder shares = new StringBuilder();
        for (JsonObject report : server.reports("report_share")) {
            shares.append(report.get("channel")).append('/').append(report.get("type")).append(' ');
        }
        assertEquals("2/4 2/1 1/3 1/1 1/3 1/2 ", shares.toString());

        for (Class<?> screen : new Class<?>[]{TencentLoginActivity.class, SinaLoginActivity.class,
                WXEntryActivity.class, TencentShareActivity.class, SinaShareActivity.class, ChargeActivity.class}) {
            assertTrue(screen.getSimpleName(), host.reached.contains(screen.getName()));
        }
        assertTrue(host.reached.contains("com.alipay.app/OtherApp"));
        assertTrue(host.reached.contains("com.tencent.mm/OtherApp"));
        assertTrue(host.pages.get(0), host.pages.get(0).startsWith("200 用户协议 "));
        assertTrue(host.pages.get(1), host.pages.get(1).matches("200 我的等级 .*my_level.html\\?sid=.+"));
        // The bridge's page on another host fails to load, and gets no session id.
        assertTrue(host.pages.toString(), host.pages.stream().anyMatch(page -> page.startsWith("failed ")));
        assertTrue(host.pages.toString(), host.pages.stream().noneMatch(page -> page.startsWith("failed ") && page.contains("sid=")));
    }

    /**
     * The launcher's ad rests on JumpManager: what the server offers is cached with its jump; when
     * the server has none (rc -1001) the cache is emptied, so no old ad shows.
     */
    @Test
    public void launcherAdIsCachedAndDroppedAsTheServerSays() throws Exception {
        AppHost host = new AppHost(new File("target/screens-web"));
        BackendServer server = host.startBackend();
        JsonObject user = new JsonObject();
        user.addProperty("uid", 42);
        JsonObject jump = new JsonObject();
        jump.addProperty("type", 5);
        jump.add("user", user);
        server.setOpenAd(null, 4, 1234L, jump);
        JumpManager jumps = JumpManager.getInstance();
        assertTrue(jumps.syncServerTime());
        JumpGsonInfo info = jumps.loadCachedJump();
        assertEquals(5, info.type);
        assertEquals(42, info.user.uid);
        assertEquals(4, jumps.second);
        assertEquals(1234L, jumps.tms);

        BackendServer without = host.startBackend();
        assertFalse(jumps.syncServerTime());
        assertNull(jumps.loadCachedJump());
        without.stop();
        server.stop();
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=web). */
    public static MainActivity drive(User user, BackendServer server) {
        AppHost host = user.host();

        // QQ, Weibo and WeChat sign-in from the login screen on a device whose apps hold no
        // account: WeChat is not on the device yet, so the app says so; QQ and Weibo fail in their
        // sign-in screens, which close again, and so does WeChat once installed.
        LoginActivity login = user.waitFor(LoginActivity.class);
        expectToast(user, () -> user.click(R.id.v_login_wx), "您还没有安装微信");
        expectToast(user, () -> user.click(R.id.v_login_qq), "授权失败 此环境无法连接QQ");
        assertSame(login, user.waitFor(LoginActivity.class));
        expectToast(user, () -> user.click(R.id.v_login_wb), "授权失败 此环境无法连接微博");
        assertSame(login, user.waitFor(LoginActivity.class));
        host.install("com.tencent.mm", "weixin");
        host.install("com.tencent.mobileqq");
        host.install("com.alipay.app", "alipays");
        expectToast(user, () -> user.click(R.id.v_login_wx), "授权失败");
        assertSame(login, user.waitFor(LoginActivity.class));
        // From here each app holds an account, so shares go through.
        host.holdAccount("com.tencent.mobileqq", "qq-openid-web");
        host.holdAccount("com.tencent.mm", "wx-openid-web");
        host.holdAccount("com.sina.weibo", "5600067890");

        // The terms page before sign-in: a page from the server; its stats calls.
        user.click(R.id.v_agree);
        user.waitFor(WebActivity.class);
        user.waitForText("用户协议");
        user.callPage("bf", "stats", "{\"id\":\"web_terms\",\"list\":[{\"key\":\"from\",\"value\":\"login\"}]}");
        user.callPage("bf", "stats", "{\"id\":\"web_terms_read\"}");
        user.callPage("bf", "stats", "");
        user.back();
        assertSame(login, user.waitFor(LoginActivity.class));

        MainActivity main = SignInTest.register(user, server, PHONE, "网页用户");
        long room = server.addRoom("网页主播", "网页房间", 1);
        String site = server.baseUrl();

        // Me → my level: the page for the signed-in user (the app appends the session).
        user.clickText("我的");
        user.click(R.id.v_me_grade);
        WebActivity level = user.waitFor(WebActivity.class);
        user.waitForText("我的等级");
        // The page opens pages: two of the server's, one that cannot be reached, and none.
        user.callPage("bf", "pushToNextPageWithUrl", site + "app/butterfly_h5/treasure_box.html");
        assertTrue(user.waitFor(WebActivity.class) != level);
        user.back();
        user.callPage("bf", "pushToNextPageWithUrl", site + "app/butterfly_h5/civilization.html");
        assertTrue(user.waitFor(WebActivity.class) != level);
        user.back();
        expectToast(user, () -> user.callPage("bf", "pushToNextPageWithUrl", deadUrl()), "加载内容失败");
        user.back();
        expectToast(user, () -> user.callPage("bf", "pushToNextPageWithUrl", ""), "获取数据失败");
        // A purchase on the page: done, and short of gold (to recharge); a report without rc.
        expectToast(user, () -> user.callPage("bf", "buyThingsResult", "{\"rc\":1,\"msg\":\"购买成功\"}"), "购买成功");
        expectToast(user, () -> user.callPage("bf", "buyThingsResult", "{\"rc\":2,\"msg\":\"金币不足\"}"), "金币不足");
        user.waitFor(ChargeActivity.class);
        user.back();
        expectToast(user, () -> user.callPage("bf", "buyThingsResult", "{\"msg\":\"?\"}"), "读取数据失败");
        // Jump to a module: recharge; an unknown module.
        user.callPage("bf", "jumpToAppModule", "{\"type\":1}");
        user.waitFor(ChargeActivity.class);
        user.back();
        expectToast(user, () -> user.callPage("bf", "jumpToAppModule", "{\"type\":2}"), "当前版本不支持");
        // Links on the page: the pay apps take theirs and pay nothing; the app's own opens a profile.
        user.tapLink("alipays://platformapi/startapp?appId=20000067&orderId=web-1");
        user.waitFor(AppHost.OtherApp.class);
        user.back();
        user.tapLink("weixin://wap/pay?prepayid=web-2");
        user.waitFor(AppHost.OtherApp.class);
        user.back();
        user.tapLink("butterfly://app?type=1&uid=" + room);
        user.waitFor(ProfileActivity.class);
        user.back();
        assertSame(level, user.waitFor(WebActivity.class));

        // Share from the page: to QQ alone (its share screen opens and shares), then through the
        // share dialog to Weibo (a short link from the server) and WeChat; a share without a url.
        String invite = "{\"rc\":1,\"url\":\"" + site + "app/butterfly_share/share_app.html\",\"title\":\"来蝶声\",\"tag\":\"level\"";
        expectToast(user, () -> user.callPage("bf", "shareToThirdPlatform", invite + ",\"type_list\":[3]}"), "分享成功");
        user.callPage("bf", "shareToThirdPlatform", invite + "}");
        expectToast(user, () -> user.clickInDialog(R.id.v_share_wb), "分享成功");
        user.callPage("bf", "shareToThirdPlatform", invite + "}");
        user.clickInDialog(R.id.v_wechat_friend);
        shareReports(user, server, 2);
        expectToast(user, () -> user.callPage("bf", "shareToThirdPlatform", "{\"rc\":1,\"title\":\"来蝶声\"}"), "读取数据失败");

        // The page sends the user into a room; share the room to QQ, Weibo and WeChat.
        user.callPage("bf", "userWillEnterLive", "{\"rc\":1,\"des_uid\":" + room + "}");
        LiveRoomActivity inRoom = user.waitFor(LiveRoomActivity.class);
        user.waitForText("网页房间");
        user.click(R.id.iv_live_share);
        expectToast(user, () -> user.clickInDialog(R.id.v_qq_friend), "分享成功");
        user.click(R.id.iv_live_share);
        expectToast(user, () -> user.clickInDialog(R.id.v_share_wb), "分享成功");
        user.click(R.id.iv_live_share);
        user.clickInDialog(R.id.v_wechat_friend);
        shareReports(user, server, 4);
        assertSame(inRoom, user.waitFor(LiveRoomActivity.class));

        // Back to the home screen; a page that answers no room (rc 0) keeps the user on it; one
        // sends the user to another room.
        user.back();
        assertSame(main, user.waitFor(MainActivity.class));
        user.click(R.id.v_me_grade);
        WebActivity page = user.waitFor(WebActivity.class);
        expectToast(user, () -> user.callPage("bf", "userWillEnterLive", "{\"rc\":0,\"msg\":\"直播已结束\"}"), "直播已结束");
        assertSame(page, user.waitFor(WebActivity.class));
        // Jump to recharge, closing the page.
        user.callPage("bf", "jumpToAppModule", "{\"type\":1,\"is_close\":true}");
        user.waitFor(ChargeActivity.class);
        user.back();
        assertSame(main, user.waitFor(MainActivity.class));
        assertTrue(page.isDestroyed());
        user.click(R.id.v_me_grade);
        user.waitFor(WebActivity.class);
        long room2 = server.addRoom("第二主播", "第二房间", 2);
        user.callPage("bf", "userWillEnterLive", "{\"rc\":1,\"des_uid\":" + room2 + "}");
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("第二房间");
        user.back();
        assertSame(main, user.waitFor(MainActivity.class));

        // Share from invite: QQ, WeChat moments and Weibo, each shared in its share screen.
        user.click(R.id.v_me_invite);
        user.click(R.id.tv_to_share);
        expectToast(user, () -> user.clickInDialog(R.id.v_qq_friend), "分享成功");
        user.click(R.id.tv_to_share);
        user.clickInDialog(R.id.v_wechat_circle);
        shareReports(user, server, 6);
        user.click(R.id.tv_to_share);
        expectToast(user, () -> user.clickInDialog(R.id.v_share_wb), "分享成功");
        user.back();

        // Deep links while the app runs: the launcher hands the query to the home screen, which
        // opens a room or a profile; a type it does not know, or none, opens nothing.
        host.view("butterfly://app?type=100&uid=" + room);
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("网页房间");
        user.back();
        assertSame(main, user.waitFor(MainActivity.class));
        host.view("butterfly://app?type=1&uid=" + room2);
        user.waitFor(ProfileActivity.class);
        user.waitForText("第二主播");
        user.back();
        host.view("butterfly://app?type=7&uid=" + room);
        assertSame(main, user.waitFor(MainActivity.class));
        host.view("butterfly://app?uid=" + room);
        assertSame(main, user.waitFor(MainActivity.class));

        // The launcher's ad, on a start after the app's task was removed: its countdown, then
        // skip; an ad whose tap opens a page with share, shared to QQ.
        JsonObject live = new JsonObject();
        live.addProperty("uid", room2);
        JsonObject toRoom = new JsonObject();
        toRoom.addProperty("type", 6);
        toRoom.add("live", live);
        server.setOpenAd(adPicture(), 3, System.currentTimeMillis() + 3600000L, toRoom);
        host.removeTask();
        host.launch();
        user.waitFor(LauncherActivity.class);
        user.waitForText("跳过 2");
        user.click(R.id.v_time);
        main = user.waitFor(MainActivity.class);
        JsonObject web = new JsonObject();
        web.addProperty("url", site + "app/butterfly_share/fun_live.html?id=" + room);
        web.addProperty("title", "房间推荐");
        web.addProperty("share_title", "来听网页房间");
        web.addProperty("share_des", "网页主播在等你");
        JsonObject jump = new JsonObject();
        jump.addProperty("type", 3);
        jump.add("web", web);
        server.setOpenAd(adPicture(), 5, System.currentTimeMillis() + 3600000L, jump);
        host.removeTask();
        host.launch();
        user.waitFor(LauncherActivity.class);
        user.waitForText("跳过 1");
        user.click(R.id.iv_cover);
        user.waitFor(WebActivity.class);
        user.waitForText("房间推荐");
        user.clickText("分享");
        expectToast(user, () -> user.clickInDialog(R.id.v_qq_friend), "分享成功");
        user.back();
        main = user.waitFor(MainActivity.class);

        // An ad past its time does not show; a deep link on a fresh start goes through the
        // launcher to the home screen and on to the room.
        server.setOpenAd(adPicture(), 3, System.currentTimeMillis() - 1000, toRoom);
        host.removeTask();
        host.view("butterfly://app?type=100&uid=" + room2);
        LauncherActivity launcher = user.waitFor(LauncherActivity.class);
        assertEquals(View.GONE, launcher.findViewById(R.id.tv_time).getVisibility());
        user.waitFor(LiveRoomActivity.class);
        user.waitForText("第二房间");
        return main;
    }

    /** The ad's picture, as its operator would upload it. */
    private static byte[] adPicture() {
        Bitmap bmp = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(90, 160, 220));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(64);
        canvas.drawText("开屏广告", 50, 320, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** A page address where nothing answers. */
    private static String deadUrl() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/gone.html";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the server holds this many share reports. */
    private static void shareReports(User user, BackendServer server, int count) {
        user.waitUntil(count + " share reports", () -> server.reports("report_share").size() == count);
    }

    /** Does the action and waits for a toast with the text that comes after it. */
    private static void expectToast(User user, Runnable action, String text) {
        int before = user.host().toasts.size();
        action.run();
        user.waitUntil("toast " + text, () -> user.host().toasts.subList(before, user.host().toasts.size()).contains(text));
    }
}
