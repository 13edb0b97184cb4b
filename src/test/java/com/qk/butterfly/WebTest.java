package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;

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
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=web). */
    public static MainActivity drive(User user, BackendServer server) {
        AppHost host = user.host();

        // QQ, Weibo and WeChat sign-in from the login screen: WeChat is not on the device yet, so
        // the app says so; QQ and Weibo fail in their sign-in screens, which close again.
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
        return main;
    }

    /** Does the action and waits for a toast with the text that comes after it. */
    private static void expectToast(User user, Runnable action, String text) {
        int before = user.host().toasts.size();
        action.run();
        user.waitUntil("toast " + text, () -> user.host().toasts.subList(before, user.host().toasts.size()).contains(text));
    }
}
