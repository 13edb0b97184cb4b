package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.me.AuthActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.GoldCovertActivity;
import com.qk.butterfly.module.me.IncomeApplyActivity;
import com.qk.butterfly.module.me.IncomeBindZFBActivity;
import com.qk.butterfly.module.me.IncomeNewActivity;
import com.qk.butterfly.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.stream.Collectors;

import stubs.server.BackendServer;
import unnamed.InputValidator;
import unnamed.UserDataManager;

/**
 * The money jobs through the app's own screens: the points another user's gifts brought show as
 * income and are converted to gold; withdrawing asks for real-name auth, which the server grants
 * after the face check; a hall owner's lobby points are converted; withdraws go to the Alipay
 * account bound (and changed after a second face check); a recharge makes an order on the server
 * that the pay stand-ins never pay, and a paid answer, set by the test alone, makes the app read
 * the balance again.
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
        User user = new User(host);
        JsonObject held = drive(user, server);

        assertEquals("50 points became 5 gold, 30 lobby points 3 more; no gold for the orders", 8, held.get("gold").getAsInt());
        assertEquals("300 points withdrawn as 10 and 20 yuan", 0, held.get("point").getAsInt());
        assertEquals(0, held.get("lobby_point").getAsInt());
        assertEquals("[\"1/1\",\"2/2\",\"2/2\"]", held.get("orders").toString());
        assertEquals("张三", held.get("real_name").getAsString());
        assertTrue("verified after the face check", held.get("authed").getAsBoolean());
        assertEquals("zhangsan@example.com/张三", held.get("alipay").getAsString());
        assertEquals("[\"0/100/1000/13800138017\",\"0/200/2000/zhangsan@example.com\"]", held.get("withdrawals").toString());
        assertEquals("the auth screen's face check, then the Alipay change's", "[验证成功, 认证成功]",
                host.toasts.stream().filter(t -> t.endsWith("证成功")).collect(Collectors.toList()).toString());

        // A paid answer, which only this test's own call gives: the app reads the balance again
        // (the operators' credit meanwhile shows) and says nothing of a failure.
        user.waitFor(ChargeActivity.class);
        server.creditGold(server.uidOf(PHONE), 60);
        long failures = host.toasts.stream().filter("支付失败"::equals).count();
        PayTask.setTestResultStatus("9000");
        try {
            user.clickText("60金币");
            user.clickInDialog(R.id.v_zfb);
            user.waitForText(R.id.tv_gold_text, "68");
        } finally {
            PayTask.setTestResultStatus(null);
        }
        assertEquals(failures, host.toasts.stream().filter("支付失败"::equals).count());
        assertEquals("[\"1/1\",\"2/2\",\"2/2\",\"1/1\"]", server.moneyOf(PHONE).get("orders").toString());
        host.finish();
    }

    /** What the auth screen lets through to the server: a name in Chinese and a valid ID number. */
    @Test
    public void realNameAndIdNumber() {
        assertTrue(InputValidator.validateIdCard("110105199003074616"));
        assertTrue("check digit X", InputValidator.validateIdCard("11010519800101106X"));
        assertTrue("15 digits, born 1985", InputValidator.validateIdCard("440301850101123"));
        assertFalse("wrong check digit", InputValidator.validateIdCard("110105199003074617"));
        assertFalse("17 digits", InputValidator.validateIdCard("11010519900307461"));
        assertFalse("15 characters, one a letter", InputValidator.validateIdCard("44030185010112X"));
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
        convert(user, covert, "10", "40", "1");
        user.waitForToast("兑换成功");
        convert(user, covert, "20", "20", "3");
        convert(user, covert, null, "0", "5");
        user.clickText("全部兑换");
        user.waitForToast("当前没有可以兑换的积分");
        System.out.println("server: " + server.moneyOf(PHONE));
        user.click(R.id.v_back);

        // Withdraw asks for real-name auth first: an SMS code, a name and an ID number. No code
        // and a wrong check digit are refused on the screen; the good number reaches the server,
        // the face check answers after a live face and the server verifies the account.
        user.waitFor(IncomeNewActivity.class);
        user.waitForText("0");
        auth(user, server, "张三", "110105199003074617", "110105199003074616");
        System.out.println("server: " + server.moneyOf(PHONE));

        // Meanwhile the operators make the user a hall owner and set the withdraw amounts; 阿礼, credited
        // gold, gives three sports cars in the user's room: 300 points and 30 lobby points.
        server.makeHallOwner(uid);
        server.addWithdrawProduct(100, 1000);
        server.addWithdrawProduct(200, 2000);
        server.addWithdrawProduct(500, 5000);
        server.creditGold(fan.uid, 300);
        fan.call("live/enter_live", "room_id", uid, "pwd", "");
        fan.call("live/live_give", "room_id", uid, "gift_id", 3, "num", 2, "to_uid", uid);
        fan.call("live/live_give", "room_id", uid, "gift_id", 3, "num", 1, "to_uid", uid);
        System.out.println("server: " + server.moneyOf(PHONE));

        // my_info now says so (auth_state), and the settings show it.
        user.click(R.id.v_back);
        user.waitFor(MainActivity.class);
        user.waitUntil("my_info's auth_state and lobby points", () -> UserDataManager.meInfo.auth_state == 1
                && UserDataManager.meInfo.room_type == 1 && UserDataManager.meInfo.lobby_ponit == 30);
        user.click(R.id.v_me_setting);
        user.click(R.id.v_get_face);
        user.waitForToast("已实名认证");
        user.back();

        // 我的收益 shows the lobby section; its points convert as the user's do.
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_income);
        Activity income = user.waitFor(IncomeNewActivity.class);
        user.waitForText(R.id.tv_ting_number, "30");
        user.waitForText(R.id.tv_my_number, "300");
        assertTrue(income.findViewById(R.id.v_ting_bottom).isShown());
        user.screen("lobby");
        user.click(R.id.tv_ting_covert);
        covert = user.waitFor(GoldCovertActivity.class);
        shows(user, covert, "30", "5");
        user.type(R.id.et_gold, "25");
        user.click(R.id.tv_commit);
        user.waitForToast("兑换积分值请输入10的整数倍", 2);
        convert(user, covert, "10", "20", "6");
        convert(user, covert, null, "0", "8");
        System.out.println("server: " + server.moneyOf(PHONE));
        user.click(R.id.v_back);

        // Withdraw: the server's amounts. 50元 costs more than the 300 points; 10元 first asks for
        // an Alipay account, bound after two empty fields are refused, then is paid out.
        user.waitFor(IncomeNewActivity.class);
        user.click(R.id.tv_my_cash_point);
        user.waitFor(IncomeApplyActivity.class);
        user.waitForText("50元");
        user.click(R.id.v_agree_money);
        user.clickText("50元");
        user.click(R.id.tv_commit);
        user.waitForToast("对不起，积分不足够兑现选择的金额");
        user.clickText("10元");
        user.click(R.id.tv_commit);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(IncomeBindZFBActivity.class);
        user.click(R.id.tv_bind);
        user.waitForToast("请输入支付宝账号");
        user.type(R.id.et_account, PHONE);
        user.click(R.id.tv_bind);
        user.waitForToast("请输入支付宝姓名");
        user.type(R.id.et_name, "张三");
        bind(user, "138****8017", 1);
        withdraw(user, "10");
        user.waitForText(R.id.tv_my_number, "200");
        System.out.println("server: " + server.moneyOf(PHONE));

        // Again: the server's account shows; changing it takes a face check first, then 20元 goes
        // to the new one.
        user.click(R.id.tv_my_cash_point);
        user.waitFor(IncomeApplyActivity.class);
        user.waitForText("支付宝账号：" + PHONE);
        user.clickText("真实姓名：张三");
        user.waitFor(IncomeBindZFBActivity.class);
        user.waitForText("修改支付宝");
        user.click(R.id.tv_bind);
        user.waitForToast("认证成功");
        user.type(R.id.et_account, "zhangsan@example.com");
        bind(user, "zha***n@example.com", 2);
        user.click(R.id.v_agree_money);
        user.clickText("20元");
        withdraw(user, "20");
        user.waitForText(R.id.tv_my_number, "0");
        System.out.println("server: " + server.moneyOf(PHONE));
        user.click(R.id.v_back);

        // Recharge: the server's items, with the gold the conversion brought. Alipay answers
        // unpaid; WeChat first is not on the device, then it is and answers unpaid through
        // WXPayEntryActivity. The gold stays.
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_gold);
        Activity charge = user.waitFor(ChargeActivity.class);
        user.waitForText("8");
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
        assertEquals("8", ((TextView) charge.findViewById(R.id.tv_gold_text)).getText().toString());
        JsonObject held = server.moneyOf(PHONE);
        System.out.println("server: " + held);
        return held;
    }

    /** Converts the count (all with null) and waits until the screen shows the points and the gold left. */
    private static void convert(User user, Activity covert, String count, String points, String gold) {
        if (count == null) {
            user.clickText("全部兑换");
        } else {
            user.type(R.id.et_gold, count);
        }
        user.click(R.id.tv_commit);
        shows(user, covert, points, gold);
    }

    /** Waits until the convert screen shows the points and the gold. */
    private static void shows(User user, Activity covert, String points, String gold) {
        TextView pointView = covert.findViewById(R.id.tv_point_number);
        TextView goldView = covert.findViewById(R.id.tv_gold_number);
        user.waitUntil(points + " points and " + gold + " gold", () -> pointView.getText().toString().equals(points)
                && goldView.getText().toString().equals(gold));
    }

    /**
     * From the income screen: withdraw, the prompt to real-name auth, and the auth screen with an
     * SMS code; no code and a wrong ID number first, then the good one, which the face check and
     * the server accept: back on the income screen.
     */
    private static void auth(User user, BackendServer server, String name, String wrongId, String id) {
        user.click(R.id.tv_my_cash_point);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(AuthActivity.class);
        user.type(R.id.et_name, name);
        user.type(R.id.et_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitForToast("验证码已发送", 2);
        user.clickText("下一步");
        user.waitForToast("请输入验证码");
        user.type(R.id.et_code, server.lastCode(PHONE));
        user.type(R.id.et_id_number, wrongId);
        user.clickText("下一步");
        user.type(R.id.et_id_number, id);
        user.clickText("下一步");
        user.waitForToast("验证成功");
        user.waitFor(IncomeNewActivity.class);
    }

    /** Binds what the fields hold (the time-th), confirmed; the withdraw screen shows it masked. */
    private static void bind(User user, String masked, int time) {
        user.click(R.id.tv_bind);
        user.clickTextInDialog("确认");
        user.waitForToast("绑定成功", time);
        user.waitFor(IncomeApplyActivity.class);
        user.waitForText("支付宝账号：" + masked);
    }

    /** Commits the amount chosen, confirms it and the success, back on the income screen. */
    private static void withdraw(User user, String yuan) {
        user.click(R.id.tv_commit);
        user.waitForText("¥" + yuan + "元");
        user.clickInDialog(R.id.tv_ok);
        user.waitForText("提现成功");
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(IncomeNewActivity.class);
    }
}
