/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. The answer of each path under doc/ (the table at the top of
 * unnamed/RemoteApi): the "data" object of a reply with rc 1, or a Refusal with another rc and
 * the msg the app shows. Accounts, sessions, rooms, follows, blacklists, gold and messages come
 * from BackendState; paths that need no state answer with the fields their callers read.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Gift;
import stubs.server.BackendState.Item;
import stubs.server.BackendState.Owned;
import stubs.server.BackendState.Room;

final class ApiRoutes {

    static final int RC_OK = 1;
    static final int RC_SESSION = -1;
    static final int RC_NO_GOLD = -7;
    static final int RC_NO_AD = -1001;
    static final int RC_KICKED = -1002;
    static final int RC_CLOSED = -1001;
    static final int RC_BANNED = -2;
    static final int RC_CONFIRM_UNFOLLOW = -90101;
    static final int RC_FAIL = -100;
    static final int RC_SIGN = -101;

    private static final int PAGE = 20;
    private static final int POINTS_PER_GOLD = 10;
    /** A hall owner gets a lobby point for each LOBBY_SHARE gold of the gifts given in its room. */
    private static final int LOBBY_SHARE = 10;
    /** How many places a rank board lists ("50+" beyond). */
    private static final int RANKED = 50;
    private static final int SEATS = 8;
    /** The gold a gift must be worth to one receiver (price × num) to be told to every room. */
    private static final long ALL_ROOMS_GOLD = 100;
    /** The counts the gift panel offers. */
    private static final List<JsonObject> GIFT_COUNTS = java.util.Arrays.asList(
            Json.obj("num", 1, "des", "一心一意"), Json.obj("num", 10, "des", "十全十美"));
    /** How long a user waits between two posts to the public square. */
    private static final long SQUARE_WAIT_MS = 180000;
    private static final String PRIVACY = "欢迎使用。我们只在提供服务所需的范围内处理你的账号、设备和消息信息。点击同意后继续使用。";

    /** One request: its body and, on session paths, the caller. */
    static final class Call {
        final JsonObject body;
        final String sid;
        final long uid;

        Call(JsonObject body, String sid, long uid) {
            this.body = body;
            this.sid = sid;
            this.uid = uid;
        }
    }

    /** A reply with an rc other than 1. */
    static final class Refusal extends RuntimeException {
        final int rc;

        Refusal(int rc, String msg) {
            super(msg);
            this.rc = rc;
        }
    }

    private final BackendState state;
    private final TcpMessageServer tcp;
    private final Map<String, Function<Call, JsonObject>> openPaths = new HashMap<>();
    private final Map<String, Function<Call, JsonObject>> sessionPaths = new HashMap<>();
    private final String baseUrl;

    ApiRoutes(BackendState state, TcpMessageServer tcp, String baseUrl) {
        this.state = state;
        this.tcp = tcp;
        this.baseUrl = baseUrl;
        Function<Call, JsonObject> none = c -> null;
        Function<Call, JsonObject> emptyList = c -> Json.obj("list", Collections.emptyList());

        openPaths.put("login/login", this::login);
        openPaths.put("login/register", this::register);
        openPaths.put("login/verify_code", this::verifyCode);
        openPaths.put("login/sys_time", c -> Json.obj("time", System.currentTimeMillis()));
        openPaths.put("app/check_update", this::checkUpdate);
        openPaths.put("app/open_ad", this::openAd);
        openPaths.put("app/device_active", c -> report("device_active", c));
        openPaths.put("app/device_abnormal", c -> report("device_abnormal", c));
        openPaths.put("user/reset_password", this::resetPassword);
        openPaths.put("user/update_password", this::updatePassword);
        openPaths.put("user/verify_mobile", this::verifyMobile);

        sessionPaths.put("login/logout", c -> {
            state.dropSession(c.sid);
            return null;
        });
        sessionPaths.put("login/bind_mobile", this::bindMobile);
        sessionPaths.put("app/user_active", c -> report("user_active", c));
        sessionPaths.put("app/privacy_policy", this::privacyPolicy);
        sessionPaths.put("app/report_share", c -> report("report_share", c));
        sessionPaths.put("app/popup_recommend", this::popupRecommend);
        sessionPaths.put("app/short_url", this::shortUrl);

        sessionPaths.put("home/live_list", this::liveList);
        sessionPaths.put("home/rank_list", this::rankList);
        sessionPaths.put("home/gift_rank", this::giftRank);

        sessionPaths.put("live/will_enter_live", this::willEnterLive);
        sessionPaths.put("live/enter_live", this::enterLive);
        sessionPaths.put("live/exit_live", c -> {
            Room room = state.rooms.get(Json.num(c.body, "room_id"));
            if (room != null) {
                leave(room, c.uid);
            }
            return null;
        });
        sessionPaths.put("live/live_pwd", c -> {
            checkRoomPwd(room(c, false), c);
            return null;
        });
        sessionPaths.put("live/history_msg", this::historyMsg);
        sessionPaths.put("live/manager_list", c -> userRows(c, state.rooms.containsKey(c.uid)
                ? state.rooms.get(c.uid).managers : Collections.emptySet()));
        sessionPaths.put("live/system_msg", c -> Json.obj("msg", state.activityNotice));
        sessionPaths.put("live/super_action", this::superAction);
        sessionPaths.put("live/user_action", this::userAction);
        sessionPaths.put("live/anchor_action", c -> seatAction(c, Json.num(c.body, "seat"),
                (int) Json.num(c.body, "action"), (int) Json.num(c.body, "client_id")));
        sessionPaths.put("live/manager_action", c -> seatAction(c, Json.num(c.body, "id"),
                (int) Json.num(c.body, "action"), (int) Json.num(c.body, "seat")));
        sessionPaths.put("live/modify_room_info", this::modifyRoomInfo);
        sessionPaths.put("live/modify_notice", c -> {
            Room room = managedRoom(c);
            room.notice = Json.str(c.body, "notice");
            tcp.broadcast(room, 0, Json.obj("type", 1004, "content", room.notice), false);
            return null;
        });
        sessionPaths.put("live/live_give", this::liveGive);
        sessionPaths.put("live/open_box", this::openBox);
        sessionPaths.put("live/heartbeat", c -> {
            Room room = room(c, false);
            if (!room.members.contains(c.uid)) {
                throw new Refusal(RC_FAIL, "你不在房间里");
            }
            // The first heartbeat of a stay asks one who does not follow the owner to (2005).
            if (room.heartbeats.put(c.uid, System.currentTimeMillis()) == null && c.uid != room.id && !state.follows(c.uid, room.id)) {
                tcp.push(c.uid, 3902, Json.obj("type", 2005, "content", "喜欢这个房间就关注房主吧", "room_uid", room.id));
            }
            return Json.obj("hbi", 10);
        });
        sessionPaths.put("live/room_info", this::roomInfo);
        sessionPaths.put("live/room_extra_info", this::roomExtraInfo);
        sessionPaths.put("live/game_invite", this::roomTopic);
        sessionPaths.put("live/kick_list", this::kickList);
        sessionPaths.put("live/user_list", this::userList);
        sessionPaths.put("live/box_list", this::boxList);
        sessionPaths.put("live/notify_record", this::notifyRecord);
        sessionPaths.put("live/square_content", this::squareContent);
        sessionPaths.put("live/submit_square", this::submitSquare);
        sessionPaths.put("live/blind_oper", this::quizStep);
        sessionPaths.put("live/become_host", this::becomeHost);
        sessionPaths.put("live/blind_join", this::blindJoin);
        sessionPaths.put("live/blind_up_mike", this::blindUpMike);
        sessionPaths.put("live/answer_subject", this::quizAnswer);
        sessionPaths.put("live/game_action", this::playGame);
        // the caller's seat (0 for none), whether its mic is forbidden, and the next poll in seconds
        sessionPaths.put("live/hotline_state", c -> {
            Room room = room(c, false);
            return Json.obj("state", room.seatOf(c.uid), "mute", room.forbidden.contains(c.uid), "time", 10);
        });
        sessionPaths.put("live/rank_list", this::roomRank);
        sessionPaths.put("live/quick_notice", c -> Json.obj("list",
                state.quickNotices.getOrDefault((int) Json.num(c.body, "type"), Collections.emptyList())));
        sessionPaths.put("live/gift_list", this::giftList);
        sessionPaths.put("live/click_small_love", this::smallLove);
        sessionPaths.put("live/click_lemon", c -> {
            Room room = room(c, false);
            if (!room.members.contains(c.uid)) {
                throw new Refusal(RC_FAIL, "你不在房间里");
            }
            room.lemons++;
            tcp.broadcast(room, 0, Json.obj("type", 1016, "love", room.lemons), false);
            return null;
        });
        sessionPaths.put("live/live_profile", c -> {
            Account user = account(Json.num(c.body, "user_id"));
            Room room = state.rooms.get(Json.num(c.body, "room_id"));
            return Json.obj("uid", user.uid, "nick_name", user.name, "head", user.head, "gender", user.gender,
                    "birthday", user.birthday, "wealth_level", user.wealthLevel(), "charm_level", user.charmLevel(),
                    "suid", state.suid(user.uid), "invite_icon", inUseUrl(user.uid, Item.HEADGEAR),
                    "relation", state.follows(c.uid, user.uid) ? 1 : 0, "gift_flag", room != null
                    && (room.id == user.uid || room.seatOf(user.uid) > 0) ? 1 : 0);
        });
        sessionPaths.put("live/get_room", c -> {
            Room room = state.roomOf(Json.num(c.body, "anchor_id"));
            return Json.obj("point", me(c).point, "gold", me(c).gold, "popu_msg", "",
                    "room_uid", room == null ? 0 : room.id);
        });

        sessionPaths.put("user/my_info", this::myInfo);
        sessionPaths.put("user/profile", this::profile);
        sessionPaths.put("user/update_profile", this::updateProfile);
        sessionPaths.put("user/mobile_info", c -> {
            staff(c);
            Account user = account(Json.num(c.body, "user_id"));
            JsonObject info = user.device.deepCopy();
            info.addProperty("user", user.staff ? "官方人员" : "普通用户");
            return info;
        });
        sessionPaths.put("user/my_mobile", c -> Json.obj("number", me(c).phone));
        sessionPaths.put("user/follow_list", c -> followList(c, state.followsOf(c.uid)));
        sessionPaths.put("user/fans_list", c -> followList(c, state.fansOf(c.uid)));
        sessionPaths.put("user/follow_list_v201", c -> followListV201(c, state.followsOf(c.uid)));
        sessionPaths.put("user/fans_list_v201", c -> followListV201(c, state.fansOf(c.uid)));
        sessionPaths.put("user/black_list", this::blackList);
        sessionPaths.put("user/set_black", c -> {
            long toUid = account(Json.num(c.body, "to_uid")).uid;
            if (Json.bool(c.body, "add")) {
                state.blacksOf(c.uid).put(toUid, state.stamp());
            } else {
                state.blacksOf(c.uid).remove(toUid);
            }
            return null;
        });
        sessionPaths.put("user/relation", this::relation);
        sessionPaths.put("user/report", this::report);
        sessionPaths.put("user/super_action", this::userSuperAction);
        sessionPaths.put("user/convert_gold", this::convertGold);
        sessionPaths.put("user/withdraw_product", c -> Json.obj("point", balance(c), "real_name", me(c).aliname,
                "alipay", me(c).alipay, "status", me(c).alipay.isEmpty() ? 0 : 1,
                "list", state.withdrawProducts, "popu_msg", me(c).alipay.isEmpty() ? "" : "提现将转入支付宝 " + me(c).alipay));
        sessionPaths.put("user/apply_withdraw", this::applyWithdraw);
        sessionPaths.put("user/bind_payment_account", c -> {
            String account = Json.str(c.body, "alipay_account").trim();
            String name = Json.str(c.body, "alipay_name").trim();
            if (account.isEmpty() || name.isEmpty()) {
                throw new Refusal(RC_FAIL, "请填写支付宝账号和姓名");
            }
            me(c).alipay = account;
            me(c).aliname = name;
            return null;
        });
        sessionPaths.put("user/backpack", this::backpack);
        sessionPaths.put("user/use_effect", c -> use(c, Item.EFFECT));
        sessionPaths.put("user/use_suid", c -> use(c, Item.PRETTY));
        sessionPaths.put("user/use_ornaments", c -> use(c, Item.HEADGEAR));
        sessionPaths.put("user/my_invite", this::myInvite);
        sessionPaths.put("user/mall", this::mall);
        sessionPaths.put("user/buy_mall", this::buyMall);
        sessionPaths.put("user/background_list", this::backgroundList);
        sessionPaths.put("user/choose_background", this::chooseBackground);
        sessionPaths.put("user/face_auth", this::faceAuth);
        sessionPaths.put("user/submit_auth", this::submitAuth);

        sessionPaths.put("gift/gift_list", this::giftList);
        sessionPaths.put("gift/give_gift", this::giveGift);
        sessionPaths.put("search/search_record", this::search);
        sessionPaths.put("pay/charge_list", c -> Json.obj("gold", me(c).gold, "list", state.products));
        sessionPaths.put("pay/generate_order", this::generateOrder);
    }

