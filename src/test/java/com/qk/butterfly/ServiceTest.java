package com.qk.butterfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qk.butterfly.host.AppHost;
import com.qk.butterfly.host.DeviceApps;
import com.qk.butterfly.host.Peer;
import com.qk.butterfly.host.User;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.CommitPwdActivity;
import com.qk.butterfly.module.login.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import cn.xiaoneng.chatvideo.ChatVideoActivity;
import cn.xiaoneng.inputguide.net.NetUtil;
import cn.xiaoneng.chatvideo.VideoWaitingActivity;
import cn.xiaoneng.newchatwindow.ChatActivity;
import cn.xiaoneng.popHyper.PopHyperActivity;
import cn.xiaoneng.richtext.RichTextBean;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.valuation.ValuationActivity;
import stubs.server.BackendServer;
import stubs.xnserver.XnServer;
import unnamed.UserDataManager;

/**
 * The customer-service jobs through the app's own screens, against the stand-in of the SDK's
 * servers (XnServer), whose agent the drive plays over its HTTP side: Me → 在线客服 opens the chat
 * window of the profile's setting id; the visitor's messages reach the desk and the agent's
 * answers show; the input guide suggests the desk's questions; links in bubbles open
 * PopHyperActivity; the agent transfers the chat, pushes pages and sets the hot button; the agent's
 * video invitations open the waiting and call screens with her picture; the agent ends chats; with
 * one chat per agent the user waits in the queue behind visitors played over the stand-in's IM
 * short connection; signing out of the app (password change, settings) signs the SDK out of the desk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServiceTest {

    private static final String PHONE = "13800138020";
    private static final String PASSWORD = "service-2026";

    @Test
    public void customerServiceFromMe() throws Exception {
        AppHost host = new AppHost(new File("target/screens-service"));
        BackendServer server = host.startBackend();
        host.addGalleryPicture("photo.jpg", 480, 480);
        host.launch();
        XnServer xn = drive(new User(host), server);
        host.finish();
        JsonObject desk = desk(xn);

        JsonArray all = desk.getAsJsonArray("conversations");
        JsonObject first = all.get(0).getAsJsonObject();
        // the user's chats; those of 售后服务 in the order they began, the visitors over the protocol first
        JsonArray conversations = new JsonArray();
        List<String> groups = new ArrayList<>();
        List<String> afterSales = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject c = e.getAsJsonObject();
            boolean mine = c.get("visitor").equals(first.get("visitor"));
            if (mine) {
                conversations.add(c);
                groups.add(c.get("template").getAsString());
            }
            if (c.get("template").getAsString().equals("售后服务")) {
                afterSales.add(mine ? "user" : c.get("loginid").getAsString());
            }
        }
        assertEquals("a new chat after each ended one", Arrays.asList("售前咨询", "售前咨询", "售后服务", "售后服务"), groups);
        assertEquals("阿杰 took the queue in turn", Arrays.asList("guest-阿乙", "guest-阿丙", "guest-阿丁", "user", "user"), afterSales);
        assertEquals("[]", desk.getAsJsonObject("queues").get("售后服务").toString());
        assertTrue(strings(desk.getAsJsonArray("log")).contains("exitqueue " + first.get("visitor").getAsString()));
        assertEquals(Arrays.asList("你好，我想问下金币的事", "充值后多久到账？", "什么时候发货？", "转人工", "查订单"), texts(first, false));
        assertEquals(Arrays.asList("小美 → 小丽", "→ kf_9001_ajie 失败", "小丽 → 小美"), strings(first.getAsJsonArray("transfers")));
        assertEquals(3, first.getAsJsonArray("pages").size());
        assertEquals(Arrays.asList("join", "agent result", "refuse"), videoOfVisitor(first));
        List<String> log = strings(desk.getAsJsonArray("log"));
        assertEquals("each sign-out of the app took the visitor off the desk", 2, count(log, "offline "));
        assertTrue(log.contains("magicbox room-rules " + first.get("visitor").getAsString()));
        // one evaluation each, the second of the first chat refused; the pictures as the desk keeps them
        List<String> evaluations = new ArrayList<>();
        conversations.forEach(c -> evaluations.add(c.getAsJsonObject().get("evaluation") == null ? null
                : c.getAsJsonObject().getAsJsonObject("evaluation").get("name").getAsString()));
        assertEquals(Arrays.asList("满意", "非常满意", "问题已解决", null), evaluations);
        for (JsonElement m : first.getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("msgtype").getAsString().equals("12")) {
                byte[] file = Peer.download(m.getAsJsonObject().get("url").getAsString());
                assertTrue("a JPEG", (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8);
            }
        }
        xn.stop();
    }

    /** The SDK signs the app user in only with an id that can name a visitor. */
    @Test
    public void userIdsAndNamesOfTheSdkLogin() {
        GlobalUtil util = new GlobalUtil();
        assertEquals("100001", util.getUserId(" 100001 "));
        assertEquals("", util.getUserId("10 01"));
        assertEquals("", util.getUserId(new String(new char[61]).replace('\0', '7')));
        assertEquals(32, util.getUserName(new String(new char[40]).replace('\0', '客')).length());
    }

    /** The input guide's request: Chinese keywords are percent-encoded, the rest stays as it is. */
    @Test
    public void guideKeywordsEncoded() throws Exception {
        assertEquals("http://h/guide?question=%E9%80%80%E6%AC%BEa1", NetUtil.encode("http://h/guide?question=退款a1", "UTF-8"));
    }

    /** A rich-text bubble's link is the url of its first link entity; plain text has none. */
    @Test
    public void bubbleLinks() throws Exception {
        JSONArray blocks = new RichTextBean().parseRichText(richLink("说明", "http://h/p"));
        assertEquals("link", blocks.getJSONObject(0).getString("richType"));
        assertEquals("http://h/p", blocks.getJSONObject(0).getString("data"));
        assertEquals("", new RichTextBean().parseRichText("plain").getJSONObject(0).optString("data"));
    }

    /** The drive, screen by screen; the start runs it too (AppStart, -Dstart.user=service). */
    public static XnServer drive(User user, BackendServer server) throws Exception {
        XnServer xn = XnServer.start();
        // the SDK's own setting of its servers' entry, pointed at the stand-in
        GlobalUtilFactory.getGlobalUtil().serverHeader = xn.header();
        server.setServiceSettingId("kf_9001_1");
        SignInTest.register(user, server, PHONE, "小客");

        // Me → 在线客服: the window of reception group kf_9001_1, whose agent 小美 takes the chat
        user.clickText("我的");
        user.click(R.id.v_me_online);
        ChatActivity chat = user.waitFor(ChatActivity.class);
        user.waitForText("客服 小美 为您服务");
        String converid = openConversation(user, xn, "售前咨询");

        // The visitor's messages reach the desk; a blank one is not sent.
        send(user, "你好，我想问下金币的事");
        user.type(R.id.xn_chat_input, "   ");
        user.click(R.id.xn_chat_send);
        send(user, "充值后多久到账？");
        waitDesk(user, xn, "the visitor's two messages", d -> texts(conversation(d, converid), false)
                .equals(Arrays.asList("你好，我想问下金币的事", "充值后多久到账？")));

        // The agent's answers show; one sent twice (same message id) shows once.
        JsonObject hello = reply(xn, converid, "您好，我是小美，很高兴为您服务", null);
        user.waitForText("您好，我是小美，很高兴为您服务");
        reply(xn, converid, "金币充值后立即到账。", null);
        user.waitForText("金币充值后立即到账。");
        reply(xn, converid, "您好，我是小美，很高兴为您服务", hello.get("messageid").getAsString());
        reply(xn, converid, "还有其他问题吗？", null);
        user.waitForText("还有其他问题吗？");
        assertEquals(1, countText(chat.getWindow().getDecorView(), "您好，我是小美，很高兴为您服务"));

        // The input guide suggests the desk's questions as the visitor types; a tap sends one;
        // clearing the field hides the guide.
        user.type(R.id.xn_chat_input, "退款");
        user.waitForText("怎么申请退款？");
        user.waitForText("退款多久到账？");
        user.type(R.id.xn_chat_input, "发货");
        user.waitForText("发货后可以改地址吗？");
        user.clickRow("什么时候发货？");
        waitDesk(user, xn, "the guide's question sent", d -> texts(conversation(d, converid), false).contains("什么时候发货？"));
        user.type(R.id.xn_chat_input, "金币");
        user.waitForText("金币充值没到账怎么办？");
        user.type(R.id.xn_chat_input, "");
        View guide = chat.findViewById(R.id.xn_chat_guide);
        user.waitUntil("the guide hidden", () -> guide.getVisibility() == View.GONE);

        // Links in bubbles open PopHyperActivity: a rich-text link, a magic-box card; a link
        // without http(s) opens it but loads nothing.
        String page = xn.header() + "/magicbox/index?xn_cmtid=gold-faq";
        reply(xn, converid, richLink("查看金币说明", page), null);
        assertEquals(page, openLink(user, "查看金币说明"));
        JsonObject card = new JsonObject();
        card.add("params", JsonParser.parseString("{\"xn_cmtid\":\"room-rules\",\"xn_ntid\":\"\",\"xn_siteid\":\"\"}"));
        card.addProperty("msgtype", 15);
        reply(xn, converid, "房间规则", null, card);
        assertTrue(openLink(user, "房间规则").startsWith(xn.header() + "/magicbox/index?"));
        reply(xn, converid, richLink("打开网页", "www.example.invalid/help"), null);
        assertNull(openLink(user, "打开网页"));

        // The agent transfers the chat within the group: to 小丽, who takes it (the title follows and
        // she answers), to 阿杰 of another group (refused: 转接失败), and back to 小美.
        transfer(user, xn, converid, "kf_9001_xiaoli", "小丽");
        reply(xn, converid, "我是小丽，接着为您服务", null);
        user.waitForText("我是小丽，接着为您服务");
        user.screen("transfer");
        agent(xn, "transfer", obj("converid", converid, "target", "kf_9001_ajie"));
        user.waitForText("转接失败");
        transfer(user, xn, converid, "kf_9001_xiaomei", "小美");

        // The agent pushes pages into the popup: an address, and one given as {"requestUrl": …}
        // (so is a rich-text link's data.url); one whose requestUrl is no http address loads nothing.
        String rules = xn.header() + "/magicbox/index?xn_cmtid=room-rules";
        agent(xn, "page", obj("converid", converid, "url", page, "pop", "1"));
        assertEquals(page, popup(user, true));
        agent(xn, "page", obj("converid", converid, "url", "{\"requestUrl\":\"" + rules + "\"}", "pop", "1"));
        assertEquals(rules, popup(user, true));
        reply(xn, converid, richLink("房间规则说明", "{\"requestUrl\":\"" + page + "\"}"), null);
        user.clickText("房间规则说明");
        assertEquals(page, popup(user, true));
        agent(xn, "page", obj("converid", converid, "url", "{\"requestUrl\":\"www.example.invalid/help\"}", "pop", "1"));
        assertNull(popup(user, false));

        // The hot button: the agent sets its text and a tap sends it to her, twice; an empty text hides it.
        for (String hot : new String[]{"转人工", "查订单"}) {
            agent(xn, "hotbutton", obj("converid", converid, "text", hot));
            user.waitForText(R.id.xn_chat_hyper, hot);
            user.screen(hot.equals("转人工") ? "hot-button-1" : "hot-button-2");
            user.click(R.id.xn_chat_hyper);
            waitDesk(user, xn, "the hot button's " + hot, d -> texts(conversation(d, converid), false).contains(hot));
        }
        agent(xn, "hotbutton", obj("converid", converid, "text", ""));
        View hyper = chat.findViewById(R.id.xn_chat_hyper);
        user.waitUntil("the hot button hidden", () -> hyper.getVisibility() == View.GONE);

        // Video: the agent invites; answered, the call screen opens and is hung up; the agent's
        // "connected" opens it by itself; hanging up while it rings refuses.
        invite(user, xn, converid);
        // the agent's picture, served by the desk, instead of the placeholder
        byte[] icon = Peer.download(conversation(desk(xn), converid).get("waitericon").getAsString());
        int colour = BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(8, 8);
        ImageView kfIcon = user.top().findViewById(R.id.nt_iv_video_waiting_kficon);
        user.waitUntil("the agent's picture", () -> kfIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) kfIcon.getDrawable()).getBitmap().getPixel(8, 8) == colour);
        user.click(R.id.nt_iv_video_waiting_answer);
        user.waitFor(ChatVideoActivity.class);
        user.clickText("挂断");
        user.waitFor(ChatActivity.class);
        invite(user, xn, converid);
        video(xn, converid, "result");
        user.waitFor(ChatVideoActivity.class);
        user.clickText("挂断");
        user.waitFor(ChatActivity.class);
        invite(user, xn, converid);
        user.click(R.id.nt_iv_video_waiting_exit);
        user.waitFor(ChatActivity.class);
        waitDesk(user, xn, "the refused call", d -> videoOfVisitor(conversation(d, converid)).contains("refuse"));

        // 相册: backing out of the device's picker sends nothing; two gallery pictures go up to the
        // desk and show. 拍摄: a cancelled shot sends nothing, then the camera's photo; 视频: a short video.
        user.host().addGalleryPicture("beach.jpg", 640, 480);
        device(user, "相册", DeviceApps.Picker.class);
        user.back();
        user.waitFor(ChatActivity.class);
        for (String name : new String[]{"photo.jpg", "beach.jpg"}) {
            device(user, "相册", DeviceApps.Picker.class);
            user.clickText(name);
            user.waitFor(ChatActivity.class);
        }
        device(user, "拍摄", DeviceApps.Camera.class);
        user.back();
        user.waitFor(ChatActivity.class);
        device(user, "拍摄", DeviceApps.Camera.class);
        user.shoot(ChatActivity.class);
        device(user, "视频", DeviceApps.Camera.class);
        user.shoot(ChatActivity.class);
        waitDesk(user, xn, "three pictures and a video", d -> types(conversation(d, converid)).equals(Arrays.asList("12", "12", "12", "14")));
        user.waitUntil("three pictures and the video shown, none failed", () -> views(chat.findViewById(R.id.xn_chat_list),
                v -> v instanceof ImageView || v instanceof TextView && ((TextView) v).getText().toString().matches("\\[文件] video_.*mp4")).size() == 4
                && countText(chat.getWindow().getDecorView(), "发送失败") == 0);

        // 评价 from the function bar: the group's options; none chosen is refused; then kept, and
        // not offered again. The agent's invitation to the same chat opens it, and the desk refuses it.
        user.clickText("评价");
        user.waitFor(ValuationActivity.class);
        user.click(R.id.xn_valuation_submit);
        user.waitForToast("请选择满意度");
        evaluate(user, "满意", "回复很快");
        user.waitFor(ChatActivity.class);
        user.waitForText("感谢您的评价");
        View bar = chat.findViewById(R.id.xn_chat_functions);
        user.waitUntil("评价 not offered again", () -> views(bar, v -> v instanceof TextView
                && "评价".contentEquals(((TextView) v).getText()) && !v.isEnabled()).size() == 1);
        agent(xn, "evaluate", obj("converid", converid));
        user.waitFor(ValuationActivity.class);
        evaluate(user, "一般", "");
        user.waitFor(ChatActivity.class);
        user.waitForToast("该会话已评价");

        // The agent ends the chat: the window shows her closed (the desk refuses to end it twice);
        // the title asks again, for a new one.
        agent(xn, "end", obj("converid", converid));
        user.waitForText("小美(关)");
        try {
            agent(xn, "end", obj("converid", converid));
            throw new AssertionError("an ended chat ended again");
        } catch (IllegalStateException refused) {
            System.out.println("desk refused: " + refused.getMessage());
        }
        user.click(R.id.xn_chat_title);
        user.waitForText("小美");
        String second = openConversation(user, xn, "售前咨询");
        assertTrue(!second.equals(converid));
        // the agent invites to evaluate the new chat
        agent(xn, "evaluate", obj("converid", second));
        user.waitFor(ValuationActivity.class);
        evaluate(user, "非常满意", "");
        user.waitFor(ChatActivity.class);
        user.waitForText("感谢您的评价");

        // The profile's setting id changes: the window of kf_9001_2, whose agent 阿杰 takes one chat
        // at a time (the operators' setting). He serves 阿乙, a visitor played over the stand-in's IM
        // short connection, and 阿丙 waits: the user waits behind her (the function bar refuses),
        // gives up, and waits again behind 阿丙 and 阿丁; as 阿杰 ends each chat, the queue moves.
        xn.setChatsPerAgent(1);
        Guest yi = new Guest(xn, "阿乙");
        yi.request("kf_9001_2");
        new Guest(xn, "阿丙").request("kf_9001_2");
        server.setServiceSettingId("kf_9001_2");
        user.click(R.id.xn_chat_back);
        user.waitFor(MainActivity.class);
        user.waitUntil("the profile's new setting id", () -> UserDataManager.meInfo != null
                && "kf_9001_2".equals(UserDataManager.meInfo.xiaoneng));
        user.click(R.id.v_me_online);
        user.waitFor(ChatActivity.class);
        user.waitForText(queued(1));
        user.waitForText(R.id.xn_chat_title, "售后服务（排队中）");
        user.screen("queue-1");
        user.clickText("相册");
        user.waitForToast("正在排队，请稍候");
        user.back();
        user.waitForText("确定放弃排队吗？");
        user.clickInDialog(android.R.id.button1);
        user.waitFor(MainActivity.class);
        waitDesk(user, xn, "the user out of the queue", d -> d.getAsJsonObject("queues").getAsJsonArray("售后服务").size() == 1);
        new Guest(xn, "阿丁").request("kf_9001_2");
        user.click(R.id.v_me_online);
        user.waitFor(ChatActivity.class);
        user.waitForText(queued(2));
        user.screen("queue-2");
        for (String guest : new String[]{"guest-阿乙", "guest-阿丙"}) {
            agent(xn, "end", obj("converid", openOf(xn, guest)));
            user.waitForText(queued(guest.equals("guest-阿乙") ? 1 : 0));
        }
        agent(xn, "end", obj("converid", openOf(xn, "guest-阿丁")));
        user.waitForText("客服 阿杰 为您服务");
        user.waitForText(R.id.xn_chat_title, "阿杰");
        String after = openConversation(user, xn, "售后服务");
        send(user, "我的金币少了");
        reply(xn, after, "请提供一下充值时间", null);
        user.waitForText("请提供一下充值时间");
        // 阿杰 invites to a video chat; 取消 in the mobile-data warning refuses it at the desk.
        video(xn, after, "invite");
        user.waitFor(VideoWaitingActivity.class);
        user.clickInDialog(android.R.id.button2);
        user.waitFor(ChatActivity.class);
        waitDesk(user, xn, "the call refused from the warning", d -> videoOfVisitor(conversation(d, after)).contains("refuse"));
        agent(xn, "end", obj("converid", after));
        user.waitForText("阿杰(关)");
        // this group asks for an evaluation before the window closes
        user.click(R.id.xn_chat_end);
        user.waitFor(ValuationActivity.class);
        user.waitForText("问题未解决");
        evaluate(user, "问题已解决", "谢谢阿杰");
        user.waitFor(MainActivity.class);

        // Signing out of the app signs the SDK out of the desk: setting a password (which signs
        // out), then the settings' 退出登录 (cancelled once: the SDK is out at the tap already).
        user.click(R.id.v_me_setting);
        user.waitForText("更绑手机");
        user.click(R.id.v_update_pwd);
        user.waitFor(CommitPwdActivity.class);
        user.type(R.id.et_pwd1, PASSWORD);
        user.type(R.id.et_pwd2, PASSWORD);
        user.click(R.id.tv_to_commit);
        user.waitFor(LoginActivity.class);
        waitDesk(user, xn, "the visitor offline", d -> count(strings(d.getAsJsonArray("log")), "offline ") == 1);
        signIn(user);
        user.click(R.id.v_me_online);
        user.waitFor(ChatActivity.class);
        user.waitForText("—— 以上为历史消息 ——");
        user.waitForText("请提供一下充值时间");
        waitDesk(user, xn, "the visitor online again", d -> count(strings(d.getAsJsonArray("log")),
                "online " + conversation(d, converid).get("visitor").getAsString()) == 2);
        user.click(R.id.xn_chat_back);
        user.waitFor(MainActivity.class);
        user.click(R.id.v_me_setting);
        user.waitForText("更绑手机");
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.v_close);
        waitDesk(user, xn, "the visitor offline again", d -> count(strings(d.getAsJsonArray("log")), "offline ") == 2);
        user.click(R.id.v_set_out);
        user.clickInDialog(R.id.tv_ok);
        user.waitFor(LoginActivity.class);

        // A profile without a setting id opens the window of the placeholder id, which the
        // servers do not know: the window says it cannot connect.
        server.setServiceSettingId("");
        user.waitFor(LoginActivity.class);
        String used = server.lastCode(PHONE);
        user.type(R.id.et_login_phone, PHONE);
        user.click(R.id.tv_get_code);
        user.waitUntil("a new SMS code", () -> server.lastCode(PHONE) != null && !server.lastCode(PHONE).equals(used));
        user.type(R.id.et_login_code, server.lastCode(PHONE));
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);
        user.clickText("我的");
        user.click(R.id.v_me_online);
        user.waitFor(ChatActivity.class);
        user.waitForText("客服暂时无法连接，请稍后再试");
        System.out.println("customer-service desk: " + desk(xn));
        return xn;
    }

    /** Taps the function bar's entry until the device's app opens (the first tap may ask for permissions). */
    private static void device(User user, String entry, Class<? extends android.app.Activity> app) {
        for (int i = 0; i < 2 && !app.isInstance(user.top()); i++) {
            user.clickText(entry);
            user.host().runUntil(() -> app.isInstance(user.top()), 3000);
        }
        user.waitFor(app);
    }

    /** On the evaluation screen: the option, the suggestion, submit. */
    private static void evaluate(User user, String option, String suggestion) {
        user.waitForText(option);
        user.tap(views(user.top().getWindow().getDecorView(), v -> v instanceof RadioButton
                && option.contentEquals(((RadioButton) v).getText())).get(0));
        user.type(R.id.xn_valuation_suggestion, suggestion);
        user.click(R.id.xn_valuation_submit);
    }

    /** Password sign-in to Me. */
    private static void signIn(User user) {
        user.waitFor(LoginActivity.class);
        user.type(R.id.et_login_phone, PHONE);
        user.type(R.id.et_login_pwd, PASSWORD);
        user.click(R.id.tv_to_login);
        user.waitFor(MainActivity.class);
        user.clickText("我的");
    }

    private static void send(User user, String text) {
        user.type(R.id.xn_chat_input, text);
        user.click(R.id.xn_chat_send);
        user.waitForText(text);
    }

    /** Taps the bubble's link; returns what the popup's page loaded (null: nothing), then closes it. */
    private static String openLink(User user, String text) {
        user.clickText(text);
        return popup(user, false);
    }

    /** What the popup's page loaded (null: nothing; waited for when it loads), then closes it. */
    private static String popup(User user, boolean loads) {
        PopHyperActivity pop = user.waitFor(PopHyperActivity.class);
        WebView web = pop.findViewById(R.id.wv_content);
        if (loads) {
            user.waitUntil("the popup's page", () -> shadowOf(web).getLastLoadedUrl() != null);
        } else {
            user.idle(300);
        }
        String loaded = shadowOf(web).getLastLoadedUrl();
        user.click(R.id.iv_wv_close);
        user.waitFor(ChatActivity.class);
        return loaded;
    }

    /** A rich-text link; a url that is a JSON object goes in as one. */
    private static String richLink(String text, String url) {
        return "{\"blocks\":[{\"text\":\"" + text + "\",\"type\":\"unstyled\",\"entityRanges\":[{\"offset\":0,\"length\":"
                + text.length() + ",\"key\":0}]}],\"entityMap\":{\"0\":{\"type\":\"link\",\"data\":{\"url\":"
                + (url.startsWith("{") ? url : "\"" + url + "\"") + "}}}}";
    }

    /** The queue's line in the window. */
    private static String queued(int before) {
        return "排队中，您前面还有 " + before + " 人\n售后服务的客服都在忙，请耐心等待";
    }

    /** The agent transfers the chat to the target, who takes it: the window tells both and shows her. */
    private static void transfer(User user, XnServer xn, String converid, String target, String name) throws Exception {
        agent(xn, "transfer", obj("converid", converid, "target", target));
        user.waitForText("正在为您转接到 " + name);
        agent(xn, "accept", obj("converid", converid));
        user.waitForText("转接成功");
        user.waitForText(R.id.xn_chat_title, name);
    }

    // ---------- the agent, over the stand-in's HTTP side ----------

    private static JsonObject reply(XnServer xn, String converid, String message, String messageid, JsonObject... more) throws Exception {
        JsonObject body = more.length > 0 ? more[0] : new JsonObject();
        body.addProperty("converid", converid);
        body.addProperty("message", message);
        if (messageid != null) {
            body.addProperty("messageid", messageid);
        }
        return agent(xn, "reply", body);
    }

    /** The agent invites to a video chat; on the waiting screen the mobile network is accepted. */
    private static void invite(User user, XnServer xn, String converid) throws Exception {
        video(xn, converid, "invite");
        user.waitFor(VideoWaitingActivity.class);
        user.clickInDialog(android.R.id.button1);
    }

    private static void video(XnServer xn, String converid, String action) throws Exception {
        agent(xn, "video", obj("converid", converid, "action", action));
    }

    /** The open conversation of the group on the desk, once it is there. */
    private static String openConversation(User user, XnServer xn, String template) {
        String[] id = new String[1];
        waitDesk(user, xn, "an open conversation of " + template, d -> {
            for (JsonElement e : d.getAsJsonArray("conversations")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("template").getAsString().equals(template) && c.get("open").getAsBoolean()) {
                    id[0] = c.get("converid").getAsString();
                }
            }
            return id[0] != null;
        });
        return id[0];
    }

    private static void waitDesk(User user, XnServer xn, String what, Predicate<JsonObject> holds) {
        user.waitUntil(what + " on the desk", () -> {
            try {
                return holds.test(desk(xn));
            } catch (Exception e) {
                return false;
            }
        });
    }

    static JsonObject desk(XnServer xn) throws Exception {
        return agent(xn, "conversations", new JsonObject());
    }

    /** The open conversation of a visitor (login id) on the desk. */
    private static String openOf(XnServer xn, String loginid) throws Exception {
        for (JsonElement e : desk(xn).getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("loginid").getAsString().equals(loginid) && c.get("open").getAsBoolean()) {
                return c.get("converid").getAsString();
            }
        }
        throw new AssertionError("no open conversation of " + loginid);
    }

    private static JsonObject agent(XnServer xn, String action, JsonObject body) throws Exception {
        return post(xn, "/agent/" + action, body, null);
    }

    /**
     * Another visitor of the site, played over the stand-in's own IM short connection (HTTP), as the
     * SDK speaks it: an ntid and a token, a handshake, then business messages.
     */
    private static final class Guest {
        final XnServer xn;
        final String ntid;
        final String token;

        Guest(XnServer xn, String name) throws Exception {
            this.xn = xn;
            ntid = post(xn, "/guest/ntid", obj("siteid", "kf_9001", "loginid", "guest-" + name, "username", name), null)
                    .getAsJsonObject("data").get("ntid").getAsString();
            token = post(xn, "/guest/token", new JsonObject(), null).getAsJsonObject("data").get("token").getAsString();
            post(xn, "/app/kf_9001/handshake", obj("userid", ntid, "sessionid", "s-" + ntid), token);
        }

        /** Asks the group for an agent (remoteRequestWaiter). */
        void request(String templateid) throws Exception {
            JsonObject doc = obj("method", "remoteRequestWaiter", "siteid", "kf_9001", "templateid", templateid, "userid", ntid);
            doc.add("params", obj("templateid", templateid));
            JsonObject m = obj("type", "6", "userid", ntid, "messageid", "g" + System.nanoTime());
            m.add("documentMessage", obj("contentString", doc.toString()));
            post(xn, "/app/kf_9001/publish", m, token);
        }
    }

    private static JsonObject post(XnServer xn, String path, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(xn.header() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String text = bytes.toString("UTF-8");
            if (status != 200) {
                throw new IllegalStateException(path + ": " + text);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonObject conversation(JsonObject desk, String converid) {
        for (JsonElement e : desk.getAsJsonArray("conversations")) {
            if (e.getAsJsonObject().get("converid").getAsString().equals(converid)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no conversation " + converid);
    }

    /** The texts of one side of a conversation (agent: true). */
    private static List<String> texts(JsonObject conversation, boolean agent) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : conversation.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("usertype").getAsString().equals("1") == agent && m.get("msgtype").getAsString().equals("11")) {
                list.add(m.get("message").getAsString());
            }
        }
        return list;
    }

    /** The message types of the visitor's files in a conversation (12 picture, 14 video). */
    private static List<String> types(JsonObject conversation) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : conversation.getAsJsonArray("messages")) {
            String type = e.getAsJsonObject().get("msgtype").getAsString();
            if (type.equals("12") || type.equals("14")) {
                list.add(type);
            }
        }
        return list;
    }

    private static List<String> videoOfVisitor(JsonObject conversation) {
        List<String> list = strings(conversation.getAsJsonArray("video"));
        list.removeIf(a -> a.equals("agent invite"));
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static int count(List<String> log, String prefix) {
        int n = 0;
        for (String line : log) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private static int countText(View v, String text) {
        return views(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())).size();
    }

    /** The views in the tree that hold the condition. */
    private static List<View> views(View v, Predicate<View> holds) {
        List<View> found = new ArrayList<>();
        if (holds.test(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), holds));
            }
        }
        return found;
    }
}
