package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.CommitPwdActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.login.RegisterInfoActivity;
import com.qk.butterfly.utils.image.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.ImageSelectActivity;

/**
 * The sign-in job through the app's own screens: a new user registers by SMS code, sets a
 * password in the settings (which signs them out), fails once with a wrong password and signs in
 * with the right one to the home list of the server's rooms and its banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret-2026";
    /** The rooms BackendServer.start() seeds. */
    private static final String[] ROOMS = {"欢迎来到语音房", "一起聊聊天", "晚安电台", "唱歌给你听"};

    @Test
    public void registerSignOutAndSignInWithPassword() throws Exception {
        AppHost host = new AppHost(new File("target/screens-signin"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        MainActivity main = drive(new User(host), server);
        host.finish();

        ViewGroup banner = main.findViewById(R.id.v_banner);
        int pictures = 0;
        for (int i = 0; i < banner.getChildCount(); i++) {
            pictures += banner.getChildAt(i) instanceof SimpleDraweeView ? 1 : 0;
        }
        assertEquals("the server's one banner", 1, pictures);
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=signin). */
    public static MainActivity drive(User user, BackendServer server) {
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
        return main;
    }

    /**
     * A new user signs in as every drive begins (signUp); the home screen's privacy notice, which
     * comes as this device has not consented yet, is agreed to.
     */
    public static MainActivity register(User user, BackendServer server, String phone, String name) {
        MainActivity main = signUp(user, server, phone, name);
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
     * from the gallery, which the host must hold, cropped; name, birthday, sex) and to the home screen.
     */
    public static MainActivity signUp(User user, BackendServer server, String phone, String name) {
        enterByCode(user, server, phone);
        user.waitFor(RegisterInfoActivity.class);
        user.click(R.id.iv_camera);
        user.clickInDialog(R.id.btn_album);
        user.waitFor(ImageSelectActivity.class);
        user.click(R.id.iv_1);
        user.waitFor(CropImageActivity.class);
        user.click(R.id.save);
        user.waitFor(RegisterInfoActivity.class);
        user.type(R.id.et_name, name);
        user.click(R.id.et_birthday);
        user.clickInDialog(android.R.id.button1);
        user.click(R.id.radio_2);
        user.clickText("完成");
        return user.waitFor(MainActivity.class);
    }
}