    boolean isOpen(String path) {
        return openPaths.containsKey(path);
    }

    boolean isSession(String path) {
        return sessionPaths.containsKey(path);
    }

    /** The data of the reply to path; throws Refusal for an rc other than 1. */
    JsonObject answer(String path, Call call) {
        Function<Call, JsonObject> handler = isOpen(path) ? openPaths.get(path) : sessionPaths.get(path);
        JsonObject data = handler.apply(call);
        return data == null ? new JsonObject() : data;
    }

    // ---------- login ----------

    private JsonObject verifyCode(Call c) {
        String phone = Json.str(c.body, "phone");
        if (phone.isEmpty()) {
            throw new Refusal(RC_FAIL, "请输入手机号");
        }
        state.issueCode(phone);
        return null;
    }

    /**
     * Type 0: phone with the last SMS code sent to it, or with the refresh_token of an earlier
     * login (the app's auto-login). A phone without an account gets rc 1 and no profile, which
     * sends the app on to registration. Types 1 (WeChat), 2 (QQ) and 3 (Weibo): the openid or uid
     * the platform handed over; one no account signs in with goes on to registration the same way.
     * Type 5: phone or number with the password.
     */
    private JsonObject login(Call c) {
        int type = (int) Json.num(c.body, "type");
        String name = Json.str(c.body, "account");
        String token = Json.str(c.body, "token");
        Account user;
        if (type == 0) {
            user = state.byPhone(name);
            boolean codeOk = state.codeMatches(name, token);
            if (user != null && token.equals(user.refreshToken)) {
                // auto-login
            } else if (codeOk && user != null) {
                state.useCode(name);
            } else if (codeOk) {
                return new JsonObject();
            } else {
                throw new Refusal(RC_FAIL, "验证码错误");
            }
        } else if (type >= 1 && type <= 3) {
            user = state.byPlatformId(name);
            if (user == null) {
                return new JsonObject();
            }
        } else if (type == 5) {
            user = state.byLoginName(name);
            if (user == null) {
                throw new Refusal(RC_FAIL, "账号不存在");
            }
            if (user.password == null || !user.password.equals(token)) {
                throw new Refusal(RC_FAIL, "密码错误");
            }
        } else {
            throw new Refusal(RC_FAIL, "不支持该登录方式");
        }
        return loginReply(user, c);
    }

    /**
     * Type 0: account is the phone, token the SMS code it was sent. Types 1 to 3: account is the
     * platform's openid or uid, which no account may have yet. "src_head" is the full photo, "head"
     * its crop (the avatar), "gender" the sex (1 男, 2 女). "from_id" is sent by the share page
     * (share_app.html?from_id=) of an invite link: that user is the inviter.
     */
    private JsonObject register(Call c) {
        long type = Json.num(c.body, "type");
        String account = Json.str(c.body, "account");
        if (type < 0 || type > 3) {
            throw new Refusal(RC_FAIL, "不支持该注册方式");
        }
        if (type == 0 ? state.byPhone(account) != null : account.isEmpty() || state.byPlatformId(account) != null) {
            throw new Refusal(RC_FAIL, type == 0 ? "该手机号已注册" : "该账号已注册");
        }
        if (type == 0 && !state.codeMatches(account, Json.str(c.body, "token"))) {
            throw new Refusal(RC_FAIL, "验证码错误");
        }
        String name = Json.str(c.body, "nick_name");
        if (name.isEmpty()) {
            throw new Refusal(RC_FAIL, "请填写昵称");
        }
        state.useCode(account);
        Account user = state.newAccount(type == 0 ? account : "", name);
        user.platformId = type == 0 ? "" : account;
        Account inviter = state.account(Json.num(c.body, "from_id"));
        if (inviter != null) {
            state.invitedBy.put(user.uid, inviter.uid);
            state.invitedAt.put(user.uid, System.currentTimeMillis());
            inviter.gold += INVITE_GOLD;
        }
        user.srcHead = Json.str(c.body, "src_head");
        user.head = Json.str(c.body, "head");
        user.gender = (int) Json.num(c.body, "gender");
        user.birthday = Json.str(c.body, "birthday");
        return loginReply(user, c);
    }

    private JsonObject loginReply(Account user, Call c) {
        if (user.bannedUntil > System.currentTimeMillis()) {
            throw new Refusal(RC_BANNED, "您已被官方封号");
        }
        if (c.body.has("device") && c.body.get("device").isJsonObject()) {
            user.device = c.body.getAsJsonObject("device").deepCopy();
            JsonObject version = c.body.has("version") && c.body.get("version").isJsonObject()
                    ? c.body.getAsJsonObject("version") : new JsonObject();
            user.device.addProperty("ct", Json.num(c.body, "ct"));
            user.device.addProperty("version", Json.str(version, "cv"));
            user.device.addProperty("channel", Json.str(version, "channel"));
        }
        return Json.obj("sid", state.newSession(user.uid),
                "ss_config", Json.obj("ip", tcp.host(), "port", tcp.port()),
                "profile", profileOf(user), "refresh_token", user.refreshToken,
                "is_pwd", user.password != null, "phone_state", !user.phone.isEmpty(), "is_super", user.staff);
    }

    private JsonObject bindMobile(Call c) {
        String phone = Json.str(c.body, "phone");
        checkCode(phone, Json.str(c.body, "code"));
        Account owner = state.byPhone(phone);
        if (owner != null && owner.uid != c.uid) {
            throw new Refusal(RC_FAIL, "该手机号已绑定其他账号");
        }
        state.useCode(phone);
        me(c).phone = phone;
        return null;
    }

    /** The uid the phone belongs to (0 for none); the code stays valid for reset_password. */
    private JsonObject verifyMobile(Call c) {
        String phone = Json.str(c.body, "phone");
        checkCode(phone, Json.str(c.body, "code"));
        Account user = state.byPhone(phone);
        return Json.obj("uid", user == null ? 0 : user.uid);
    }

    private JsonObject resetPassword(Call c) {
        String phone = Json.str(c.body, "phone");
        Account user = state.byPhone(phone);
        if (user == null) {
            throw new Refusal(RC_FAIL, "该手机号未注册");
        }
        checkCode(phone, Json.str(c.body, "code"));
        user.password = newPassword(c);
        state.useCode(phone);
        return null;
    }

    /**
     * Sets the password of uid; a phone, when sent, must be the account's, and an old password
     * (the settings' change of password) must be the one it has.
     */
    private JsonObject updatePassword(Call c) {
        Account user = account(Json.num(c.body, "uid"));
        String phone = Json.str(c.body, "phone");
        if (!phone.isEmpty() && !phone.equals(user.phone)) {
            throw new Refusal(RC_FAIL, "手机号不匹配");
        }
        if (c.body.has("old_password") && !Json.str(c.body, "old_password").equals(user.password)) {
            throw new Refusal(RC_FAIL, "原密码错误");
        }
        user.password = newPassword(c);
        return null;
    }

    private static String newPassword(Call c) {
        String password = Json.str(c.body, "password");
        if (password.isEmpty()) {
            throw new Refusal(RC_FAIL, "请输入密码");
        }
        return password;
    }

    private void checkCode(String phone, String code) {
        if (!state.codeMatches(phone, code)) {
            throw new Refusal(RC_FAIL, "验证码错误");
        }
    }

    /**
     * Type 1 fetches the notice, sent only while the device (did) has not consented; type 2 is the
     * user's consent, which is kept with the reports and needs no answer.
     */
    private JsonObject privacyPolicy(Call c) {
        if (Json.num(c.body, "type") != 1) {
            return report("privacy_policy", c);
        }
        String did = Json.str(c.body, "did");
        boolean consented = state.reports.stream().anyMatch(report ->
                "privacy_policy".equals(Json.str(report, "report")) && did.equals(Json.str(report, "did")));
        return Json.obj("content", consented ? "" : PRIVACY);
    }

    // ---------- background ----------

    /** Keeps what the app reports on app/kind (its body, with "report": kind and the caller's uid). */
    private JsonObject report(String kind, Call c) {
        JsonObject report = c.body.deepCopy();
        report.addProperty("report", kind);
        report.addProperty("caller", c.uid);
        state.reports.add(report);
        return null;
    }

    /** The version on offer when it is newer than the app's own (version.cv of the body). */
    private JsonObject checkUpdate(Call c) {
        JsonObject app = c.body.has("version") && c.body.get("version").isJsonObject()
                ? c.body.getAsJsonObject("version") : new JsonObject();
        if (state.version == null || !newer(Json.str(state.version, "name"), Json.str(app, "cv"))) {
            return Json.obj("update", 0);
        }
        return Json.obj("update", 1, "version", state.version);
    }

    /** Whether version a is after b, comparing dotted numbers ("1.10" after "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d{1,18}") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d{1,18}") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    // ---------- web ----------

    /** The H5 pages the app names (RemoteApi.resourceUrl and apiUrl paths) and their titles. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        String[] pages = {"user_xieyi:用户协议", "my_level:我的等级", "gain_detail:收益明细",
                "withdraw_xieyi:提现规则", "withdraw:文明公约", "withdraw_record:提现记录",
                "hall_withdraw_record:提现记录", "gold_exchange:金币兑换记录", "hall_gold_exchange:金币兑换记录",
                "gift_record:礼物记录", "civilization:绿色公约", "copyright_state:版权说明",
                "user_disobey:用户违规管理规则", "anchor_disobey:主播违规管理规则", "hall_use:公聊规则",
                "treasure_box:宝箱说明", "cooper_matter:合作事宜"};
        for (String page : pages) {
            String[] pair = page.split(":");
            PAGES.put("app/butterfly_h5/" + pair[0] + ".html", pair[1]);
        }
        PAGES.put("app/butterfly_share/fun_live.html", "房间分享");
        PAGES.put("app/butterfly_share/share_app.html", "邀请好友");
        PAGES.put("app/activity/mall_treasure/index.html", "幸运抽奖");
    }

    /** The server's ad for the launcher, rc -1001 when it has none. */
    private JsonObject openAd(Call c) {
        if (state.openAd == null) {
            throw new Refusal(RC_NO_AD, "");
        }
        return state.openAd;
    }

    /** A short link on this server that leads to the long url (see longUrl). */
    private JsonObject shortUrl(Call c) {
        String url = Json.str(c.body, "url");
        if (url.isEmpty()) {
            throw new Refusal(RC_FAIL, "链接为空");
        }
        String code = Long.toString(state.nextId(), 36);
        state.shortLinks.put(code, url);
        return Json.obj("url", baseUrl + "s/" + code);
    }

    String longUrl(String code) {
        return state.shortLinks.get(code);
    }

