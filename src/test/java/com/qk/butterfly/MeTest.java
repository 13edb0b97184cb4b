package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.image.ImageBrowseActivity;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.chat.ChatActivity;
import com.qk.butterfly.module.login.CommitPwdActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.me.BackPackActivity;
import com.qk.butterfly.module.me.BgDetailActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.IncomeNewActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.me.ProfileEditActivity;
import com.qk.butterfly.module.me.ProfileNameActivity;
import com.qk.butterfly.module.me.ProfileNoteActivity;
import com.qk.butterfly.module.me.ShopActivity;
import com.qk.butterfly.module.me.UpdateBgActivity;
import com.qk.butterfly.module.web.WebActivity;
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
 * The "me" jobs through the app's own screens: the Me tab, profiles (follow, unfollow, block,
 * report, chat), editing one's own profile, follow and fans lists, blacklist, invite, shop,
 * backpack and settings. Two other users (Peer) follow the user and answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MeTest {

    private static final String PHONE = "13700137000";
    private static final String NAME = "蝶儿";
    private static final String FAN_PHONE = "13900000001";
    private static final String[] PASSWORDS = {"butterfly-1", "butterfly-2", "butterfly-3"};
    /** The pretty numbers the operators grant the user. */
    private static final int[] PRETTY = {888888, 666666};

    @Test
    public void meJobs() throws Exception {
        AppHost host = new AppHost(new File("target/screens-me"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        User user = new User(host);
        long me = drive(user, server);
        host.finish();

        // Signed out at the end, a fan signed in on this device; the password last set signs in
        // (the server checked each old one). The device consented once.
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, server.reports("privacy_policy").size());
        server.answer(0, "login/login", "type", 5, "account", "13700137002", "token", PASSWORDS[2]);
        // Follows: the user follows 阿木 only; both still follow the user; 小雨 was reported.
        JsonObject info = server.answer(me, "user/my_info");
        assertEquals(1, info.get("my_follow_num").getAsInt());
        assertEquals(2, info.get("follow_me_num").getAsInt());
        assertEquals(1, server.reportsOn(uidOf(server, "小雨")).size());
        assertEquals(0, server.answer(me, "user/black_list").getAsJsonArray("list").size());
        // The profile as edited: the second edit's name, note and birthday, the sex changed once,
        // two album photos, the uploaded avatar, the castle (charm Lv.5), the headgear in use.
        JsonObject profile = server.answer(me, "user/profile", "to_uid", me).getAsJsonObject("profile");
        assertEquals("小蝶", profile.get("name").getAsString());
        assertEquals("周末一起唱歌", profile.get("note").getAsString());
        assertEquals("1999-12-01", profile.get("birthday").getAsString());
        assertEquals(1, profile.get("gender").getAsInt());
        assertEquals(2, profile.getAsJsonArray("album").size());
        assertTrue(profile.get("head").getAsString().contains("/files/"));
        JsonObject backpack = server.answer(me, "user/backpack");
        JsonObject headgear = backpack.getAsJsonArray("ornaments_list").get(0).getAsJsonObject();
        JsonObject effect = backpack.getAsJsonArray("effect_list").get(0).getAsJsonObject();
        assertEquals(headgear.get("background").getAsString(), profile.get("decoration_url").getAsString());
        assertEquals(1, headgear.get("status").getAsInt());
        assertEquals("流星", effect.get("name").getAsString());
        assertEquals(1, effect.get("status").getAsInt());
        assertTrue(profile.get("back_url").getAsString().endsWith(background(server, me, "城堡")));
        // Gifts received: charm 210 is Lv.5; a pretty number in use; the backpack seen.
        assertEquals(5, info.get("charm_level").getAsInt());
        assertEquals(2, profile.getAsJsonArray("gift_list").size());
        assertEquals(PRETTY[1], info.get("suid").getAsInt());
        assertFalse(info.get("bag_new").getAsBoolean());
        // Two invites earned 200 gold; the headgear (50) and the effect (80) took 130 of it.
        assertEquals(2, server.answer(me, "user/my_invite").get("invite_user").getAsInt());
        assertEquals(70, info.get("gold").getAsInt());
        assertEquals("13700137002", server.answer(me, "user/my_mobile").get("number").getAsString());
    }

    /** The number of the user of the name, as the search finds it. */
    private static long uidOf(BackendServer server, String name) {
        return server.answer(0, "search/search_record", "keyword", name, "page", 0)
                .getAsJsonArray("user_list").get(0).getAsJsonObject().get("uid").getAsLong();
    }

    private static String background(BackendServer server, long me, String name) {
        for (JsonElement entry : server.answer(me, "user/background_list").getAsJsonArray("background_list")) {
            if (name.equals(entry.getAsJsonObject().get("name").getAsString())) {
                return entry.getAsJsonObject().get("back_url").getAsString();
            }
        }
        throw new AssertionError("no background " + name);
    }

    /**
     * On the bind screen: a short number, another user's phone, then the phone with a wrong code,
     * then with its own code.
     */
    private static void bindPhone(User user, BackendServer server, long me, String phone) {
        user.type(R.id.et_login_phone, phone.substring(0, 7));
        user.type(R.id.et_login_code, "1234");
        user.click(R.id.tv_to_login);
        user.waitForNextToast("请输入正确手机");
        user.type(R.id.et_login_phone, FAN_PHONE);
        user.click(R.id.tv_get_code);
        user.waitForNextToast("验证码已发送");
        user.type(R.id.et_login_code, server.lastCode(FAN_PHONE));
        user.click(R.id.tv_to_login);
        user.waitForNextToast("该手机号已绑定其他账号");
        // Another number waits out the code's countdown, so the user opens the screen again.
        user.back();
        user.click(R.id.v_set_bind_phone);
        user.click(R.id.tv_up_phone);
        user.type(R.id.et_login_phone, phone);
        user.click(R.id.tv_get_code);
        user.waitForNextToast("验证码已发送");
        user.type(R.id.et_login_code, "x" + server.lastCode(phone));
        user.click(R.id.tv_to_login);
        user.waitForNextToast("验证码错误");
        user.type(R.id.et_login_code, server.lastCode(phone));
        user.click(R.id.tv_to_login);
        user.waitUntil("the phone bound on the server", () ->
                phone.equals(server.answer(me, "user/my_mobile").get("number").getAsString()));
    }

    /** Password sign-in on the login screen, to the home list. */
    private static void signIn(User user, String phone, String password) {
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, phone);
        user.type(R.id.et_login_pwd, password);
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);
    }

    private static void buy(User user, String item) {
        user.clickInRow(item, R.id.tv_buy);
        user.clickInDialog(R.id.tv_right);
        user.waitForNextToast("购买成功,已放入背包");
    }

    private static void block(User user) {
        user.click(R.id.iv_top_right);
        user.clickTextInDialog("拉黑");
        user.clickInDialog(R.id.tv_right);
        user.waitForNextToast("已添加至黑名单");
    }

    /**
     * On the edit screen: an empty name is refused, then the name, the note and the birthday
     * (one outside the allowed ages is refused first).
     */
    private static void editProfile(User user, String name, String note, int year, int month, int day) {
        user.click(R.id.v_profile_name);
        user.waitFor(ProfileNameActivity.class);
        user.type(R.id.et_note, "");
        user.click(R.id.tv_top_right);
        user.waitForNextToast("昵称不能为空");
        user.type(R.id.et_note, name);
        user.click(R.id.tv_top_right);
        user.waitForText(R.id.et_profile_name, name);
        user.click(R.id.v_profile_note);
        user.waitFor(ProfileNoteActivity.class);
        user.type(R.id.et_note, note);
        user.back();
        user.waitForText(R.id.tv_profile_note, note);
        user.click(R.id.v_profile_date);
        user.setDateInDialog(1950, 1, 1);
        user.clickInDialog(android.R.id.button1);
        user.waitForNextToast("生日不能超过限定范围");
        user.click(R.id.v_profile_date);
        user.setDateInDialog(year, month, day);
        user.clickInDialog(android.R.id.button1);
        user.waitForText(R.id.tv_profile_date, String.format("%d-%02d-%02d", year, month, day));
    }

    /** The album's add tile (after the photos it had on opening) → a gallery photo, uploaded. */
    private static void addAlbumPhoto(User user, int tile, int count) {
        user.clickChild(R.id.v_album, tile);
        user.clickInDialog(R.id.btn_album);
        user.waitFor(ImageSelectActivity.class);
        user.click(R.id.iv_1);
        user.waitFor(ProfileEditActivity.class);
        user.waitForText(R.id.tv_album, "相册(" + count + ")");
    }

    /**
     * The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=me). Returns the
     * user's number.
     */
    @SuppressWarnings("unchecked")
    public static long drive(User user, BackendServer server) throws Exception {
        Peer fan = Peer.register(server, FAN_PHONE, "小雨");
        Peer friend = Peer.register(server, "13900000002", "阿木");
        SignInTest.register(user, server, PHONE, NAME);
        long me = uidOf(server, NAME);
        // Both follow the user before the Me tab opens.
        fan.call("user/relation", "to_uid", me, "type", 3);
        friend.call("user/relation", "to_uid", me, "type", 3);

        // Me tab: the server's name, number and counts.
        user.clickText("我的");
        user.waitForText(R.id.tv_name, NAME);
        user.waitForText(R.id.tv_uid, String.valueOf(me));
        user.waitForText(R.id.tv_me_follow, "0");
        user.waitForText(R.id.tv_me_fans, "2");
        user.click(R.id.v_uid_copy);
        user.waitForNextToast("已复制到剪贴板");
        // The entries that lead to other areas' screens: charge, income, level page.
        Object[][] entries = {{R.id.v_me_gold, ChargeActivity.class}, {R.id.v_me_income, IncomeNewActivity.class},
                {R.id.v_me_grade, WebActivity.class}};
        for (Object[] entry : entries) {
            user.click((Integer) entry[0]);
            user.waitFor((Class<? extends Activity>) entry[1]);
            user.back();
            user.waitFor(MainActivity.class);
        }

        profiles(user, friend, me);
        ownProfile(user);
        followsAndInvites(user, server, me);
        levelsAndGifts(user, server, me);
        shopAndBackpack(user, server, me);
        settings(user, server, me);
        // Another account on this device: the device has consented, so no privacy notice comes.
        SignInTest.enterByCode(user, server, FAN_PHONE);
        user.waitFor(MainActivity.class);
        user.idle(3000);
        assertFalse("no privacy notice", user.dialogShown());
        return me;
    }

    /** Two fans' profiles: follow, unfollow, chat, report, block; one blocks the user back. */
    private static void profiles(User user, Peer friend, long me) {
        // Fans → a fan's profile: follow back (the counts change on the server), unfollow after
        // the confirmation, follow again.
        user.click(R.id.v_me_fans);
        user.clickText("小雨");
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "小雨");
        user.click(R.id.v_is_follow);
        user.waitForNextToast("关注成功");
        user.waitForText(R.id.v_has_follow, "已关注");
        user.click(R.id.v_has_follow);
        user.clickInDialog(R.id.tv_right);
        user.waitForNextToast("已取消关注");
        user.waitForText(R.id.v_is_follow, "关注");
        user.click(R.id.v_is_follow);
        user.waitForNextToast("关注成功");
        // Chat with the fan, back; report them (a reason from the list).
        user.click(R.id.v_is_message);
        user.waitFor(ChatActivity.class);
        user.back();
        user.waitFor(ProfileActivity.class);
        user.click(R.id.iv_top_right);
        user.clickTextInDialog("举报");
        user.clickTextInDialog("垃圾广告");
        user.waitForNextToast("举报成功，我们会尽快处理");
        user.back();
        user.waitFor(MainActivity.class);
        user.back();

        // The other fan: follow, then block them; a user who has blocked you cannot be followed.
        user.waitForText(R.id.tv_me_fans, "2");
        user.click(R.id.v_me_fans);
        user.clickText("阿木");
        user.waitForText(R.id.tv_name, "阿木");
        user.click(R.id.v_is_follow);
        user.waitForNextToast("关注成功");
        block(user);
        user.back();
        friend.call("user/set_black", "to_uid", me, "add", true);
        user.clickText("小雨");
        user.waitForText(R.id.tv_name, "小雨");
        user.click(R.id.v_has_follow);
        user.clickInDialog(R.id.tv_right);
        user.waitForNextToast("已取消关注");
        block(user);
        user.back();
        user.clickText("阿木");
        user.waitForText(R.id.tv_name, "阿木");
        user.click(R.id.v_has_follow);
        user.waitForNextToast("对方拒收您的消息");
        user.back();
        user.back();
    }

    /** One's own profile: edited twice, its album and avatar browsed, backgrounds applied. */
    private static void ownProfile(User user) {
        // One's own profile → edit. Saving with nothing changed is refused.
        user.click(R.id.v_me_detail);
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, NAME);
        user.click(R.id.tv_top_right);
        user.waitFor(ProfileEditActivity.class);
        user.click(R.id.tv_top_right);
        user.waitForNextToast("请更新资料后保存");
        // The avatar: picked from the gallery, cropped and uploaded at once.
        user.click(R.id.v_profile_header);
        user.clickInDialog(R.id.btn_album);
        user.waitFor(ImageSelectActivity.class);
        user.click(R.id.iv_1);
        user.waitFor(CropImageActivity.class);
        user.click(R.id.save);
        user.waitFor(ProfileEditActivity.class);
        user.waitForNextToast("头像更新成功");
        user.waitForNextToast("更新成功");
        editProfile(user, "蝶儿二号", "喜欢听歌", 2000, 5, 20);
        // Sex changes once: to 男 now, refused the next time.
        user.click(R.id.v_profile_sex);
        user.clickTextInDialog("男");
        user.waitForText(R.id.tv_profile_sex, "男");
        addAlbumPhoto(user, 0, 1);
        user.click(R.id.tv_top_right);
        user.waitForNextToast("更新成功");
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "蝶儿二号");
        user.waitForText(R.id.tv_me_note, "喜欢听歌");

        // A second edit: the sex is refused now; another name, note and birthday, a second photo.
        user.click(R.id.tv_top_right);
        user.waitFor(ProfileEditActivity.class);
        user.click(R.id.v_profile_sex);
        user.waitForNextToast("性别只能修改一次");
        editProfile(user, "小蝶", "周末一起唱歌", 1999, 12, 1);
        addAlbumPhoto(user, 1, 2);
        user.click(R.id.tv_top_right);
        user.waitForNextToast("更新成功");
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "小蝶");
        user.waitForText(R.id.tv_me_note, "周末一起唱歌");
        // The album's first photo and the avatar open in the image browser.
        user.clickChild(R.id.rcv_pics, 1); // after the list's pull-to-refresh header
        user.waitFor(ImageBrowseActivity.class);
        user.back();
        user.click(R.id.iv_head);
        user.waitFor(ImageBrowseActivity.class);
        user.back();
        user.waitFor(ProfileActivity.class);

        // Backgrounds: the castle, locked below charm Lv.5, does nothing; two others are applied in turn.
        user.click(R.id.iv_cover);
        UpdateBgActivity backgrounds = user.waitFor(UpdateBgActivity.class);
        user.clickText("城堡");
        assertSame(backgrounds, user.waitFor(UpdateBgActivity.class));
        for (String background : new String[]{"星空", "海边"}) {
            applyBackground(user, background);
        }
        user.back();
        user.waitFor(ProfileActivity.class);
        user.back();
    }

    /** On the background list: the background's preview, applied. */
    private static void applyBackground(User user, String background) {
        user.clickText(background);
        user.waitFor(BgDetailActivity.class);
        user.waitForText(R.id.tv_des, "个人主页背景：" + background);
        user.click(R.id.tv_click);
        user.waitForNextToast("设置成功");
        user.waitFor(UpdateBgActivity.class);
    }

    /** The follow list; invite counts, records, sharing and the QR code. */
    private static void followsAndInvites(User user, BackendServer server, long me) {
        // The follow list (the fans list above is the other one).
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_follow);
        user.waitForText("阿木");
        user.back();

        // Invites: two friends register through the user's share link.
        Peer.register(server, "13900000003", "小花", "from_id", me);
        Peer.register(server, "13900000004", "大熊", "from_id", me);
        user.click(R.id.v_me_invite);
        user.waitForText(R.id.tv_have_yao, "2");
        user.waitForText(R.id.tv_friend_do, "200");
        user.click(R.id.tv_top_right);
        user.waitForText("小花");
        user.waitForText("大熊");
        user.back();
        // Sharing the link goes to the share stand-ins, which report failure.
        String[][] shares = {{"微信好友", "您还没有安装微信"}, {"QQ好友", "分享失败 此环境无法连接QQ"}, {"微博", "分享失败"}};
        for (String[] share : shares) {
            user.click(R.id.tv_to_share);
            user.clickTextInDialog(share[0]);
            user.waitForNextToast(share[1]);
        }
        user.click(R.id.tv_qr_code);
        user.screen("qr-code");
        user.clickInDialog(R.id.iv_upload);
        user.waitForNextToast("保存成功");
        user.waitFor(MainActivity.class);
        user.back();
    }

    /**
     * Two invited friends send gifts: the profile shows the charm level of the server's scale and
     * each gift received with its picture and count; the castle (charm Lv.5), refused in
     * ownProfile, is picked once the level is reached.
     */
    private static void levelsAndGifts(User user, BackendServer server, long me) {
        Object[][] gifts = {{"13900000003", 1, 10}, {"13900000004", 3, 2}};
        String[] levels = {"魅力Lv.1", "魅力Lv.5"};
        for (int i = 0; i < gifts.length; i++) {
            Peer giver = Peer.login(server, (String) gifts[i][0]);
            server.creditGold(giver.uid, 200);
            giver.call("gift/give_gift", "to_uid", me, "gift_id", gifts[i][1], "num", gifts[i][2]);
            user.click(R.id.v_me_detail);
            user.waitFor(ProfileActivity.class);
            user.waitForText(R.id.tv_charm_num, levels[i]);
            user.top().findViewById(R.id.sv_body).scrollBy(0, 4000);
            user.waitForPictures(user.top().findViewById(R.id.gv_gift_list), i + 1, R.id.iv_profile_gift);
            user.screen("gifts-received-" + (i + 1));
            if (i == 0) {
                user.back();
                user.waitFor(MainActivity.class);
            }
        }
        user.click(R.id.iv_cover);
        user.waitFor(UpdateBgActivity.class);
        applyBackground(user, "城堡");
        user.back();
        user.waitFor(ProfileActivity.class);
        user.back();
        user.waitFor(MainActivity.class);

        // A fan's profile keeps its own cover (none), also when the user comes back to it.
        user.click(R.id.v_me_fans);
        user.clickText("小雨");
        ProfileActivity fan = user.waitFor(ProfileActivity.class);
        SimpleDraweeView cover = fan.findViewById(R.id.iv_cover);
        user.waitUntil("the fan's cover", () -> cover.getController() == null);
        user.click(R.id.iv_head);
        user.waitFor(ImageBrowseActivity.class);
        user.back();
        assertSame(fan, user.waitFor(ProfileActivity.class));
        assertNull(cover.getController());
        user.back();
        user.waitFor(MainActivity.class);
        user.back();
    }

    private static void shopAndBackpack(User user, BackendServer server, long me) {
        // Shop: a headgear and an entrance effect bought with the invite gold (200); one dearer
        // than the gold left opens the charge screen instead.
        user.click(R.id.v_me_shop);
        user.waitFor(ShopActivity.class);
        buy(user, "兔耳朵");
        user.clickInRow("皇冠", R.id.tv_buy);
        user.screen("buy");
        user.clickInDialog(R.id.tv_right);
        user.waitFor(ChargeActivity.class);
        user.back();
        user.waitFor(ShopActivity.class);
        user.clickInDialog(R.id.v_close);
        user.click(R.id.tv_shop_come);
        buy(user, "流星");
        user.back();

        // The purchases are new: a red dot on 背包 until the backpack is opened. There no pretty
        // number yet; the effect and the headgear used.
        waitForBagDot(user, true);
        user.screen("bag-new-bought");
        user.click(R.id.v_me_bag);
        user.waitFor(BackPackActivity.class);
        user.waitForText("你的背包暂无靓号");
        user.waitForText("前往幸运夺宝获取靓号");
        user.click(R.id.tv_page_come);
        user.clickInRow("流星", R.id.tv_user);
        user.waitForTextInRow("流星", "不使用");
        user.click(R.id.tv_page_headgear);
        user.clickInRow("兔耳朵", R.id.tv_user);
        user.waitForTextInRow("兔耳朵", "不使用");
        user.back();
        waitForBagDot(user, false);

        // The operators grant two pretty numbers: the dot comes back once Me reloads.
        for (int number : PRETTY) {
            server.grantPrettyNumber(me, number, 30);
        }
        user.click(R.id.v_me_shop);
        user.waitFor(ShopActivity.class);
        user.back();
        waitForBagDot(user, true);
        user.screen("bag-new-granted");

        // The backpack from the shop's top right: the 靓号 tab lists both; each put in use in turn
        // (closing the prompt keeps the number as it was) is the number the Me tab and the profile show.
        user.click(R.id.v_me_shop);
        user.waitFor(ShopActivity.class);
        user.click(R.id.iv_top_right);
        user.waitFor(BackPackActivity.class);
        user.clickInRow(String.valueOf(PRETTY[0]), R.id.tv_user);
        user.clickInDialog(R.id.v_close);
        user.waitForTextInRow(String.valueOf(PRETTY[0]), "使用");
        for (int number : PRETTY) {
            user.clickInRow(String.valueOf(number), R.id.tv_user);
            user.clickInDialog(R.id.tv_ok);
            user.waitForTextInRow(String.valueOf(number), "不使用");
        }
        user.waitForTextInRow(String.valueOf(PRETTY[0]), "使用");
        user.screen("pretty-numbers");
        user.back();
        user.waitFor(ShopActivity.class);
        user.back();
        user.waitForText(R.id.tv_uid, String.valueOf(PRETTY[1]));
        waitForBagDot(user, false);
        user.click(R.id.v_me_detail);
        user.waitForText(R.id.tv_me_uid, "蝶声号：" + PRETTY[1]);
        user.back();
        user.waitFor(MainActivity.class);
    }

    /** Waits until the red dot on Me's 背包 shows, or is gone. */
    private static void waitForBagDot(User user, boolean shown) {
        user.waitFor(MainActivity.class);
        user.waitUntil("the dot on 背包 " + (shown ? "shown" : "gone"),
                () -> user.top().findViewById(R.id.v_point_bag).isShown() == shown);
    }

    /** About pages, blacklist, bind phone, password (set, changed twice), log out. */
    private static void settings(User user, BackendServer server, long me) {
        // Settings → about: two of its web pages.
        user.click(R.id.v_me_setting);
        user.waitForText("更绑手机");
        user.click(R.id.v_set_about_me);
        for (String page : new String[]{"用户协议", "绿色公约"}) {
            user.clickText(page);
            user.waitFor(WebActivity.class);
            user.back();
            user.waitFor(MainActivity.class);
        }
        user.back();

        // Blacklist: both blocked users are removed (a "no" first keeps one).
        user.click(R.id.v_set_blacklist);
        user.clickText("阿木");
        user.clickInDialog(R.id.tv_left);
        user.clickText("阿木");
        user.clickInDialog(R.id.tv_right);
        user.clickText("小雨");
        user.clickInDialog(R.id.tv_right);
        user.waitForText("暂无拉黑用户");
        user.back();

        // Bind phone: the bound number shows; another is bound with the SMS code the server
        // sends (a wrong number and a wrong code refused first), then a third.
        String[] phones = {PHONE, "13700137001", "13700137002"};
        for (int i = 1; i < phones.length; i++) {
            user.click(R.id.v_set_bind_phone);
            user.waitForText(R.id.tv_bind, "绑定手机号：" + phones[i - 1]);
            user.click(R.id.tv_up_phone);
            bindPhone(user, server, me, phones[i]);
            user.back();
            user.waitFor(MainActivity.class);
            user.click(R.id.v_me_setting);
            user.waitForText("更绑手机");
        }

        // Password: none yet, so the row sets one, which signs out; the password signs in.
        user.click(R.id.v_update_pwd);
        user.waitFor(CommitPwdActivity.class);
        user.type(R.id.et_pwd1, PASSWORDS[0]);
        user.type(R.id.et_pwd2, PASSWORDS[0]);
        user.click(R.id.tv_to_commit);
        signIn(user, phones[2], PASSWORDS[0]);
        // Changed twice in the settings; the server checks the old one.
        for (int i = 1; i < PASSWORDS.length; i++) {
            user.clickText("我的");
            user.click(R.id.v_me_setting);
            user.waitForText(R.id.tv_update_pwd, "修改密码");
            user.click(R.id.v_update_pwd);
            user.type(R.id.et_update_pwd1, PASSWORDS[i - 1]);
            user.type(R.id.et_update_pwd2, PASSWORDS[i]);
            user.type(R.id.et_update_pwd3, PASSWORDS[i] + "x");
            user.click(R.id.tv_to_update);
            user.waitForNextToast("两次密码输入不一致");
            user.type(R.id.et_update_pwd1, "wrong-" + PASSWORDS[i - 1]);
            user.type(R.id.et_update_pwd3, PASSWORDS[i]);
            user.click(R.id.tv_to_update);
            user.waitForNextToast("原密码错误");
            user.type(R.id.et_update_pwd1, PASSWORDS[i - 1]);
            user.click(R.id.tv_to_update);
            user.waitForNextToast("新密码已生效，请重新登录");
            signIn(user, phones[2], PASSWORDS[i]);
        }

        // Log out: closing the prompt stays; confirming goes back to the login screen.
        user.clickText("我的");
        user.click(R.id.v_me_setting);
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.v_close);
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LoginActivity.class);
    }
}
