package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonObject;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.image.ImageBrowseActivity;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.chat.ChatActivity;
import com.qk.butterfly.module.me.BgDetailActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.module.me.ProfileEditActivity;
import com.qk.butterfly.module.me.ProfileNameActivity;
import com.qk.butterfly.module.me.ProfileNoteActivity;
import com.qk.butterfly.module.me.UpdateBgActivity;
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

    @Test
    public void meJobs() throws Exception {
        AppHost host = new AppHost(new File("target/screens-me"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        Result result = drive(new User(host), server);
        host.finish();

        JsonObject fan = result.fan.call("user/profile", "to_uid", result.me).getAsJsonObject("profile");
        assertEquals(1, fan.get("flw_num").getAsInt());
    }

    private static void block(User user) {
        user.click(R.id.iv_top_right);
        user.clickTextInDialog("拉黑");
        user.clickInDialog(R.id.tv_right);
        user.waitForToast("已添加至黑名单");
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
        user.waitForToast("昵称不能为空");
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
        user.waitForToast("生日不能超过限定范围");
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

    /** What the drive leaves for its test to check: the user's number and the two other users. */
    public static final class Result {
        public long me;
        public Peer fan;
        public Peer friend;
        public Peer invited1;
        public Peer invited2;
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=me). */
    public static Result drive(User user, BackendServer server) throws Exception {
        Result r = new Result();
        r.fan = Peer.register(server, "13900000001", "小雨");
        r.friend = Peer.register(server, "13900000002", "阿木");
        SignInTest.register(user, server, PHONE, NAME);
        r.me = r.fan.call("search/search_record", "keyword", NAME, "page", 0)
                .getAsJsonArray("user_list").get(0).getAsJsonObject().get("uid").getAsLong();
        // Both follow the user before the Me tab opens.
        r.fan.call("user/relation", "to_uid", r.me, "type", 3);
        r.friend.call("user/relation", "to_uid", r.me, "type", 3);

        // Me tab: the server's name, number and counts.
        user.clickText("我的");
        user.waitForText(R.id.tv_name, NAME);
        user.waitForText(R.id.tv_uid, String.valueOf(r.me));
        user.waitForText(R.id.tv_me_follow, "0");
        user.waitForText(R.id.tv_me_fans, "2");

        // Fans → a fan's profile: follow back (the counts change on the server), unfollow after
        // the confirmation, follow again.
        user.click(R.id.v_me_fans);
        user.clickText("小雨");
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "小雨");
        user.click(R.id.v_is_follow);
        user.waitForToast("关注成功");
        user.waitForText(R.id.v_has_follow, "已关注");
        user.click(R.id.v_has_follow);
        user.clickInDialog(R.id.tv_right);
        user.waitForToast("已取消关注");
        user.waitForText(R.id.v_is_follow, "关注");
        user.click(R.id.v_is_follow);
        user.waitForToast("关注成功");
        // Chat with the fan, back; report them (a reason from the list).
        user.click(R.id.v_is_message);
        user.waitFor(ChatActivity.class);
        user.back();
        user.waitFor(ProfileActivity.class);
        user.click(R.id.iv_top_right);
        user.clickTextInDialog("举报");
        user.clickTextInDialog("垃圾广告");
        user.waitForToast("举报成功，我们会尽快处理");
        user.back();

        // The other fan: follow, then block them; a user who has blocked you cannot be followed.
        user.waitForText(R.id.tv_me_fans, "2");
        user.click(R.id.v_me_fans);
        user.clickText("阿木");
        user.waitForText(R.id.tv_name, "阿木");
        user.click(R.id.v_is_follow);
        user.waitForToast("关注成功");
        block(user);
        user.back();
        r.friend.call("user/set_black", "to_uid", r.me, "add", true);
        user.clickText("小雨");
        user.waitForText(R.id.tv_name, "小雨");
        user.click(R.id.v_has_follow);
        user.clickInDialog(R.id.tv_right);
        user.waitForToast("已取消关注");
        block(user);
        user.back();
        user.clickText("阿木");
        user.waitForText(R.id.tv_name, "阿木");
        user.click(R.id.v_has_follow);
        user.waitForToast("对方拒收您的消息");
        user.back();
        user.back();

        // One's own profile → edit. Saving with nothing changed is refused.
        user.click(R.id.v_me_detail);
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, NAME);
        user.click(R.id.tv_top_right);
        user.waitFor(ProfileEditActivity.class);
        user.click(R.id.tv_top_right);
        user.waitForToast("请更新资料后保存");
        // The avatar: picked from the gallery, cropped and uploaded at once.
        user.click(R.id.v_profile_header);
        user.clickInDialog(R.id.btn_album);
        user.waitFor(ImageSelectActivity.class);
        user.click(R.id.iv_1);
        user.waitFor(CropImageActivity.class);
        user.click(R.id.save);
        user.waitFor(ProfileEditActivity.class);
        user.waitForToast("头像更新成功");
        user.waitForToast("更新成功");
        editProfile(user, "蝶儿二号", "喜欢听歌", 2000, 5, 20);
        // Sex changes once: to 男 now, refused the next time.
        user.click(R.id.v_profile_sex);
        user.clickTextInDialog("男");
        user.waitForText(R.id.tv_profile_sex, "男");
        addAlbumPhoto(user, 0, 1);
        user.click(R.id.tv_top_right);
        user.waitForToast("更新成功");
        user.waitFor(ProfileActivity.class);
        user.waitForText(R.id.tv_name, "蝶儿二号");
        user.waitForText(R.id.tv_me_note, "喜欢听歌");

        // A second edit: the sex is refused now; another name, note and birthday, a second photo.
        user.click(R.id.tv_top_right);
        user.waitFor(ProfileEditActivity.class);
        user.click(R.id.v_profile_sex);
        user.waitForToast("性别只能修改一次");
        editProfile(user, "小蝶", "周末一起唱歌", 1999, 12, 1);
        addAlbumPhoto(user, 1, 2);
        user.click(R.id.tv_top_right);
        user.waitForToast("更新成功");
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

        // Backgrounds: a locked one does nothing; two others are applied in turn.
        user.click(R.id.iv_cover);
        UpdateBgActivity backgrounds = user.waitFor(UpdateBgActivity.class);
        user.clickText("城堡");
        assertSame(backgrounds, user.waitFor(UpdateBgActivity.class));
        for (String background : new String[]{"星空", "海边"}) {
            user.clickText(background);
            user.waitFor(BgDetailActivity.class);
            user.waitForText(R.id.tv_des, "个人主页背景：" + background);
            user.click(R.id.tv_click);
            user.waitForToast("设置成功");
            user.waitFor(UpdateBgActivity.class);
        }
        user.back();
        user.waitFor(ProfileActivity.class);
        user.back();

        // The follow list (the fans list above is the other one).
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_follow);
        user.waitForText("阿木");
        user.back();

        // Invites: two friends register through the user's share link.
        r.invited1 = Peer.register(server, "13900000003", "小花", "from_id", r.me);
        r.invited2 = Peer.register(server, "13900000004", "大熊", "from_id", r.me);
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
            user.waitForToast(share[1]);
        }
        user.waitFor(MainActivity.class);
        user.back();
        return r;
    }
}