    /**
     * A plain page for each H5 path the app names, null for any other: its title; the signed-in
     * user (sid is the Base64 of the session, as WebActivity appends it) with their gold and
     * points; the room a share page is about (id) and the user who invites (from_id).
     */
    String page(String path, Map<String, String> query) {
        if (path.startsWith("api.") || path.startsWith("graph.")) {
            return platformApi(path, query);
        }
        String title = PAGES.get(path);
        if (title == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<h1>" + title + "</h1>");
        String sid;
        try {
            sid = new String(java.util.Base64.getDecoder().decode(query.getOrDefault("sid", "")), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            sid = "";
        }
        Account me = state.account(state.uidOf(sid));
        if (me != null) {
            body.append("<p>").append(me.name).append("（").append(me.uid).append("）金币 ").append(me.gold)
                    .append("，积分 ").append(me.point).append("</p>");
        }
        Room room = state.rooms.get(number(query.get("id")));
        if (room != null) {
            body.append("<p>").append(room.title).append("：").append(room.members.size()).append(" 人在房间</p>");
        }
        Account inviter = state.account(number(query.get("from_id")));
        if (inviter != null) {
            body.append("<p>").append(inviter.name).append(" 邀请你加入</p>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    /**
     * The platforms' open APIs that the app (WeChat, Weibo) and the QQ stand-in ask, as
     * <host>/<path>, for the accounts the platforms hold (BackendServer.addPlatformAccount).
     * WeChat's sign-in code stands for its account, and is traded for the openid, a token and a
     * unionid; each platform's profile comes in its own fields. An unknown account or path gets
     * the platform's error.
     */
    private String platformApi(String path, Map<String, String> query) {
        String id = query.getOrDefault(path.endsWith("access_token") ? "code" : path.startsWith("api.weibo") ? "uid" : "openid", "");
        JsonObject account = state.platformAccounts.get(id);
        int sex = account == null ? 0 : (int) Json.num(account, "sex");
        String name = account == null ? "" : Json.str(account, "name");
        String head = account == null ? "" : Json.str(account, "head");
        JsonObject answer = null;
        if (account == null) {
            answer = Json.obj("ret", -1, "errcode", 40003, "error", "invalid openid");
        } else if (path.equals("api.weixin.qq.com/sns/oauth2/access_token")) {
            answer = Json.obj("openid", id, "access_token", UUID.randomUUID().toString(), "unionid", "union-" + id);
        } else if (path.equals("api.weixin.qq.com/sns/userinfo")) {
            answer = Json.obj("openid", id, "nickname", name, "headimgurl", head, "sex", sex);
        } else if (path.equals("api.weibo.com/2/users/show.json")) {
            answer = Json.obj("id", id, "screen_name", name, "avatar_hd", head, "gender", sex == 1 ? "m" : sex == 2 ? "f" : "n");
        } else if (path.equals("graph.qq.com/user/get_user_info")) {
            answer = Json.obj("ret", 0, "nickname", name, "figureurl_qq_2", head, "gender", sex == 1 ? "男" : sex == 2 ? "女" : "");
        }
        return answer == null ? null : answer.toString();
    }

    private static long number(String text) {
        return text != null && text.matches("\\d{1,18}") ? Long.parseLong(text) : 0;
    }

    // ---------- home ----------

    /**
     * Rooms whose owner is in them, most users first. Type 0: the banners, the first three rooms
     * as recommended and the rest as hot; types 1..6: the rooms of that tag.
     */
    private JsonObject liveList(Call c) {
        int type = (int) Json.num(c.body, "type");
        List<Room> live = new ArrayList<>();
        for (Room room : state.rooms.values()) {
            if (room.members.contains(room.id) && (type == 0 || room.tagId == type)) {
                live.add(room);
            }
        }
        live.sort((a, b) -> b.members.size() - a.members.size());
        List<JsonObject> entries = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (Room room : live) {
            entries.add(roomEntry(room));
            uids.add(String.valueOf(room.id));
        }
        if (type == 0) {
            int split = Math.min(3, entries.size());
            return Json.obj("banner_list", state.banners, "rank_list", Collections.emptyList(),
                    "recommend_list", entries.subList(0, split), "hot_list", entries.subList(split, entries.size()));
        }
        return Json.obj("live_list", entries, "uids", uids);
    }

    private JsonObject roomEntry(Room room) {
        Account owner = state.account(room.id);
        return Json.obj("uid", room.id, "room_id", room.id, "title", room.title, "cover", owner.head,
                "user_count", room.members.size(), "tag", BackendState.TAGS[room.tagId], "tag_color", "#FF6F91",
                "medal_url", room.medal, "is_pwd", !room.pwd.isEmpty(), "suid", state.suid(room.id), "seat_num", SEATS);
    }

    /** The popup the app has not had yet (newer than its tms), with the newest tms; else none. */
    private JsonObject popupRecommend(Call c) {
        long tms = Json.num(c.body, "tms");
        List<JsonObject> fresh = new ArrayList<>();
        for (JsonObject popup : state.popups) {
            if (Json.num(popup, "tms") > tms) {
                fresh.add(0, popup);
                tms = Json.num(popup, "tms");
            }
        }
        return Json.obj("tms", tms, "activity", fresh);
    }

    /** The gifts sent since the start of rank_type's period: 0 today, 1 this week, 2 all time. */
    private List<BackendState.Sent> sentIn(long period) {
        LocalDate today = LocalDate.now();
        LocalDate from = period == 0 ? today : period == 1 ? today.with(DayOfWeek.MONDAY) : LocalDate.MIN;
        long since = period >= 2 ? Long.MIN_VALUE : from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<BackendState.Sent> list = new ArrayList<>();
        for (BackendState.Sent sent : state.sent) {
            if (sent.time >= since) {
                list.add(sent);
            }
        }
        return list;
    }

    /** Keys by their summed value, highest first (the first to reach it ahead on a tie). */
    private static List<Map.Entry<Long, Long>> ranked(Map<Long, Long> sums) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** The 1-based place of key in the first RANKED entries, 0 outside them. */
    private static int placeOf(List<Map.Entry<Long, Long>> list, long key) {
        for (int i = 0; i < Math.min(RANKED, list.size()); i++) {
            if (list.get(i).getKey() == key) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The board of rank_type's period computed from the gifts sent; "page" carries the board as
     * the app sends it: 0 charm (gold received), 1 wealth (gold given), 2 rooms (gold given in
     * the room). The first RANKED, with the caller's own place (0 outside them) and points.
     */
    private JsonObject rankList(Call c) {
        long board = Json.num(c.body, "page");
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (BackendState.Sent sent : sentIn(Json.num(c.body, "rank_type"))) {
            long key = board == 0 ? sent.to : board == 1 ? sent.from : sent.roomId;
            if (key != 0) {
                sums.merge(key, sent.gold, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> ranked = ranked(sums);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < Math.min(RANKED, ranked.size()); i++) {
            long key = ranked.get(i).getKey();
            long point = ranked.get(i).getValue();
            Account user = state.account(key);
            Room in = state.roomOf(key);
            Room room = state.rooms.get(key);
            list.add(Json.obj("uid", key, "suid", state.suid(key), "head", user.head,
                    "level", board == 0 ? user.charmLevel() : user.wealthLevel(), "point", point,
                    "name", board == 2 && room != null ? room.title : user.name,
                    "pre_delta", String.valueOf(i == 0 ? 0 : ranked.get(i - 1).getValue() - point),
                    "in_room_id", in == null ? 0 : in.id));
        }
        return Json.obj("my_rank", placeOf(ranked, c.uid), "my_point", sums.getOrDefault(c.uid, 0L),
                "my_level", board == 0 ? me(c).charmLevel() : me(c).wealthLevel(),
                "rank_list", list);
    }

    /**
     * The gift board of return_id's period; "page" carries the gift as the app sends it: 0 for
     * one entry per gift sent, its top sender ("之王"), else the senders of that gift by count,
     * with the caller's own place and count.
     */
    private JsonObject giftRank(Call c) {
        long giftId = Json.num(c.body, "page");
        Map<Integer, Map<Long, Long>> counts = new LinkedHashMap<>();
        for (BackendState.Sent sent : sentIn(Json.num(c.body, "return_id"))) {
            counts.computeIfAbsent(sent.giftId, k -> new LinkedHashMap<>()).merge(sent.from, sent.num, Long::sum);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Gift gift : state.gifts) {
            List<Map.Entry<Long, Long>> ranked = ranked(counts.getOrDefault(gift.id, new HashMap<>()));
            for (int i = 0; (giftId == 0 || gift.id == giftId) && i < Math.min(giftId == 0 ? 1 : RANKED, ranked.size()); i++) {
                Account user = state.account(ranked.get(i).getKey());
                Room in = state.roomOf(user.uid);
                list.add(Json.obj("uid", user.uid, "name", user.name, "nick_name", user.name, "head", user.head,
                        "level", user.wealthLevel(), "charm_level", user.charmLevel(), "gift_id", gift.id,
                        "gift_name", gift.name, "gift_icon", gift.url,
                        "gift_count", ranked.get(i).getValue(), "in_room_id", in == null ? 0 : in.id));
            }
        }
        Map<Long, Long> mine = counts.getOrDefault((int) giftId, new HashMap<>());
        return Json.obj("level", me(c).wealthLevel(), "my_rank", placeOf(ranked(mine), c.uid),
                "my_count", mine.getOrDefault(c.uid, 0L),
                "rank_list", list);
    }

    // ---------- live rooms ----------

    /** The room of room_id; the caller's own room is opened on first use. */
    private Room room(Call c, boolean openOwn) {
        long id = Json.num(c.body, "room_id");
        Room room = state.rooms.get(id);
        if (room == null && openOwn && id == c.uid) {
            room = new Room(id, me(c).name + "的房间", 1);
            state.rooms.put(id, room);
        }
        if (room == null) {
            throw new Refusal(RC_FAIL, "房间信息不存在");
        }
        return room;
    }

    private static void checkRoomPwd(Room room, Call c) {
        if (!room.pwd.isEmpty() && room.id != c.uid && !room.pwd.equals(Json.str(c.body, "pwd"))) {
            throw new Refusal(RC_FAIL, "房间密码错误");
        }
    }

    private JsonObject willEnterLive(Call c) {
        Room room = room(c, true);
        return Json.obj("appid", "local", "sig", "room-" + room.id + "-" + c.uid, "audio_level", 0,
                "is_pwd", !room.pwd.isEmpty() && room.id != c.uid, "festival_switch", 0, "push", room.pusher != 0,
                "push_url_list", Collections.singletonList(baseUrl.replace("http", "rtmp") + "live/" + room.id), "push_uid", room.pusher);
    }

    /**
     * Joins the room (leaving any other) and tells everyone in it (3902 type 5); a kicked user gets
     * rc -1002. Role 3 is a manager of the room.
     */
    private JsonObject enterLive(Call c) {
        Room room = room(c, true);
        if (room.closedUntil > System.currentTimeMillis()) {
            throw new Refusal(RC_CLOSED, "房间已被封禁");
        }
        checkRoomPwd(room, c);
        if (room.kicked.containsKey(c.uid)) {
            throw new Refusal(RC_KICKED, "你已被踢出房间");
        }
        Room before = state.roomOf(c.uid);
        if (before != null && before != room) {
            leave(before, c.uid);
        }
        Account me = me(c);
        Account owner = state.account(room.id);
        if (room.members.add(c.uid)) {
            tcp.broadcast(room, 0, Json.obj("type", 5, "uid", me.uid, "name", me.name, "head", me.head,
                    "gender", me.gender, "user_num", room.members.size()), false);
            tcp.broadcast(room, 0, Json.obj("type", 1003, "user_num", room.members.size()), false);
            rankEntry(room, me);
        }
        List<JsonObject> seats = new ArrayList<>();
        for (int i = 0; i < SEATS; i++) {
            seats.add(seat(room, i));
        }
        long loveLeft = Math.max(0, (room.loveUntil - System.currentTimeMillis() + 999) / 1000);
        List<Map.Entry<Long, Long>> givers = giversToday(room);
        long popularity = 0;
        for (Map.Entry<Long, Long> giver : givers) {
            popularity += giver.getValue();
        }
        Account richest = givers.isEmpty() ? null : state.account(givers.get(0).getKey());
        Owned effect = state.inUse(c.uid, Item.EFFECT);
        JsonObject answer = Json.obj("role", me.staff ? 1 : room.managers.contains(c.uid) ? 3 : 0, "wealth_level", me.wealthLevel(), "charm_level", me.charmLevel(),
                "gold", me.gold, "anchor_name", owner.name, "anchor_head", owner.head, "anchor_gender", owner.gender,
                "anchor_suid", state.suid(owner.uid), "anchor_online", room.members.contains(owner.uid),
                "count", room.members.size(), "seat_list", seats, "title", room.title, "notice", room.notice,
                "cover", owner.head, "tag", BackendState.TAGS[room.tagId], "tag_id", room.tagId,
                "topic", room.topic, "label", room.label, "custom", room.custom, "mode", room.mode,
                "lemon_count", room.lemons, "big_love", room.love, "small_love", loveLeft > 0 ? 1 : 0,
                "mike_type", room.mikeType, "mike_status", room.voiceClosed ? 1 : 0,
                "time", loveLeft, "bg_url", room.background, "ban_chat", me.chatBanned, "gid", room.gameId,
                "game", room.gameValue, "point", popularity, "richest_head", richest == null ? "" : richest.head,
                "svga", Json.obj("svga_url", effect == null ? "" : effect.item.url, "fill_type", 1),
                "coming", effect == null ? "" : "乘着" + effect.item.name + "进入了房间",
                "if_blind", room.hostRoom, "blind_state", room.quizStage, "subject_id", room.quizIndex + 1,
                "is_last", room.quizIndex + 1 == BackendState.QUIZ.length, "medal_url", room.medal,
                "anchor_decoration_url", inUseUrl(owner.uid, Item.HEADGEAR), "game_switch", room.gameSwitch ? 1 : 0,
                "room_type", owner.hallOwner ? 1 : 0,
                "activity_list", state.roomBanners);
        Account host = state.account(room.host);
        if (host != null) {
            answer.add("host_man", Json.obj("uid", host.uid, "nick_name", host.name, "head", host.head,
                    "gender", host.gender, "decoration_url", inUseUrl(host.uid, Item.HEADGEAR)));
        }
        answer.addProperty("patron_name", room.patron == 0 ? "" : state.account(room.patron).name);
        return answer;
    }

    /**
     * One of the wealth board's first three (all time) entering: the room plays the rank effect
     * (3902 type 9, rank its place) 4 - rank times.
     */
    private void rankEntry(Room room, Account me) {
        Map<Long, Long> given = new HashMap<>();
        for (BackendState.Sent sent : state.sent) {
            given.merge(sent.from, sent.gold, Long::sum);
        }
        int rank = placeOf(ranked(given), me.uid);
        if (rank > 0 && rank <= 3) {
            tcp.broadcast(room, 0, Json.obj("type", 9, "uid", me.uid, "name", me.name, "head", me.head, "rank", rank,
                    "svga", Json.obj("svga_url", state.rankEffect, "fill_type", 1, "count", 4 - rank)), false);
        }
    }

    /** The room's givers of today, by the gold given, the most first. */
    private List<Map.Entry<Long, Long>> giversToday(Room room) {
        Map<Long, Long> sums = new HashMap<>();
        for (BackendState.Sent gift : sentIn(0)) {
            if (gift.roomId == room.id) {
                sums.merge(gift.from, gift.gold, Long::sum);
            }
        }
        return ranked(sums);
    }

    /** Seat i as enter_live and the seat broadcast (3902 type 1007) give it: 0 free, 1 locked, 2 taken. */
    private JsonObject seat(Room room, int i) {
        Account user = state.account(room.seats[i]);
        return Json.obj("order", i + 1, "uid", room.seats[i], "nick_name", user == null ? "" : user.name,
                "head", user == null ? "" : user.head, "gender", user == null ? 0 : user.gender,
                "state", room.locked[i] ? 1 : user == null ? 0 : 2, "forbid", room.forbidden.contains(room.seats[i]),
                "mute", user != null && room.muted.contains(user.uid), "score", user == null ? 0 : received(room, user.uid),
                "decoration_url", user == null ? "" : inUseUrl(user.uid, Item.HEADGEAR),
                "game_id", user != null && room.games.containsKey(user.uid) ? 6 : 0,
                "game_value", user == null ? 0 : room.games.getOrDefault(user.uid, 0),
                "pulled_up", user != null && room.pulledUp == user.uid ? 1 : 0);
    }

    /** The gold the user received in the room today: a seat's points (score). */
    private long received(Room room, long uid) {
        long gold = 0;
        for (BackendState.Sent sent : sentIn(0)) {
            gold += sent.roomId == room.id && sent.to == uid ? sent.gold : 0;
        }
        return gold;
    }

    /**
     * Tells the room of seat i (1007). Any seat change lifts seat 1's restriction, as the app does
     * on 1007. In the bear room (mode 1) seat 1 taken starts a small-love round, with a fresh
     * countdown, and seat 1 left empty stops it and empties the love bar (1019 state 1, 0).
     */
    private void seatChanged(Room room, int i) {
        tcp.broadcast(room, 0, Json.obj("type", 1007, "seat_list", Collections.singletonList(seat(room, i))), false);
        room.mikeType = 0;
        if (i == 0 && room.mode == 1 && room.loveOn != (room.seats[0] != 0)) {
            room.loveOn = room.seats[0] != 0;
            room.loveUntil = room.loveOn ? System.currentTimeMillis() + Room.LOVE_TIME * 1000L : 0;
            room.love = room.loveOn ? room.love : 0;
            room.loveClicks.clear();
            tcp.broadcast(room, 0, Json.obj("type", 1019, "state", room.loveOn ? 1 : 0), false);
        }
    }

    /** Leaves the room and any seat in it; the room hears the new count (3902 type 1003). */
    private void leave(Room room, long uid) {
        if (room.members.remove(uid)) {
            tcp.broadcast(room, 0, Json.obj("type", 1003, "user_num", room.members.size()), false);
        }
        room.heartbeats.remove(uid);
        int seat = room.seatOf(uid);
        if (seat > 0) {
            room.seats[seat - 1] = 0;
            seatChanged(room, seat - 1);
        }
    }

    /**
     * A room member's own seat: action 1 takes seat client_id (1..8), 2 leaves it, 3 and 4 turn its
     * mic off and on (mute; the room hears 1007); 5 reports the room.
     */
    private JsonObject userAction(Call c) {
        Room room = room(c, false);
        if (!room.members.contains(c.uid)) {
            throw new Refusal(RC_FAIL, "你不在房间里");
        }
        int action = (int) Json.num(c.body, "action");
        int mine = room.seatOf(c.uid);
        if (action == 1) {
            int no = (int) Json.num(c.body, "client_id");
            if (no < 1 || no > SEATS) {
                throw new Refusal(RC_FAIL, "麦位不存在");
            } else if (room.locked[no - 1]) {
                throw new Refusal(RC_FAIL, "麦位已锁");
            } else if (room.seats[no - 1] != 0) {
                throw new Refusal(RC_FAIL, "麦位上已经有人了");
            } else if (no == 1 && (room.mikeType == 1 || room.mikeType == 2) && me(c).gender != room.mikeType) {
                throw new Refusal(RC_FAIL, room.mikeType == 1 ? "1号麦仅限男生" : "1号麦仅限女生");
            } else if (no == 1 && room.mikeType == 3 && !(state.follows(c.uid, room.id) && state.follows(room.id, c.uid))) {
                throw new Refusal(RC_FAIL, "1号麦仅限房主的好友");
            }
            room.muted.remove(c.uid);
            takeSeat(room, c.uid, no);
        } else if (action == 3 || action == 4) {
            if (action == 3 ? room.muted.add(c.uid) : room.muted.remove(c.uid)) {
                if (mine > 0) {
                    seatChanged(room, mine - 1);
                }
            }
        } else if (action == 2) {
            if (mine == 0) {
                throw new Refusal(RC_FAIL, "你不在麦上");
            }
            room.seats[mine - 1] = 0;
            seatChanged(room, mine - 1);
        }
        return null;
    }

    /** The owner, a manager or the host brings the user up to seat no, its mic off; its 1007 says pulled_up. */
    private void pullUp(Room room, long uid, int no) {
        room.muted.add(uid);
        room.pulledUp = uid;
        takeSeat(room, uid, no);
        room.pulledUp = 0;
    }

    private void takeSeat(Room room, long uid, int no) {
        int mine = room.seatOf(uid);
        if (mine > 0) {
            room.seats[mine - 1] = 0;
            seatChanged(room, mine - 1);
        }
        room.seats[no - 1] = uid;
        seatChanged(room, no - 1);
    }

    /**
     * The owner's (anchor_action) or a manager's (manager_action) action on a seat or a user: 5 and
     * 6 lock and unlock seat no, 2 takes the user off the seat, 3 and 4 forbid and allow the mic,
     * 7 kicks the user out (3902 type 2001 to them), 8 lets a kicked user back, 10 and 11 make and
     * unmake a manager (owner only; 3902 type 2003 with the role to them), 12 puts the user on the
     * first free seat, 14 keeps seat 1 of the bear room for boys, girls or the owner's friends
     * (client_id 1 to 3; 1017 mike_type), which unlocking seat 1 lifts (mike_type 4).
     */
    private JsonObject seatAction(Call c, long target, int action, int no) {
        Room room = managedRoom(c);
        int seat = room.seatOf(target);
        if ((action == 5 || action == 6) && (no < 1 || no > SEATS)) {
            throw new Refusal(RC_FAIL, "麦位不存在");
        }
        if (action != 5 && action != 6 && action != 8 && action != 13 && action != 14 && !room.members.contains(target)) {
            throw new Refusal(RC_FAIL, "用户不在房间里");
        }
        if ((action == 7 || action == 10 || action == 11) && (target == room.id || room.id != c.uid && action != 7
                || room.managers.contains(target) && room.id != c.uid)) {
            throw new Refusal(RC_FAIL, "没有权限");
        }
        switch (action) {
            case 5:
            case 6:
                boolean limited = no == 1 && room.mikeType != 0;
                room.locked[no - 1] = action == 5;
                room.seats[no - 1] = 0;
                seatChanged(room, no - 1);
                if (limited && action == 6) {
                    tcp.broadcast(room, 0, Json.obj("type", 1017, "mike_type", 4), false);
                }
                break;
            case 14:
                room.mikeType = no;
                tcp.broadcast(room, 0, Json.obj("type", 1017, "mike_type", no), false);
                break;
            case 2:
                if (seat > 0) {
                    room.seats[seat - 1] = 0;
                    seatChanged(room, seat - 1);
                }
                break;
            case 3:
            case 4:
                if (action == 3) {
                    room.forbidden.add(target);
                } else {
                    room.forbidden.remove(target);
                }
                if (seat > 0) {
                    seatChanged(room, seat - 1);
                }
                break;
            case 7:
                leave(room, target);
                room.kicked.put(target, state.stamp());
                tcp.push(target, 3902, Json.obj("type", 2001, "uid", target, "room_uid", room.id));
                break;
            case 8:
                room.kicked.remove(target);
                break;
            case 13:
                notifyFans(room, c.uid);
                break;
            case 10:
            case 11:
                if (action == 10) {
                    room.managers.add(target);
                } else {
                    room.managers.remove(target);
                }
                tcp.push(target, 3902, Json.obj("type", 2003, "uid", target, "role", action == 10 ? 3 : 0,
                        "room_uid", room.id));
                break;
            case 12:
                int free = 0;
                for (int i = SEATS; i >= 1; i--) {
                    free = room.seats[i - 1] == 0 && !room.locked[i - 1] ? i : free;
                }
                if (free == 0) {
                    throw new Refusal(RC_FAIL, "没有空麦位");
                }
                pullUp(room, target, free);
                return Json.obj("seat_order", free);
            default:
                break;
        }
        return null;
    }

    /** The room of room_id, when the caller owns it or manages it. */
    private Room managedRoom(Call c) {
        Room room = room(c, false);
        if (room.id != c.uid && !room.managers.contains(c.uid)) {
            throw new Refusal(RC_FAIL, "没有权限");
        }
        return room;
    }

    private Account staff(Call c) {
        if (!me(c).staff) {
            throw new Refusal(RC_FAIL, "没有权限");
        }
        return me(c);
    }

    /** Until when a ban of level days (1, 3, 7; -1 for ever) lasts, ms. */
    private static long until(long level) {
        return level < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + level * 86400000L;
    }

    /**
     * The staff's room actions (number): 1 warns gid (2002 in the room), 2 bans the account for
     * client_id days (its sessions end, 3401 type 2), 3 closes the room for client_id days (the
     * links of those in it drop; the room refuses entry with -1001), 4 bans gid's chat on the whole
     * platform and 5 lifts it (type 4 in the room), 6 sets the notice (1004). extra is the reason.
     */
    private JsonObject superAction(Call c) {
        staff(c);
        Room room = room(c, false);
        int number = (int) Json.num(c.body, "number");
        String extra = Json.str(c.body, "extra");
        long level = Json.num(c.body, "client_id");
        if (number == 3) {
            room.closedUntil = until(level);
            for (long uid : new ArrayList<>(room.members)) {
                leave(room, uid);
                // The link drops; the app links again and finds its room closed.
                tcp.setLinkDown(uid, true);
                tcp.setLinkDown(uid, false);
            }
            return null;
        } else if (number == 6) {
            room.notice = extra;
            tcp.broadcast(room, 0, Json.obj("type", 1004, "content", room.notice), false);
            return null;
        }
        Account target = account(Json.num(c.body, "gid"));
        Room in = state.roomOf(target.uid);
        if (number == 1) {
            if (extra.isEmpty()) {
                throw new Refusal(RC_FAIL, "请输入警告内容");
            }
            tcp.push(target.uid, 3902, Json.obj("type", 2002, "content", extra, "room_uid", room.id));
        } else if (number == 2) {
            target.bannedUntil = until(level);
            state.dropSessionsOf(target.uid);
            if (in != null) {
                leave(in, target.uid);
            }
            tcp.push(target.uid, 3401, Json.obj("type", 2));
        } else if (number == 4 || number == 5) {
            target.chatBanned = number == 4;
            if (in != null) {
                tcp.broadcast(in, 0, Json.obj("type", 4, "des_uid", target.uid, "state", number == 4 ? 0 : 1,
                        "content", target.name + (number == 4 ? "被全平台禁言" : "被解除全平台禁言")), false);
            }
        } else {
            throw new Refusal(RC_FAIL, "不支持该操作");
        }
        return null;
    }

    /**
     * The staff's actions on what a user shows (reason_id): 5 deletes the square post data_text, 6
     * the album photo at index data_text of owner, 4 restores owner's profile fields listed in
     * snapshot (1 name, 2 avatar, 3 note, 4 album).
     */
    private JsonObject userSuperAction(Call c) {
        staff(c);
        int reason = (int) Json.num(c.body, "reason_id");
        String data = Json.str(c.body, "data_text");
        if (reason == 5) {
            if (!state.square.removeIf(post -> data.equals(Json.str(post, "id")))) {
                throw new Refusal(RC_FAIL, "该消息不存在");
            }
            return null;
        }
        Account owner = account(Json.num(c.body, "owner"));
        if (reason == 6) {
            int index = data.matches("\\d+") ? Integer.parseInt(data) : -1;
            if (index < 0 || index >= owner.album.size()) {
                throw new Refusal(RC_FAIL, "照片不存在");
            }
            owner.album.remove(index);
        } else if (reason == 4) {
            for (String field : Json.str(c.body, "snapshot").split(",")) {
                switch (field) {
                    case "1":
                        owner.name = "用户" + owner.uid;
                        break;
                    case "2":
                        owner.head = "";
                        owner.srcHead = "";
                        break;
                    case "3":
                        owner.note = "";
                        break;
                    case "4":
                        owner.album = new ArrayList<>();
                        break;
                    default:
                        throw new Refusal(RC_FAIL, "请选择内容");
                }
            }
        } else {
            throw new Refusal(RC_FAIL, "不支持该操作");
        }
        owner.tms = state.stamp();
        return null;
    }

    /** Users as the manager and kick lists show them (KickedUser). */
    private JsonObject userRows(Call c, java.util.Collection<Long> uids) {
        List<JsonObject> list = new ArrayList<>();
        for (long uid : uids) {
            Account user = state.account(uid);
            list.add(Json.obj("uid", uid, "nick_name", user.name, "head", user.head, "gender", user.gender,
                    "birthday", user.birthday, "suid", state.suid(uid), "relation", state.follows(c.uid, uid) ? 1 : 0));
        }
        return Json.obj("list", list);
    }

    /**
     * The settings screen's save: title, tag, password, whether fans are told (notify) and the mic
     * mode; the new title reaches the room as 3902 type 1002.
     */
    private JsonObject modifyRoomInfo(Call c) {
        Room room = managedRoom(c);
        String title = Json.str(c.body, "title").trim();
        if (title.isEmpty()) {
            throw new Refusal(RC_FAIL, "标题不能为空");
        }
        int tag = (int) Json.num(c.body, "tag_id");
        if (tag < 0 || tag >= BackendState.TAGS.length) {
            throw new Refusal(RC_FAIL, "标签不存在");
        }
        room.title = title;
        if (tag > 0 && tag != room.tagId) {
            room.tagId = tag;
            tcp.broadcast(room, 0, Json.obj("type", 1011, "tag_id", tag, "tag_name", BackendState.TAGS[tag]), false);
        }
        room.pwd = Json.str(c.body, "pwd");
        room.notify = (int) Json.num(c.body, "notify");
        if (room.mode != Json.num(c.body, "mode")) {
            room.mode = (int) Json.num(c.body, "mode");
            tcp.broadcast(room, 0, Json.obj("type", 1013, "room_type", 0, "mode", room.mode), false);
        }
        tcp.broadcast(room, 0, Json.obj("type", 1002, "content", title), false);
        return null;
    }

    private JsonObject historyMsg(Call c) {
        List<JsonObject> history = new ArrayList<>();
        for (JsonObject message : room(c, false).history) {
            history.add(Json.obj("data", message));
        }
        return Json.obj("msg_history", history);
    }

    private JsonObject roomInfo(Call c) {
        Room room = room(c, true);
        List<JsonObject> tags = new ArrayList<>();
        for (int i = 1; i < BackendState.TAGS.length; i++) {
            tags.add(Json.obj("id", i, "name", BackendState.TAGS[i]));
        }
        return Json.obj("title", room.title, "notice", room.notice, "pwd", room.id == c.uid ? room.pwd : "",
                "tag_id", room.tagId, "tag_name", BackendState.TAGS[room.tagId], "tag_list", tags);
    }

    /** The room's top giver. */
    private JsonObject roomExtraInfo(Call c) {
        List<Map.Entry<Long, Long>> givers = giversToday(room(c, false));
        if (givers.isEmpty()) {
            return Json.obj("uid", 0, "des", "今天还没有人送礼");
        }
        Account user = state.account(givers.get(0).getKey());
        return Json.obj("uid", user.uid, "name", user.name, "head", user.head, "gold", givers.get(0).getValue(),
                "des", "今日本房间送礼最多的人");
    }

    private JsonObject userList(Call c) {
        Room room = room(c, false);
        List<JsonObject> list = new ArrayList<>();
        for (long uid : room.members) {
            Account user = state.account(uid);
            int seat = room.seatOf(uid);
            list.add(Json.obj("uid", uid, "name", user.name, "head", user.head, "gender", user.gender,
                    "wealth_level", user.wealthLevel(), "charm_level", user.charmLevel(), "seat_order", seat,
                    "flag", uid == room.id ? 0 : room.managers.contains(uid) ? 1 : 2,
                    "birthday", user.birthday, "status", seat > 0 ? 1 : 0));
        }
        return Json.obj("identity", room.managers.contains(c.uid) ? 1 : 0, "list", list);
    }

    /**
     * The room's rank of type 0 (today), 1 (the last seven days) or 2 (all time): category 0 the
     * givers by gold given, 1 the receivers by the gold of the gifts they got.
     */
    private JsonObject roomRank(Call c) {
        Room room = room(c, false);
        int type = (int) Json.num(c.body, "type");
        int category = (int) Json.num(c.body, "category");
        long since = type == 2 ? 0 : java.time.LocalDate.now().minusDays(type == 1 ? 6 : 0)
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<Long, Long> sums = new HashMap<>();
        for (BackendState.Sent gift : state.sent) {
            if (gift.roomId == room.id && gift.time >= since) {
                sums.merge(category == 1 ? gift.to : gift.from, gift.gold, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> givers = new ArrayList<>(sums.entrySet());
        givers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : givers) {
            Account user = state.account(entry.getKey());
            list.add(Json.obj("uid", user.uid, "name", user.name, "head", user.head, "wealth_level", user.wealthLevel(),
                    "point", entry.getValue(), "gold", entry.getValue(), "level", user.charmLevel()));
        }
        return Json.obj("list", list);
    }

    /** The square's posts, oldest first, and the ms the caller still waits before posting again. */
    private JsonObject squareContent(Call c) {
        long wait = me(c).squarePosted + SQUARE_WAIT_MS - System.currentTimeMillis();
        return Json.obj("is_super", me(c).staff, "time", Math.max(0, wait), "list", new ArrayList<>(state.square));
    }

    /** Posts to the public square, which every connected user hears as 3902 type 1012. */
    private JsonObject submitSquare(Call c) {
        String topic = Json.str(c.body, "topic");
        if (topic.isEmpty()) {
            throw new Refusal(RC_FAIL, "请输入内容");
        }
        Account me = me(c);
        if (me.chatBanned) {
            throw new Refusal(RC_FAIL, "你已被全平台禁言");
        }
        Room in = state.roomOf(me.uid);
        JsonObject post = Json.obj("uid", me.uid, "nick_name", me.name, "in_room_id", in == null ? 0 : in.id,
                "gender", me.gender, "charm_level", me.charmLevel(), "head", me.head, "id", String.valueOf(state.nextId()),
                "time", new SimpleDateFormat("HH:mm").format(new Date()), "wealth_level", me.wealthLevel(), "content", topic);
        state.square.addLast(post);
        me.squarePosted = System.currentTimeMillis();
        while (state.square.size() > BackendState.Room.HISTORY) {
            state.square.removeFirst();
        }
        for (Account user : state.accounts.values()) {
            tcp.push(user.uid, 3902, Json.obj("type", 1012, "uid", me.uid, "square_info", post));
        }
        // Others in a room see its message entry, whose dialog holds the square (2012).
        for (Room room : state.rooms.values()) {
            tcp.broadcast(room, me.uid, Json.obj("type", 2012), false);
        }
        return null;
    }

    /** Kicked users, the latest first, 20 a page after the cursor (the kick time of the last one shown). */
    private JsonObject kickList(Call c) {
        Room room = managedRoom(c);
        long cursor = Json.num(c.body, "cursor");
        List<Map.Entry<Long, Long>> kicked = new ArrayList<>(room.kicked.entrySet());
        kicked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : kicked) {
            if ((cursor == 0 || entry.getValue() < cursor) && list.size() < PAGE) {
                JsonObject row = userRows(c, Collections.singleton(entry.getKey())).getAsJsonArray("list")
                        .get(0).getAsJsonObject();
                row.addProperty("cursor", entry.getValue());
                list.add(row);
            }
        }
        return Json.obj("list", list);
    }

    /**
     * The owner or a manager has the owner's fans told of the room, once a cooldown (kept, as notify_record lists it):
     * each fan gets the room from the owner as a private message (3301 type 5).
     */
    private void notifyFans(Room room, long by) {
        long rest = notifyRest(room);
        if (rest > 0) {
            throw new Refusal(RC_FAIL, "通知太频繁，请" + (rest / 1000 + 1) + "秒后再试");
        }
        room.notices.add(new long[]{by, System.currentTimeMillis()});
        Account owner = account(room.id);
        for (long fan : state.fansOf(room.id).keySet()) {
            tcp.deliver(fan, 3301, Json.obj("type", 5, "src_uid", owner.uid, "des_uid", fan, "src_name", owner.name,
                    "src_head", owner.head, "src_gender", owner.gender, "content", "我在房间里等你来收听",
                    "room_id", room.id, "room_title", room.title, "room_pic", owner.head,
                    "tms", System.currentTimeMillis()));
        }
    }

    /**
     * The bear room's small love: the owner and the user on seat 1 each answer once its countdown
     * is over. When both have, the love bar grows and the room hears it with the next countdown
     * (1015: love, time); cp_click tells the caller whether its answer completed the pair.
     */
    private JsonObject smallLove(Call c) {
        Room room = room(c, false);
        long partner = c.uid == room.id ? room.seats[0] : c.uid == room.seats[0] ? room.id : -1;
        if (partner == -1) {
            throw new Refusal(RC_FAIL, "请先上1号麦");
        } else if (partner == 0) {
            throw new Refusal(RC_FAIL, "1号麦上还没有人");
        }
        room.loveClicks.add(c.uid);
        boolean pair = room.loveClicks.contains(partner);
        if (pair) {
            room.loveClicks.clear();
            room.love = Math.min(100, room.love + Room.LOVE_STEP);
            room.loveUntil = room.love < 100 ? System.currentTimeMillis() + Room.LOVE_TIME * 1000L : 0;
            tcp.broadcast(room, 0, Json.obj("type", 1015, "love", room.love, "time", Room.LOVE_TIME), false);
        }
        return Json.obj("cp_click", pair);
    }

    /** The time until fans may be told again, ms. */
    private static long notifyRest(Room room) {
        if (room.notices.isEmpty()) {
            return 0;
        }
        return Math.max(0, room.notices.get(room.notices.size() - 1)[1] + Room.NOTIFY_COOLDOWN - System.currentTimeMillis());
    }

    /** The times fans were told, the latest first, with who told them (0 owner, 1 manager). */
    private JsonObject notifyRecord(Call c) {
        Room room = managedRoom(c);
        List<JsonObject> list = new ArrayList<>();
        for (long[] notice : room.notices) {
            list.add(0, Json.obj("name", state.account(notice[0]).name, "identity", notice[0] == room.id ? 0 : 1,
                    "time", new SimpleDateFormat("HH:mm").format(new Date(notice[1]))));
        }
        return Json.obj("rest_time", notifyRest(room), "list", list);
    }

    /** The room's topic (game_type) and its tag (name; is_game 1 for a tag of the user's own), told as 1018. */
    private JsonObject roomTopic(Call c) {
        Room room = managedRoom(c);
        String topic = Json.str(c.body, "game_type").trim();
        if (topic.isEmpty() || topic.length() > 20) {
            throw new Refusal(RC_FAIL, "话题内容为1到20个字");
        }
        room.topic = topic;
        room.label = Json.str(c.body, "name");
        room.custom = (int) Json.num(c.body, "is_game");
        tcp.broadcast(room, 0, Json.obj("type", 1018, "label", room.label, "topic", topic, "custom", room.custom), false);
        return null;
    }

    /**
     * A game or an emoji from the game panel (game_action id) by a user on a seat or the owner: the
     * server draws the result and tells the room (3902 type 6, game: seat order, id, result).
     * Dice 1..6, rock-paper-scissors 1..3, coin 1..2, light 1..2, seat draw 1..8, billiards three
     * digits 0..6; an emoji has result 0. The owner's billiards stays on the anchor (enter_live gid
     * and game), a seated player's on the seat (game_id, game_value), until shown with value 2
     * (told with des_uid 0).
     */
    private JsonObject playGame(Call c) {
        Room room = room(c, false);
        int seat = room.seatOf(c.uid);
        if (!room.members.contains(c.uid) || seat == 0 && room.id != c.uid) {
            throw new Refusal(RC_FAIL, "请上麦后使用");
        }
        int id = (int) Json.num(c.body, "id");
        int[] sides = {0, 6, 3, 2, 2, SEATS};
        int result;
        if (id >= 1 && id <= 5) {
            result = 1 + state.random(sides[id]);
        } else if (id == 6 && Json.num(c.body, "value") == 2) {
            if (room.id == c.uid ? room.gameId != 6 : !room.games.containsKey(c.uid)) {
                throw new Refusal(RC_FAIL, "还没有开球");
            }
            result = room.id == c.uid ? room.gameValue : room.games.remove(c.uid);
            room.gameId = room.id == c.uid ? 0 : room.gameId;
        } else if (id == 6) {
            result = (1 + state.random(6)) * 100 + state.random(7) * 10 + state.random(7);
            if (c.uid == room.id) {
                room.gameId = id;
                room.gameValue = result;
            } else {
                room.games.put(c.uid, result);
            }
        } else if (id > 1000 && id <= 1024) {
            result = 0;
        } else {
            throw new Refusal(RC_FAIL, "游戏不存在");
        }
        Account me = me(c);
        tcp.broadcast(room, 0, Json.obj("type", 6, "uid", me.uid, "name", me.name, "head", me.head,
                "gender", me.gender, "des_uid", id == 6 && Json.num(c.body, "value") == 2 ? 0 : me.uid,
                "game", Json.obj("order", seat, "id", id, "result", result)), true);
        return null;
    }

    /**
     * The host's quiz steps (blind_oper flag): 1 and 2 get the room ready, 3 asks the first
     * question and 4 the next one, each told as 3902 type 2006, or after the last one ends the
     * round (quizCouples); a step may not be skipped. In a host room, whose screen shows the steps,
     * steps 1 to 3 are told as 2008 (state).
     */
    private JsonObject quizStep(Call c) {
        Room room = managedRoom(c);
        int step = (int) Json.num(c.body, "flag");
        if (step < 1 || step > 4 || step > 1 && step < 4 && room.quizStage != step - 1 || step == 4 && room.quizStage != 3) {
            throw new Refusal(RC_FAIL, "不可越过中间步骤");
        }
        if (step == 4 && room.hostRoom) {
            quizResults(room);
        }
        if (step == 4 && room.quizIndex + 1 >= BackendState.QUIZ.length) {
            quizCouples(room);
            return null;
        }
        if (step == 3) {
            room.quizPicks.clear();
        }
        room.quizStage = Math.min(step, 3);
        if (step <= 3 && room.hostRoom) {
            tcp.broadcast(room, 0, Json.obj("type", 2008, "state", step), false);
        }
        if (step >= 3) {
            room.quizIndex = step == 3 ? 0 : room.quizIndex + 1;
            room.quizAnswers.clear();
            String[] q = BackendState.QUIZ[room.quizIndex];
            tcp.broadcast(room, 0, Json.obj("type", 2006, "subject_info", Json.obj("title", q[0],
                    "subject_id", room.quizIndex + 1, "question_id", room.quizIndex + 1, "answer_type", 0,
                    "answer1", q[1], "answer2", q[2], "answer3", q[3], "answer4", q[4], "stage", 3,
                    "index", room.quizIndex, "is_finish", room.quizIndex + 1 == BackendState.QUIZ.length)), false);
        }
        return null;
    }

    /**
     * The host mic of a host room: id 1 takes it (the owner or a manager, while it is free), 0
     * leaves it (its host); the room hears the change as 3902 type 2009 (status 1 taken, 0 left).
     */
    private JsonObject becomeHost(Call c) {
        Room room = room(c, false);
        if (!room.hostRoom) {
            throw new Refusal(RC_FAIL, "这不是主持房");
        }
        Account me = me(c);
        if (Json.num(c.body, "id") == 1) {
            if (room.id != c.uid && !room.managers.contains(c.uid)) {
                throw new Refusal(RC_FAIL, "只有房主或主持人可以上主持麦");
            } else if (room.host != 0) {
                throw new Refusal(RC_FAIL, "主持麦上已经有人了");
            }
            room.host = c.uid;
            room.queue.remove(c.uid);
        } else if (room.host == c.uid) {
            room.host = 0;
        } else {
            throw new Refusal(RC_FAIL, "你不在主持麦上");
        }
        tcp.broadcast(room, 0, Json.obj("type", 2009, "status", room.host == 0 ? 0 : 1, "des_uid", me.uid,
                "des_name", me.name, "des_head", me.head, "gender", me.gender,
                "decoration_url", inUseUrl(me.uid, Item.HEADGEAR)), false);
        return null;
    }

    /**
     * The seat queue of a host room: action 1 joins it (not the host, nor one on a seat), 2 leaves
     * it; every action answers the queue and the caller's place in it (join_order, 0 outside).
     */
    private JsonObject blindJoin(Call c) {
        Room room = room(c, false);
        int action = (int) Json.num(c.body, "action");
        if (action == 1) {
            if (room.host == c.uid || room.seatOf(c.uid) > 0) {
                throw new Refusal(RC_FAIL, "你已经在麦上了");
            } else if (!room.queue.contains(c.uid)) {
                room.queue.add(c.uid);
            }
        } else if (action == 2) {
            room.queue.remove(c.uid);
        }
        List<JsonObject> list = new ArrayList<>();
        for (long uid : room.queue) {
            Account user = state.account(uid);
            list.add(Json.obj("uid", uid, "nick_name", user.name, "head", user.head, "gender", user.gender,
                    "wealth_level", 0, "charm_level", 0, "birthday", user.birthday));
        }
        return Json.obj("join_order", room.queue.indexOf(c.uid) + 1, "status", room.queue.contains(c.uid), "join_list", list);
    }

    /** The host brings a queued user (id) up to the first free seat; the room hears the seat (1007). */
    private JsonObject blindUpMike(Call c) {
        Room room = room(c, false);
        long uid = Json.num(c.body, "id");
        if (room.host != c.uid) {
            throw new Refusal(RC_FAIL, "只有主持人可以抱人上麦");
        } else if (!room.queue.contains(uid)) {
            throw new Refusal(RC_FAIL, "TA已经不在排麦队列里了");
        }
        for (int i = 0; i < SEATS; i++) {
            if (room.seats[i] == 0 && !room.locked[i]) {
                room.queue.remove(uid);
                pullUp(room, uid, i + 1);
                return null;
            }
        }
        throw new Refusal(RC_FAIL, "麦位已满");
    }

    /**
     * The round's end (step 4 after the last question): each man and woman who gave the same
     * answers make a couple, each player in one at most; the room hears them with the effect in
     * use of the first (3902 type 2010), and the quiz starts over.
     */
    private void quizCouples(Room room) {
        List<JsonObject> couples = new ArrayList<>();
        List<Long> paired = new ArrayList<>();
        for (Map.Entry<Long, String> man : room.quizPicks.entrySet()) {
            for (Map.Entry<Long, String> woman : room.quizPicks.entrySet()) {
                Account one = state.account(man.getKey());
                Account two = state.account(woman.getKey());
                if (one.gender == 1 && two.gender == 2 && man.getValue().equals(woman.getValue())
                        && !paired.contains(one.uid) && !paired.contains(two.uid)) {
                    paired.add(one.uid);
                    paired.add(two.uid);
                    couples.add(Json.obj("nick_name1", one.name, "head1", one.head, "nick_name2", two.name, "head2", two.head));
                }
            }
        }
        room.quizStage = 0;
        room.quizPicks.clear();
        Item effect = state.items.stream().filter(item -> item.kind == Item.EFFECT).findFirst().get();
        tcp.broadcast(room, 0, Json.obj("type", 2010, "svga", Json.obj("svga_url", effect.url, "fill_type", 1),
                "winner_info", couples), false);
    }

    /**
     * The end of a question (step 4) in a host room, whose screen has the answer badges: each
     * seat's answer ("1" to "4", "" none) in seat order (2007).
     * The questions are text, so there are no pictures (show_all 0, image1 to image4 empty).
     */
    private void quizResults(Room room) {
        List<String> answers = new ArrayList<>();
        for (long uid : room.seats) {
            Integer answer = uid == 0 ? null : room.quizAnswers.get(uid);
            answers.add(answer == null ? "" : String.valueOf(answer));
        }
        tcp.broadcast(room, 0, Json.obj("type", 2007, "score_info", Json.obj("image1", "", "image2", "", "image3", "",
                "image4", "", "show_all", 0, "answers", answers)), false);
    }

    /** A room member's answer (1..4) to the question asked now, once; the room hears it as 2011. */
    private JsonObject quizAnswer(Call c) {
        Room room = room(c, false);
        int answer = (int) Json.num(c.body, "answer");
        if (!room.members.contains(c.uid) || room.quizStage != 3
                || Json.num(c.body, "question_id") != room.quizIndex + 1) {
            throw new Refusal(RC_FAIL, "这道题已经结束了");
        } else if (answer < 1 || answer > 4) {
            throw new Refusal(RC_FAIL, "答案不存在");
        } else if (room.quizAnswers.putIfAbsent(c.uid, answer) != null) {
            throw new Refusal(RC_FAIL, "你已经答过了");
        }
        room.quizPicks.merge(c.uid, String.valueOf(answer), String::concat);
        tcp.broadcast(room, 0, Json.obj("type", 2011, "uid", c.uid, "subject_id", room.quizIndex + 1,
                "answer", answer, "gender", me(c).gender, "answer_type", 0), false);
        return null;
    }

    // ---------- gifts and gold ----------

    private JsonObject giftList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (Gift gift : state.gifts) {
            list.add(Json.obj("id", gift.id, "name", gift.name, "url", gift.url, "price", gift.price,
                    "price_undiscount", gift.price, "free_num", state.freeLeft(me(c), gift),
                    "gift_num_list", GIFT_COUNTS));
        }
        return Json.obj("gold", me(c).gold, "list", list, "is_update", Json.num(c.body, "tms") < state.giftTms,
                "tms", state.giftTms);
    }

    private Gift gift(Call c) {
        Gift gift = state.gift(Json.num(c.body, "gift_id"));
        if (gift == null) {
            throw new Refusal(RC_FAIL, "礼物不存在");
        }
        return gift;
    }

    /** The gold num of the gift cost the giver, after the free ones the giver still has. */
    private long goldCost(Account giver, Gift gift, long num) {
        return gift.price * Math.max(0, num - state.freeLeft(giver, gift));
    }

    /**
     * Moves num of the gift from the giver to the receiver's charm and points; the giver's free
     * ones go first, the rest is paid in gold.
     */
    private void pay(Account giver, Account receiver, Gift gift, long num) {
        long cost = gift.price * num;
        giver.gold -= goldCost(giver, gift, num);
        giver.freeGiven.merge(gift.id, Math.min(num, state.freeLeft(giver, gift)), Long::sum);
        giver.wealth += cost;
        receiver.charm += cost;
        receiver.point += cost;
    }

    /**
     * A gift in a room to the uids in to_uids (comma separated), else to to_uid, or with to_all
     * to everyone else in the room; each receiver is announced to the room as 3902 type 1.
     */
    private JsonObject liveGive(Call c) {
        Room room = room(c, false);
        List<Map.Entry<Long, Long>> before = giversToday(room);
        Gift gift = gift(c);
        long num = Math.max(1, Json.num(c.body, "num"));
        Account me = me(c);
        List<Account> receivers = new ArrayList<>();
        if (Json.bool(c.body, "to_all")) {
            for (long uid : room.members) {
                if (uid != me.uid) {
                    receivers.add(state.account(uid));
                }
            }
        } else {
            for (String uid : Json.str(c.body, "to_uids").split(",")) {
                if (uid.trim().matches("\\d+")) {
                    receivers.add(account(Long.parseLong(uid.trim())));
                }
            }
            if (receivers.isEmpty() && Json.num(c.body, "to_uid") > 0) {
                receivers.add(account(Json.num(c.body, "to_uid")));
            }
        }
        if (receivers.isEmpty()) {
            throw new Refusal(RC_FAIL, "请选择收礼人");
        }
        long each = gift.price * num;
        if (me.gold < goldCost(me, gift, num * receivers.size())) {
            throw new Refusal(RC_NO_GOLD, "金币不足");
        }
        // A hall owner's room brings its owner lobby points: a tenth of the gold of each gift given in it.
        Account owner = state.account(room.id);
        int level = me.wealthLevel();
        List<JsonObject> told = new ArrayList<>();
        for (Account receiver : receivers) {
            pay(me, receiver, gift, num);
            if (owner != null && owner.hallOwner) {
                owner.lobbyPoint += each / LOBBY_SHARE;
            }
            // A gift to the owner or to seat 1 takes a second per gold off the running small love.
            long des = Math.min(each, (room.loveUntil - System.currentTimeMillis()) / 1000);
            if (des > 0 && (receiver.uid == room.id || receiver.uid == room.seats[0])) {
                room.loveUntil -= des * 1000;
                tcp.broadcast(room, 0, Json.obj("type", 1014, "des", des), false);
            }
            state.sent.add(new BackendState.Sent(me.uid, receiver.uid, room.id, gift.id, num, each));
            if (room.seatOf(receiver.uid) > 0) {
                seatChanged(room, room.seatOf(receiver.uid) - 1);
            }
            // A gift with an effect carries its movie, which the room plays big.
            told.add(Json.obj("type", 1, "uid", me.uid, "name", me.name, "head", me.head,
                    "gender", me.gender, "role", me.staff ? 1 : 0, "des_uid", receiver.uid, "des_name", receiver.name, "des_head", receiver.head,
                    "gift", Json.obj("id", gift.id, "name", gift.name, "url", gift.url, "price", gift.price, "num", num),
                    "svga", gift.effect.isEmpty() ? null : Json.obj("svga_url", gift.effect, "fill_type", 1)));
            // A gift worth ALL_ROOMS_GOLD or more to one receiver is told to every room (1009).
            for (Room any : state.rooms.values()) {
                if (each >= ALL_ROOMS_GOLD) {
                    tcp.broadcast(any, 0, Json.obj("type", 1009, "uid", me.uid, "name", me.name, "head", me.head,
                            "content", "送给 " + receiver.name, "des_uid", receiver.uid, "des_name", receiver.name,
                            "gift", Json.obj("id", gift.id, "name", gift.name, "url", gift.url, "price", gift.price, "num", num)), false);
                }
            }
        }
        // One frame for all the receivers; a giver whose wealth level rose hears the new level (2004).
        tcp.broadcast(room, told, true);
        if (me.wealthLevel() > level) {
            tcp.push(me.uid, 3902, Json.obj("type", 2004, "wealth_level", me.wealthLevel(), "room_uid", room.id));
        }
        // A new richest giver of the day is shown to the room (1006, with the picture for its place).
        List<Map.Entry<Long, Long>> after = giversToday(room);
        if (after.get(0).getKey() == me.uid && (before.isEmpty() || before.get(0).getKey() != me.uid)) {
            tcp.broadcast(room, 0, Json.obj("type", 1006, "uid", me.uid, "name", me.name, "head", me.head,
                    "pic", me.head, "show_num", 1), false);
        }
        return Json.obj("gold", me.gold);
    }

    private JsonObject boxList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (BackendState.Box box : state.boxes) {
            list.add(Json.obj("id", box.id, "name", box.name, "url", box.url, "price", box.price, "lock", false));
        }
        return Json.obj("gold", me(c).gold, "list", list);
    }

    /**
     * Opens value (1 or 10) of box gid for its price each in gold: each draws one gift of the box
     * at random into the user's prizes.
     */
    private JsonObject openBox(Call c) {
        BackendState.Box box = null;
        for (BackendState.Box b : state.boxes) {
            box = b.id == Json.num(c.body, "gid") ? b : box;
        }
        long count = Json.num(c.body, "value");
        if (box == null || count != 1 && count != 10) {
            throw new Refusal(RC_FAIL, "宝箱不存在");
        }
        Account me = me(c);
        if (me.gold < box.price * count) {
            throw new Refusal(RC_NO_GOLD, "金币不足");
        }
        me.gold -= box.price * count;
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Gift gift = state.gift(box.prizes[state.random(box.prizes.length)]);
            me.prizes.merge(gift.id, 1L, Long::sum);
            list.add(Json.obj("reward_url", gift.url, "reward_name", gift.name));
        }
        return Json.obj("gold", me.gold, "list", list);
    }

    /** A gift in private chat: the receiver gets it as 3301 type 3. */
    private JsonObject giveGift(Call c) {
        Account me = me(c);
        Account receiver = account(Json.num(c.body, "to_uid"));
        Gift gift = gift(c);
        long num = Math.max(1, Json.num(c.body, "num"));
        if (state.blocked(receiver.uid, me.uid)) {
            throw new Refusal(RC_FAIL, "对方把你拉黑了");
        }
        if (me.gold < goldCost(me, gift, num)) {
            throw new Refusal(RC_NO_GOLD, "金币不足");
        }
        pay(me, receiver, gift, num);
        state.sent.add(new BackendState.Sent(me.uid, receiver.uid, 0, gift.id, num, gift.price * num));
        tcp.deliver(receiver.uid, 3301, Json.obj("type", 3, "src_uid", me.uid, "des_uid", receiver.uid,
                "src_name", me.name, "src_head", me.head, "tms", System.currentTimeMillis(),
                "gift", Json.obj("gift_icon", gift.url, "gift_name", gift.name, "gift_num", num,
                        "integral", gift.price, "gift_content", "")));
        return Json.obj("gold", me.gold);
    }

    /**
     * The order for a recharge item (item_id) is kept and never paid: payment goes through the pay
     * SDKs' stand-ins, and no gold is added for it.
     */
    private JsonObject generateOrder(Call c) {
        long item = Json.num(c.body, "item_id");
        long payType = Json.num(c.body, "pay_type");
        if (state.products.stream().noneMatch(p -> Json.num(p, "id") == item) || (payType != 1 && payType != 2)) {
            throw new Refusal(RC_FAIL, "商品不存在");
        }
        String order = "order-" + state.nextId();
        state.orders.add(Json.obj("order_id", order, "uid", c.uid, "item_id", item, "pay_type", payType));
        if (payType == 2) {
            return Json.obj("weixin", Json.obj("time_stamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "nonce_str", order, "package", "Sign=WXPay", "pay_sign", order, "prepay_id", order,
                    "partner_id", "local"));
        }
        return Json.obj("order_str", "out_trade_no=" + order);
    }

    // ---------- money ----------

    /**
     * Type 0 converts the user's points to gold, POINTS_PER_GOLD to one, in tens; type 1 the
     * lobby points of a hall owner.
     */
    private JsonObject convertGold(Call c) {
        Account me = me(c);
        long point = Json.num(c.body, "point");
        if (point <= 0 || point % POINTS_PER_GOLD != 0) {
            throw new Refusal(RC_FAIL, "兑换积分值请输入10的整数倍");
        }
        boolean lobby = Json.num(c.body, "type") == 1;
        if (point > balance(c)) {
            throw new Refusal(RC_FAIL, "兑换积分不能大于你的积分总额");
        }
        spend(c, point);
        me.gold += point / POINTS_PER_GOLD;
        return Json.obj("point", balance(c), "gold", me.gold, "room_uid", lobby ? me.uid : 0, "popu_msg", "");
    }

    /** The points that type (0 the user's, 1 a hall owner's lobby points) names. */
    private long balance(Call c) {
        return Json.num(c.body, "type") == 1 ? me(c).lobbyPoint : me(c).point;
    }

    /** Lowers the points that type names (see balance). */
    private void spend(Call c, long points) {
        if (Json.num(c.body, "type") == 1) {
            me(c).lobbyPoint -= points;
        } else {
            me(c).point -= points;
        }
    }

    /**
     * A withdraw of the amount whose id comes as "point" (the app sends the chosen amount's id):
     * only for a verified user with an Alipay account bound and points enough; the points are
     * lowered by the amount's cost and the request is kept.
     */
    private JsonObject applyWithdraw(Call c) {
        Account me = me(c);
        JsonObject product = null;
        for (JsonObject p : state.withdrawProducts) {
            product = Json.num(p, "id") == Json.num(c.body, "point") ? p : product;
        }
        if (product == null) {
            throw new Refusal(RC_FAIL, "提现金额不存在");
        }
        if (!me.authed) {
            throw new Refusal(RC_FAIL, "实名认证后才能提现哦");
        }
        if (me.alipay.isEmpty()) {
            throw new Refusal(RC_FAIL, "请先绑定支付宝");
        }
        long cost = Json.num(product, "point");
        if (cost > balance(c)) {
            throw new Refusal(RC_FAIL, "对不起，积分不足够兑现选择的金额");
        }
        boolean lobby = Json.num(c.body, "type") == 1;
        spend(c, cost);
        long money = Json.num(product, "money");
        state.withdrawals.add(Json.obj("uid", me.uid, "type", lobby ? 1 : 0, "point", cost, "money", money,
                "alipay", me.alipay, "name", me.aliname));
        return Json.obj("point", balance(c), "gold", me.gold, "room_uid", lobby ? me.uid : 0,
                "popu_msg", "¥" + money / 100 + "元将转入支付宝 " + me.alipay);
    }

    /**
     * The first step of real-name auth: the SMS code sent to the phone, the name and the ID
     * number, kept for the face check that comes next (submit_auth).
     */
    private JsonObject faceAuth(Call c) {
        String phone = Json.str(c.body, "phone");
        checkCode(phone, Json.str(c.body, "sms_code"));
        String name = Json.str(c.body, "real_name");
        String id = Json.str(c.body, "id_number");
        if (name.isEmpty() || id.isEmpty()) {
            throw new Refusal(RC_FAIL, "请填写姓名和身份证号");
        }
        state.useCode(phone);
        me(c).realName = name;
        me(c).idNumber = id;
        return null;
    }

    /**
     * The face check's answer: its delta and the two pictures it took (image1 the face, image2
     * the surroundings), uploaded first. Accepted only after a face_auth of this user with a name
     * and a valid ID number, and with both files held; the account is verified from then on.
     */
    private JsonObject submitAuth(Call c) {
        Account me = me(c);
        if (me.realName.isEmpty() || !validIdNumber(me.idNumber)) {
            throw new Refusal(RC_FAIL, "请先填写实名信息");
        }
        String best = Json.str(c.body, "image1");
        String env = Json.str(c.body, "image2");
        if (Json.str(c.body, "delta").isEmpty() || best.equals(env) || !heldFile(best) || !heldFile(env)) {
            throw new Refusal(RC_FAIL, "人脸认证失败");
        }
        me.authed = true;
        return null;
    }

    private boolean heldFile(String url) {
        String prefix = baseUrl + "files/";
        return url.startsWith(prefix) && state.files.containsKey(url.substring(prefix.length()));
    }

    /** 18 digits (the last may be X) with their check digit, or 15 digits (the old cards). */
    private static boolean validIdNumber(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------- users ----------

    private JsonObject myInfo(Call c) {
        Account me = me(c);
        return Json.obj("is_pwd", me.password != null, "wealth_level", me.wealthLevel(), "suid", state.suid(me.uid),
                "charm_level", me.charmLevel(), "gold", me.gold, "point", me.point, "lobby_ponit", me.lobbyPoint,
                "bag_new", state.bagNew(me.uid),
                "alipay_status", me.alipay.isEmpty() ? 0 : 1, "my_follow_num", state.followsOf(me.uid).size(),
                "follow_me_num", state.fansOf(me.uid).size(), "room_type", me.hallOwner ? 1 : 0, "auth_state", me.authed ? 1 : 0,
                "alipay", me.alipay, "aliname", me.aliname, "xiaoneng", state.serviceSettingId, "is_super", me.staff);
    }

    /** The keys UserInfo2/UserInfo4 read from a profile. */
    private JsonObject profileOf(Account user) {
        return Json.obj("uid", user.uid, "suid", state.suid(user.uid), "name", user.name, "head", user.head,
                "src_head", user.srcHead, "gender", user.gender, "birthday", user.birthday, "note", user.note,
                "album", user.album, "tms", user.tms, "level", user.wealthLevel(), "wealth_level", user.wealthLevel(),
                "charm_level", user.charmLevel(),
                "charm", user.charm, "wealth", user.wealth, "fans_num", state.fansOf(user.uid).size(),
                "flw_num", state.followsOf(user.uid).size(), "decoration_url", inUseUrl(user.uid, Item.HEADGEAR),
                "back_url", user.backUrl, "gift_list", giftsReceived(user.uid));
    }

    /** The gifts the user received, each with its picture and how many came, in the catalogue's order. */
    private List<JsonObject> giftsReceived(long uid) {
        Map<Integer, Long> counts = new HashMap<>();
        for (BackendState.Sent sent : state.sent) {
            if (sent.to == uid) {
                counts.merge(sent.giftId, sent.num, Long::sum);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Gift gift : state.gifts) {
            if (counts.containsKey(gift.id)) {
                list.add(Json.obj("url", gift.url, "num", counts.get(gift.id)));
            }
        }
        return list;
    }

    /**
     * flw_state: 0 none, 1 they follow me, 2 I follow them, 3 both; black_state 1: they block me;
     * update_sex: the caller may still change their sex (once).
     */
    private JsonObject profile(Call c) {
        Account user = account(Json.num(c.body, "to_uid"));
        boolean mine = state.follows(c.uid, user.uid);
        boolean theirs = state.follows(user.uid, c.uid);
        Room in = state.roomOf(user.uid);
        return Json.obj("flw_state", mine ? (theirs ? 3 : 2) : (theirs ? 1 : 0), "like_state", 0,
                "online_state", tcp.isOnline(user.uid) ? 1 : 0, "black_state", state.blocked(user.uid, c.uid) ? 1 : 0,
                "can_chat", !state.blocked(user.uid, c.uid), "room_id", in == null ? 0 : in.id,
                "is_in_room", in != null, "fans_name", user.name, "role", me(c).staff ? 1 : 0, "update_sex", !me(c).sexChanged, "profile", profileOf(user));
    }

    private JsonObject updateProfile(Call c) {
        Account me = me(c);
        JsonObject profile = c.body.has("profile") && c.body.get("profile").isJsonObject()
                ? c.body.getAsJsonObject("profile") : new JsonObject();
        if (profile.has("name")) {
            if (Json.str(profile, "name").isEmpty()) {
                throw new Refusal(RC_FAIL, "昵称不能为空");
            }
            me.name = Json.str(profile, "name");
        }
        if (profile.has("birthday")) {
            me.birthday = Json.str(profile, "birthday");
        }
        if (profile.has("gender") && Json.num(profile, "gender") != me.gender) {
            if (me.sexChanged) {
                throw new Refusal(RC_FAIL, "性别只能修改一次");
            }
            me.gender = (int) Json.num(profile, "gender");
            me.sexChanged = true;
        }
        if (profile.has("note")) {
            me.note = Json.str(profile, "note");
        }
        if (profile.has("head")) {
            me.head = Json.str(profile, "head");
        }
        if (profile.has("src_head")) {
            me.srcHead = Json.str(profile, "src_head");
        }
        if (profile.has("album") && profile.get("album").isJsonArray()) {
            me.album = new ArrayList<>();
            profile.getAsJsonArray("album").forEach(url -> me.album.add(url.getAsString()));
        }
        me.tms = state.stamp();
        return Json.obj("tms", me.tms, "update_sex", !me.sexChanged);
    }

    /**
     * last_uid is the tms of the last row the app shows (0 for the first page); rows come newest
     * first, PAGE at a time.
     */
    private JsonObject followList(Call c, Map<Long, Long> users) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : page(users, Json.num(c.body, "last_uid"))) {
            Account user = state.account(entry.getKey());
            list.add(Json.obj("uid", user.uid, "head", user.head, "name", user.name, "gender", user.gender,
                    "is_flw", state.follows(c.uid, user.uid) ? 1 : 0, "tms", entry.getValue(),
                    "wealth_level", user.wealthLevel(), "charm_level", user.charmLevel(), "auth_state", user.authed ? 1 : 0, "note", user.note));
        }
        return Json.obj("follow_num", state.followsOf(c.uid).size(), "follow_me_num", state.fansOf(c.uid).size(),
                "list", list);
    }

    /** The whole list, and the part of it online over TCP. */
    private JsonObject followListV201(Call c, Map<Long, Long> users) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> online = new ArrayList<>();
        for (long uid : users.keySet()) {
            Account user = state.account(uid);
            Room in = state.roomOf(uid);
            JsonObject entry = Json.obj("uid", uid, "name", user.name, "gender", user.gender, "head", user.head,
                    "is_flw", state.follows(c.uid, uid) ? 1 : 0, "suid", state.suid(uid), "wealth_level", user.wealthLevel(),
                    "charm_level", user.charmLevel(),
                    "in_room_id", in == null ? 0 : in.id);
            list.add(entry);
            if (tcp.isOnline(uid)) {
                online.add(entry);
            }
        }
        return Json.obj("follow_num", state.followsOf(c.uid).size(), "follow_me_num", state.fansOf(c.uid).size(),
                "online_list", online, "list", list);
    }

    private JsonObject blackList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : page(state.blacksOf(c.uid), Json.num(c.body, "last_uid"))) {
            Account user = state.account(entry.getKey());
            list.add(Json.obj("uid", user.uid, "head", user.head, "name", user.name, "tms", entry.getValue()));
        }
        return Json.obj("list", list);
    }

    private static List<Map.Entry<Long, Long>> page(Map<Long, Long> users, long before) {
        List<Map.Entry<Long, Long>> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : users.entrySet()) {
            if (before <= 0 || entry.getValue() < before) {
                rows.add(entry);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return rows.subList(0, Math.min(PAGE, rows.size()));
    }

    /**
     * Type 3 follows and answers whether both follow each other; type 4 asks to unfollow, which
     * the app confirms first (rc -90101) while the follow stands; type 5 unfollows.
     */
    private JsonObject relation(Call c) {
        long toUid = account(Json.num(c.body, "to_uid")).uid;
        switch ((int) Json.num(c.body, "type")) {
            case 3:
                if (toUid == c.uid) {
                    throw new Refusal(RC_FAIL, "不能关注自己");
                }
                state.followsOf(c.uid).putIfAbsent(toUid, state.stamp());
                return Json.obj("both", state.follows(toUid, c.uid));
            case 4:
                if (state.follows(c.uid, toUid)) {
                    throw new Refusal(RC_CONFIRM_UNFOLLOW, "确定取消关注吗？");
                }
                return null;
            case 5:
                state.followsOf(c.uid).remove(toUid);
                return null;
            default:
                throw new Refusal(RC_FAIL, "参数错误");
        }
    }

    /** Users whose name holds the keyword, or whose number (or pretty number in use) is it; PAGE a page from page 0. */
    private JsonObject search(Call c) {
        String keyword = Json.str(c.body, "keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Account user : state.accounts.values()) {
                long suid = state.suid(user.uid);
                if (user.name.contains(keyword) || String.valueOf(user.uid).equals(keyword)
                        || suid != 0 && String.valueOf(suid).equals(keyword)) {
                    found.add(Json.obj("uid", user.uid, "suid", suid, "head", user.head, "name", user.name,
                            "gender", user.gender, "auth_state", user.authed ? 1 : 0, "charm_level", user.charmLevel(),
                            "wealth_level", user.wealthLevel(),
                            "note", user.note));
                }
            }
        }
        int from = (int) Math.min(found.size(), Math.max(0, Json.num(c.body, "page")) * PAGE);
        return Json.obj("user_list", found.subList(from, Math.min(found.size(), from + PAGE)));
    }

    // ---------- me: invites, shop, backpack, backgrounds ----------

    /** Registering through a share link (from_id) makes the sharer an inviter, who earns this. */
    static final int INVITE_GOLD = 100;

    private JsonObject myInvite(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : state.invitedBy.entrySet()) {
            if (entry.getValue() == c.uid) {
                Account user = state.account(entry.getKey());
                list.add(Json.obj("uid", user.uid, "head", user.head, "name", user.name, "time",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(state.invitedAt.get(user.uid)))));
            }
        }
        return Json.obj("desc", "每邀请一位好友注册，你得" + INVITE_GOLD + "金币", "invite_user", list.size(),
                "invite_user_gold", list.size() * INVITE_GOLD, "invite_pay_user", 0, "invite_user_pay_gold", 0,
                "invite_list", list);
    }

    /** The headgear in use (its picture under "ornaments"), the headgear and the effects on sale. */
    private JsonObject mall(Call c) {
        List<JsonObject> headgear = new ArrayList<>();
        List<JsonObject> effects = new ArrayList<>();
        for (Item item : state.items) {
            if (item.kind == Item.HEADGEAR) {
                headgear.add(Json.obj("ornaments_id", item.id, "name", item.name, "gold", item.gold,
                        "active_time", String.valueOf(item.days), "background", item.url, "is_new", 0));
            } else if (item.kind == Item.EFFECT) {
                effects.add(Json.obj("effect_id", item.id, "name", item.name, "gold", item.gold,
                        "active_time", String.valueOf(item.days), "svga", item.url, "background", item.url, "is_new", 0));
            }
        }
        return Json.obj("ornaments", inUseUrl(c.uid, Item.HEADGEAR), "ornaments_list", headgear, "effect_list", effects);
    }

    /** Type 1 a headgear, 0 an effect, of id: paid in gold, into the backpack (or its time extended). */
    private JsonObject buyMall(Call c) {
        Item item = state.item((int) Json.num(c.body, "type"), Json.num(c.body, "id"));
        if (item == null || item.kind == Item.BACKGROUND) {
            throw new Refusal(RC_FAIL, "商品不存在");
        }
        Account me = me(c);
        if (me.gold < item.gold) {
            throw new Refusal(RC_NO_GOLD, "金币不足");
        }
        me.gold -= item.gold;
        long days = item.days * 24L * 3600 * 1000;
        for (Owned owned : state.backpackOf(me.uid)) {
            if (owned.item == item) {
                owned.until = Math.max(owned.until, System.currentTimeMillis()) + days;
                return Json.obj("gold", me.gold);
            }
        }
        state.backpackOf(me.uid).add(new Owned(item, System.currentTimeMillis() + days));
        return Json.obj("gold", me.gold);
    }

    /**
     * status 1 in use, 2 usable, 0 out of time; is_new until the backpack has been looked at once.
     * A pretty number carries itself as "suid".
     */
    private JsonObject backpack(Call c) {
        List<JsonObject> effects = new ArrayList<>();
        List<JsonObject> headgear = new ArrayList<>();
        List<JsonObject> pretty = new ArrayList<>();
        for (Owned owned : state.backpackOf(c.uid)) {
            Item item = owned.item;
            int status = owned.until <= System.currentTimeMillis() ? 0 : owned.inUse ? 1 : 2;
            JsonObject entry = Json.obj("id", item.id, "suid", item.kind == Item.PRETTY ? item.id : 0,
                    "ornaments_id", item.kind == Item.HEADGEAR ? item.id : 0,
                    "name", item.name, "active_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(owned.until)),
                    "is_new", owned.seen ? 0 : 1, "background", item.url, "status", status);
            owned.seen = true;
            (item.kind == Item.HEADGEAR ? headgear : item.kind == Item.PRETTY ? pretty : effects).add(entry);
        }
        return Json.obj("effect_list", effects, "ornaments_list", headgear, "suid_list", pretty);
    }

    /** The item of the kind whose id is in "suid" goes in use (effect_id 1) or out of it (0). */
    private JsonObject use(Call c, int kind) {
        Owned chosen = null;
        for (Owned owned : state.backpackOf(c.uid)) {
            if (owned.item.kind == kind && owned.item.id == Json.num(c.body, "suid")) {
                chosen = owned;
            }
        }
        if (chosen == null) {
            throw new Refusal(RC_FAIL, "背包里没有这件物品");
        }
        if (chosen.until <= System.currentTimeMillis()) {
            throw new Refusal(RC_FAIL, "已过期");
        }
        boolean on = Json.num(c.body, "effect_id") == 1;
        for (Owned owned : state.backpackOf(c.uid)) {
            if (owned.item.kind == kind) {
                owned.inUse = on && owned == chosen;
            }
        }
        return null;
    }

    private String inUseUrl(long uid, int kind) {
        Owned owned = state.inUse(uid, kind);
        return owned == null ? "" : owned.item.url;
    }

    /** A background locked to the caller tells the charm level it needs (0 when open: the caller has that level). */
    private JsonObject backgroundList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (Item item : state.items) {
            if (item.kind == Item.BACKGROUND) {
                list.add(Json.obj("id", item.id, "name", item.name, "desc", "个人主页背景：" + item.name,
                        "wealth_limit", 0, "charm_limit", me(c).charmLevel() < item.charmLevel ? item.charmLevel : 0,
                        "back_url", item.url));
            }
        }
        return Json.obj("background_list", list);
    }

    private JsonObject chooseBackground(Call c) {
        Item item = state.item(Item.BACKGROUND, Json.num(c.body, "back_id"));
        if (item == null) {
            throw new Refusal(RC_FAIL, "背景不存在");
        }
        if (me(c).charmLevel() < item.charmLevel) {
            throw new Refusal(RC_FAIL, "魅力等级Lv." + item.charmLevel + "可解锁");
        }
        me(c).backUrl = item.url;
        return Json.obj("back_url", item.url);
    }

    // ---------- chat ----------

    /**
     * A report on the user "owner", kept with what came with it (the chat record, the reason); the
     * reporter gets a receipt and the reported user a warning, both as system messages, and the
     * staff a report notice (is_report) with the rooms the two are in.
     */
    private JsonObject report(Call c) {
        JsonObject report = c.body.deepCopy();
        report.remove("sign");
        report.addProperty("owner", account(Json.num(c.body, "owner")).uid);
        report.addProperty("uid", c.uid);
        state.userReports.add(report);
        tcp.deliver(c.uid, 3302, systemMessage(c.uid, "你对" + account(Json.num(c.body, "owner")).name
                + "的举报已收到，我们会尽快处理"));
        tcp.deliver(Json.num(report, "owner"), 3302, systemMessage(Json.num(report, "owner"),
                "有用户举报了你的言行，请文明交流"));
        // Each staff account is told of it: the two names link to the rooms each is in now (0: none).
        Room from = state.roomOf(c.uid);
        Room in = state.roomOf(Json.num(report, "owner"));
        for (Account staff : state.accounts.values()) {
            if (staff.staff) {
                JsonObject notice = systemMessage(staff.uid, "#" + me(c).name + "#举报了#"
                        + account(Json.num(report, "owner")).name + "#，请尽快处理");
                notice.addProperty("is_report", true);
                notice.addProperty("in_room_1", from == null ? 0 : from.id);
                notice.addProperty("int_room_2", in == null ? 0 : in.id);
                tcp.deliver(staff.uid, 3302, notice);
            }
        }
        return null;
    }

    /** A system message (3302) for uid, pushed to the phone's notifications. */
    private static JsonObject systemMessage(long uid, String content) {
        return Json.obj("des_uid", uid, "tms", System.currentTimeMillis(), "content", content,
                "jump_type", 0, "is_notification_push", true);
    }

    // ---------- lookups ----------

    private Account me(Call c) {
        return account(c.uid);
    }

    private Account account(long uid) {
        Account user = state.account(uid);
        if (user == null) {
            throw new Refusal(RC_FAIL, "用户不存在");
        }
        return user;
    }
}
