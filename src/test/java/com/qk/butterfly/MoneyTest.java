package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.me.AuthActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.GoldCovertActivity;
import com.qk.butterfly.module.me.IncomeNewActivity;
import com.qk.butterfly.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import stubs.server.BackendServer;
import unnamed.InputValidator;

/**
 * The money jobs through the app's own screens: the points another user's gifts brought show as
 * income and are converted to gold; withdrawing asks for real-name auth, which the face check
 * never passes; a recharge makes an order on the server that the pay stand-ins never pay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MoneyTest {

    private static final String PHONE = "13800138017";
    private static final String NAME = "钱多多";

    @Test
    public void convertWithdrawAndRecharge() throws Exception {
        AppHost host = new AppHost(new File("target/screens-money"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        JsonObject held = drive(new User(host), server);
        host.finish();

        assertEquals("50 points became 5 gold; no gold for the orders", 5, held.get("gold").getAsInt());
        assertEquals(0, held.get("point").getAsInt());
        assertEquals("[\"1/1\",\"2/2\",\"2/2\"]", held.get("orders").toString());
        assertEquals("the last name given, waiting for the face check", "李四", held.get("real_name").getAsString());
        assertEquals("the wrong ID number never reached the face check", 2,
                host.toasts.stream().filter("人脸认证失败，请重试"::equals).count());
    }

    /** What the auth screen lets through to the server: a name in Chinese and a valid ID number. */
    @Test
    public void realNameAndIdNumber() {
        assertTrue(InputValidator.validateIdCard("110105199003074616"));
        assertTrue("check digit X", InputValidator.validateIdCard("11010519800101106X"));
        assertTrue("15 digits, born 1985", InputValidator.validateIdCard("440301850101123"));
        assertFalse("wrong check digit", InputValidator.validateIdCard("110105199003074617"));
        assertFalse("17 digits", InputValidator.validateIdCard("11010519900307461"));
        assertTrue(InputValidator.validateName("欧阳·娜娜"));
        assertFalse(InputValidator.validateName("Zhang San"));
        assertFalse("one character", InputValidator.validateName("张"));
    }

    /**
     * The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=money). Returns
     * what the server then holds of the user's money.
     */
    public static JsonObject drive(User user, BackendServer server) {
        SignInTest.register(user, server, PHONE, NAME);

        // Another user finds this one by name and sends five lollipops, the server's free gifts,
        // worth 10 points each.
        Peer fan = Peer.register(server, "13900139017", "阿礼");
        long uid = fan.call("search/search_record", "keyword", NAME, "page", 0, "type", 0)
                .getAsJsonArray("user_list").get(0).getAsJsonObject().get("uid").getAsLong();
        fan.call("gift/give_gift", "to_uid", uid, "gift_id", 2, "num", 5, "room_id", "");
        System.out.println("server: " + server.moneyOf(PHONE));

        // Income: the server's points. Convert: a count not in tens and more than the balance are
        // refused; 10, 20 and then all of the rest become gold.
        user.clickText("我的");
        user.click(R.id.v_me_income);
        user.waitFor(IncomeNewActivity.class);
        user.waitForText("50");
        user.click(R.id.tv_my_covert);
        Activity covert = user.waitFor(GoldCovertActivity.class);
        shows(user, covert, "50", "0");
        user.type(R.id.et_gold, "15");
        user.click(R.id.tv_commit);
        user.waitForToast("兑换积分值请输入10的整数倍");
        user.type(R.id.et_gold, "60");
        user.waitForToast("兑换积分不能大于你的积分总额");
        user.type(R.id.et_gold, "10");
        user.click(R.id.tv_commit);
        user.waitForToast("兑换成功");
        shows(user, covert, "40", "1");
        user.type(R.id.et_gold, "20");
        user.click(R.id.tv_commit);
        shows(user, covert, "20", "3");
        user.clickText("全部兑换");
        user.click(R.id.tv_commit);
        shows(user, covert, "0", "5");
        user.clickText("全部兑换");
        user.waitForToast("当前没有可以兑换的积分");
        System.out.println("server: " + server.moneyOf(PHONE));
        user.click(R.id.v_back);

        // Withdraw asks for real-name auth first: an SMS code, a name and an ID number. No code
        // and a wrong check digit are refused on the screen; a good 18-digit and a good 15-digit
        // number reach the server and then the face check, which never passes.
        user.waitFor(IncomeNewActivity.class);
        user.waitForText("0");
        auth(user, server, "张三", "110105199003074617", "110105199003074616", 1);
        System.out.println("server: " + server.moneyOf(PHONE));
        auth(user, server, "李四", null, "440301850101123", 2);
        System.out.println("server: " + server.moneyOf(PHONE));
        user.click(R.id.v_back);

        // Recharge: the server's items, with the gold the conversion brought. Alipay answers
        // unpaid; WeChat first is not on the device, then it is and answers unpaid through
        // WXPayEntryActivity. The gold stays.
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_gold);
        Activity charge = user.waitFor(ChargeActivity.class);
        user.waitForText("5");
        user.clickText("60金币");
        user.clickInDialog(R.id.v_zfb);
        user.waitForToast("支付失败");
        user.clickText("300金币");
        user.clickInDialog(R.id.v_wxzf);
        user.waitForToast("您还没有安装微信");
        // The device: WeChat installed (its package only; the stand-in pays nothing).
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        user.clickText("300金币");
        user.clickInDialog(R.id.v_wxzf);
        user.waitForReached(WXPayEntryActivity.class);
        user.waitFor(ChargeActivity.class);
        assertEquals("5", ((TextView) charge.findViewById(R.id.tv_gold_text)).getText().toString());
        JsonObject held = server.moneyOf(PHONE);
        System.out.println("server: " + held);
        return held;
    }

    /** Waits until the convert screen shows the points and the gold. */
    private static void shows(User user, Activity covert, String points, String gold) {
        TextView pointView = covert.findViewById(R.id.tv_point_number);
        TextView goldView = covert.findViewById(R.id.tv_gold_number);
        user.waitUntil(points + " points and " + gold + " gold", () -> pointView.getText().toString().equals(points)
                && goldView.getText().toString().equals(gold));
    }

    /**
     * From the income screen: withdraw, the prompt to real-name auth, and the auth screen with a
     * new SMS code; a wrong ID number first when one is given, then the good one, which ends at
     * the face check's failure (the time-th), back on the income screen.
     */
    private static void auth(User user, BackendServer server, String name, String wrongId, String id, int time) {
        user.click(R.id.tv_my_cash_point);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(AuthActivity.class);
        user.type(R.id.et_name, name);
        user.type(R.id.et_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitForToast("验证码已发送", time + 1);
        if (wrongId != null) {
            user.clickText("下一步");
            user.waitForToast("请输入验证码");
            user.type(R.id.et_code, server.lastCode(PHONE));
            user.type(R.id.et_id_number, wrongId);
            user.clickText("下一步");
            user.type(R.id.et_id_number, id);
        } else {
            user.type(R.id.et_code, server.lastCode(PHONE));
            user.type(R.id.et_id_number, id);
        }
        user.clickText("下一步");
        user.waitForToast("人脸认证失败，请重试", time);
        user.click(R.id.v_back);
        user.waitFor(IncomeNewActivity.class);
    }
}
