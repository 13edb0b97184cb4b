package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.CommitPwdActivity;
import com.qk.butterfly.module.login.ForGetPwdActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.login.RegisterInfoActivity;
import com.qk.butterfly.third.qq.TencentLoginActivity;
import com.qk.butterfly.third.sina.SinaLoginActivity;
import com.qk.butterfly.utils.image.crop.CropImageActivity;
import com.qk.butterfly.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Collections;

import stubs.server.BackendServer;
import unnamed.ImageSelectActivity;

/**
 * The sign-in job through the app's own screens: a new user registers by SMS code, sets a
 * password in the settings (which signs them out), fails once with a wrong password and signs in
 * with the right one to the home list of the server's rooms and its banner; resets a forgotten
 * password by SMS code and signs in with it; then signs new QQ, WeChat and Weibo accounts in
 * through registration, out, and in again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret-2026";
    private static final String NEW_PASSWORD = "found-2027";
    /** The rooms BackendServer.start() seeds. */
    private static final String[] ROOMS = {"欢迎来到语音房", "一起聊聊天", "晚安电台", "唱歌给你听"};

    @Test
    public void registerSignOutAndSignInWithPassword() throws Exception {
        AppHost host = new AppHost(new File("target/screens-signin"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        drive(new User(host), server);
        host.finish();
        for (Class<?> screen : new Class<?>[]{ForGetPwdActivity.class, TencentLoginActivity.class,
                WXEntryActivity.class, SinaLoginActivity.class}) {
            assertTrue(screen.getSimpleName(), host.reached.contains(screen.getName()));
        }
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=signin). */
    public static void drive(User user, BackendServer server) {
        register(user, server, PHONE, "小蝶");

        // Home: Me → settings → set a password, which signs out. The row asks the server for the
        // bound phone first; its label tells when it has answered.
        user.clickText("我的");
        user.click(R.id.v_me_setting);
        user.waitForText("更绑手机");
        user.click(R.id.v_update_pwd);
        user.waitFor(CommitPwdActivity.class);
        user.type(R.id.et_pwd1, PASSWORD);
        user.type(R.id.et_pwd2, PASSWORD);
        user.click(R.id.tv_to_commit);

        // Password login: a wrong password shows the server's message and stays; the right one
        // reaches the home list of the server's rooms.
        LoginActivity login = user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, PHONE);
        user.type(R.id.et_login_pwd, "wrong-" + PASSWORD);
        user.click(R.id.tv_to_login);
        user.waitForToast("密码错误");
        assertSame(login, user.waitFor(LoginActivity.class));
        user.type(R.id.et_login_pwd, PASSWORD);
        user.click(R.id.tv_to_login);
        MainActivity main = user.waitFor(MainActivity.class);
        for (String room : ROOMS) {
            user.waitForText(room);
        }
        ViewGroup banner = main.findViewById(R.id.v_banner);
        int pictures = 0;
        for (int i = 0; i < banner.getChildCount(); i++) {
            pictures += banner.getChildAt(i) instanceof SimpleDraweeView ? 1 : 0;
        }
        assertEquals("the server's one banner", 1, pictures);

        // Forgotten password (忘记密码 on the password login): the next step waits for both the
        // phone and its code; a phone bound to no account and a wrong code are refused; the right
        // code leads to a new password, which signs in.
        signOut(user);
        user.click(R.id.v_login_pwd);
        user.click(R.id.tv_unknow_pwd);
        ForGetPwdActivity forget = user.waitFor(ForGetPwdActivity.class);
        user.type(R.id.et_forget_phone, "13700137000");
        assertFalse("no code yet", forget.findViewById(R.id.tv_to_next).isEnabled());
        user.click(R.id.tv_get_code);
        user.waitForNextToast("验证码已发送");
        user.type(R.id.et_forget_code, server.lastCode("13700137000"));
        user.click(R.id.tv_to_next);
        user.waitForNextToast("该手机号未绑定蝶声号");
        user.back();
        user.click(R.id.tv_unknow_pwd);
        forget = user.waitFor(ForGetPwdActivity.class);
        user.type(R.id.et_forget_code, "000000");
        assertFalse("no phone yet", forget.findViewById(R.id.tv_to_next).isEnabled());
        user.type(R.id.et_forget_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitForNextToast("验证码已发送");
        user.type(R.id.et_forget_code, "0" + server.lastCode(PHONE));
        user.click(R.id.tv_to_next);
        user.waitForNextToast("验证码错误");
        user.type(R.id.et_forget_code, server.lastCode(PHONE));
        user.click(R.id.tv_to_next);
        user.waitFor(CommitPwdActivity.class);
        user.type(R.id.et_pwd1, NEW_PASSWORD);
        user.type(R.id.et_pwd2, NEW_PASSWORD);
        user.click(R.id.tv_to_commit);
        user.waitForNextToast("新密码已生效，请重新登录");
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, PHONE);
        user.type(R.id.et_login_pwd, NEW_PASSWORD);
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);

        // QQ, WeChat and Weibo, each signed in to an account on the device that the app has not
        // seen: registration (WeChat's and Weibo's name, picture and sex filled from the platform,
        // QQ's sex), home; out, then the same account straight to home.
        signOut(user);
        platform(user, server, "com.tencent.mobileqq", R.id.v_login_qq, "qq-openid-7", "QQ蝶友", 2);
        user.host().install("com.tencent.mm", "weixin");
        platform(user, server, "com.tencent.mm", R.id.v_login_wx, "wx-openid-8", "微信蝶友", 1);
        platform(user, server, "com.sina.weibo", R.id.v_login_wb, "5600012345", "微博蝶友", 2);
    }

    /** On the register screen, the photo from the gallery (which the host must hold) or the camera, cropped. */
    private static void pickAvatar(User user, boolean camera) {
        user.click(R.id.iv_camera);
        user.clickInDialog(camera ? R.id.btn_photo : R.id.btn_album);
        if (camera) {
            user.shoot(CropImageActivity.class);
        } else {
            user.waitFor(ImageSelectActivity.class);
            user.click(R.id.iv_1);
            user.waitFor(CropImageActivity.class);
        }
        user.click(R.id.save);
        user.waitFor(RegisterInfoActivity.class);
    }

    /** Me → settings → 退出登录, to the login screen. */
    public static void signOut(User user) {
        user.clickText("我的");
        user.click(R.id.v_me_setting);
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LoginActivity.class);
    }

    /** A new account of the platform's app on the device (sex 1 男, 2 女), signed in by its button twice. */
    private static void platform(User user, BackendServer server, String app, int button, String id, String name, int sex) {
        server.addPlatformAccount(id, name, sex, 0xFF3366);
        user.host().holdAccount(app, id);
        int screens = Collections.frequency(user.host().reached, RegisterInfoActivity.class.getName());
        user.click(button);
        RegisterInfoActivity info = user.waitFor(RegisterInfoActivity.class);
        assertEquals(sex == 1 ? R.id.radio_1 : R.id.radio_2, ((RadioGroup) info.findViewById(R.id.group_sex)).getCheckedRadioButtonId());
        if (button == R.id.v_login_qq) {
            pickAvatar(user, false);
            user.type(R.id.et_name, name);
        }
        user.waitForText(R.id.et_name, name);
        user.click(R.id.et_birthday);
        user.clickInDialog(android.R.id.button1);
        user.clickText("完成");
        user.waitFor(MainActivity.class);
        assertEquals("one registration screen", screens + 1, Collections.frequency(user.host().reached, RegisterInfoActivity.class.getName()));
        // This device consented to the privacy notice at the first sign-up, so none comes.
        long uid = server.uidOfPlatform(id);
        assertEquals(name, server.answer(uid, "user/profile", "to_uid", uid).getAsJsonObject("profile").get("name").getAsString());
        signOut(user);
        user.click(button);
        user.waitFor(MainActivity.class);
        user.clickText("我的");
        user.waitForText(name);
        signOut(user);
    }

    /**
     * A new user signs in as every drive begins (signUp); the home screen's privacy notice, which
     * comes as this device has not consented yet, is agreed to.
     */
    public static MainActivity register(User user, BackendServer server, String phone, String name) {
        return register(user, server, phone, name, false);
    }

    /** The same, the avatar taken with the device's camera (camera) rather than from the gallery. */
    public static MainActivity register(User user, BackendServer server, String phone, String name, boolean camera) {
        MainActivity main = signUp(user, server, phone, name, camera);
        user.clickInDialog(R.id.v_ok);
        return main;
    }

    /** On the login screen: the phone and the SMS code that the server sends to it. */
    public static void enterByCode(User user, BackendServer server, String phone) {
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, phone);
        user.click(R.id.tv_get_code);
        user.waitForNextToast("验证码已发送");
        user.type(R.id.et_login_code, server.lastCode(phone));
        user.click(R.id.tv_to_login);
    }

    /**
     * A new user signs in by phone and SMS code; the unknown phone goes on to register (a photo
     * from the gallery, which the host must hold, or the camera, cropped; name, birthday, sex) and
     * to the home screen.
     */
    public static MainActivity signUp(User user, BackendServer server, String phone, String name, boolean camera) {
        enterByCode(user, server, phone);
        user.waitFor(RegisterInfoActivity.class);
        pickAvatar(user, camera);
        user.type(R.id.et_name, name);
        user.click(R.id.et_birthday);
        user.clickInDialog(android.R.id.button1);
        user.click(R.id.radio_2);
        user.clickText("完成");
        return user.waitFor(MainActivity.class);
    }
}
