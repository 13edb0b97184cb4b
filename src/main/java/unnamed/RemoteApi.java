/*
 * Builds and sends backend requests: each public request method names one endpoint path and hands
 * its field pairs to post (with session) or postOpen (without), and both pass through params to
 * merge the pairs into the common parameters before calling ApiClient. Most methods return the raw
 * reply text. shortenUrl reads its own reply and returns a URL, and uploadFile goes straight to
 * HttpUtil with the session id. resourceUrl and apiUrl only build page addresses and send nothing.
 * The class keeps no state, and each call builds a fresh body.
 */
package unnamed;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台 HTTP 接口：每个方法把参数放进 ApiClient.buildBaseParams() 的请求体（字段名为下划线小写），
 * POST 到 {base}doc/{path}.json，返回应答原文，由调用方 checkResult / parseResult。
 * 登录前的接口走 postJson（不带 Authorization），其余走 requestWithSession。
 *
 * 接口路径（后台替身按同一张表提供服务）：
 * login/login
 * login/register
 * login/logout
 * login/bind_mobile
 * login/verify_code
 * login/sys_time
 * app/check_update
 * app/open_ad
 * app/device_active
 * app/device_abnormal
 * app/user_active
 * app/privacy_policy
 * app/report_share
 * app/popup_recommend
 * app/short_url
 * app/upload_file
 * home/live_list
 * home/rank_list
 * home/gift_rank
 * live/will_enter_live
 * live/enter_live
 * live/exit_live
 * live/live_pwd
 * live/history_msg
 * live/manager_list
 * live/system_msg
 * live/super_action
 * live/user_action
 * live/anchor_action
 * live/manager_action
 * live/modify_room_info
 * live/modify_notice
 * live/live_give
 * live/open_box
 * live/heartbeat
 * live/room_info
 * live/room_extra_info
 * live/game_invite
 * live/kick_list
 * live/user_list
 * live/box_list
 * live/notify_record
 * live/square_content
 * live/submit_square
 * live/blind_oper
 * live/blind_join
 * live/answer_subject
 * live/blind_up_mike
 * live/become_host
 * live/game_action
 * live/hotline_state
 * live/rank_list
 * live/quick_notice
 * live/gift_list
 * live/click_small_love
 * live/click_lemon
 * live/live_profile
 * live/get_room
 * user/my_info
 * user/profile
 * user/update_profile
 * user/mobile_info
 * user/my_mobile
 * user/follow_list
 * user/fans_list
 * user/follow_list_v201
 * user/fans_list_v201
 * user/black_list
 * user/set_black
 * user/relation
 * user/report
 * user/super_action
 * user/reset_password
 * user/update_password
 * user/verify_mobile
 * user/convert_gold
 * user/withdraw_product
 * user/apply_withdraw
 * user/bind_payment_account
 * user/backpack
 * user/use_effect
 * user/use_suid
 * user/use_ornaments
 * user/my_invite
 * user/mall
 * user/buy_mall
 * user/background_list
 * user/choose_background
 * user/face_auth
 * user/submit_auth
 * gift/gift_list
 * gift/give_gift
 * search/search_record
 * pay/charge_list
 * pay/generate_order
 */
public class RemoteApi {

    /**
     * 公共参数加上成对给出的字段（名字, 值, 名字, 值 ...）；值为 null 的字段不发送。
     */
    private static JSONObject params(Object... pairs) {
        // Starts from a fresh common-parameter object on each call, so fields from one request
        // never carry into the next. Pairs are written over it, so a pair whose name matches a
        // common field replaces that field, and a null value under such a name removes it.
        JSONObject json = ApiClient.buildBaseParams();
        try {
            // Steps two at a time over name/value pairs. With an odd count the last name has no
            // value and is skipped; for example, five arguments give two fields.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Primitive arguments arrive boxed as Integer, Long or Boolean and are stored as
                // JSON numbers and booleans. JSONObject and JSONArray values such as device,
                // profile and pictures nest as objects and arrays rather than as strings.
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early. Pairs from the failing one onward are missing,
            // and the partly filled body is still returned and sent.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * ApiClient.requestWithSession receives the short path (for example "live/heartbeat") together
     * with the merged body.
     */
    private static String post(String path, Object... pairs) {
        return ApiClient.requestWithSession(path, params(pairs));
    }

    /**
     * 登录前（没有会话）的接口。
     */
    private static String postOpen(String path, Object... pairs) {
        return ApiClient.postJson(path, params(pairs));
    }

    /**
     * Supplies the device description that login, register and device_active attach to their
     * bodies.
     */
    private static JSONObject device() {
        try {
            return ApiClient.buildDeviceParams();
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the device field is sent as an empty object rather than left out, because
            // params drops only null values.
            return new JSONObject();
        }
    }

    // ---------- H5 页面 ----------

    /**
     * 站点上的静态页面（协议、说明、分享页）。
     */
    public static String resourceUrl(String path) {
        // Plain concatenation with no separator handling, so path is appended exactly as given to
        // the site root. No request is made.
        return ApiClient.getSiteUrl() + path;
    }

    /**
     * 接口主机上的页面（收益、兑换、提现记录等与账号相关的页面）。
     */
    public static String apiUrl(String path) {
        // Same as resourceUrl but rooted at getBaseUrl, the same base that uploadFile builds its
        // endpoint address from.
        return ApiClient.getBaseUrl() + path;
    }

    // ---------- 登录 ----------

    public static String login(int type, String account, String token, String userId, boolean autoLogin) {
        // Goes out on the open route with the device object. An account, token or userId that is
        // null is left out of the body, while type and autoLogin are always present.
        return postOpen("login/login", "type", type, "account", account, "token", token,
                "user_id", userId, "auto_login", autoLogin, "device", device());
    }

    /**
     * Named after what the register screens (RegisterInfoActivity, ThirdBindMobileActivity) put in
     * LoginApi.loginWithDetails's slots: the bound phone and password, the full photo and its crop
     * (the avatar), the sex and the SMS code.
     */
    public static String register(int type, String account, String token, String unionId, String phone,
                                  String password, String nickName, String srcHead, String head,
                                  String birthday, int gender, String code) {
        // Open route, like login, and also carries the device object. Any String argument left
        // null is omitted, while type and gender are always sent because an int can't be null.
        return postOpen("login/register", "type", type, "account", account, "token", token,
                "union_id", unionId, "phone", phone, "password", password,
                "nick_name", nickName, "src_head", srcHead, "head", head, "birthday", birthday,
                "gender", gender, "code", code, "device", device());
    }

    public static String logout(long uid) {
        return post("login/logout", "uid", uid);
    }

    public static String bindMobile(long uid, String phone, String code) {
        // Uses the session route, unlike getVerifyCode and verifyMobile, so the request goes out
        // through requestWithSession.
        return post("login/bind_mobile", "uid", uid, "phone", phone, "code", code);
    }

    public static String getVerifyCode(String phone, int type) {
        // Open route, so it can be called with no session. type is passed through unchanged and
        // nothing on the client branches on it.
        return postOpen("login/verify_code", "phone", phone, "type", type);
    }

    public static String syncSysTime() {
        return postOpen("login/sys_time");
    }

    // ---------- 应用 ----------

    public static String checkUpdate() {
        // The body holds only the common parameters from buildBaseParams.
        return postOpen("app/check_update");
    }

    public static String getOpenAd() {
        return postOpen("app/open_ad");
    }

    public static String reportDeviceActive() {
        // Sent without a session and with the same device object that login and register carry.
        return postOpen("app/device_active", "device", device());
    }

    public static String reportDeviceAbnormal(long uid, String platform) {
        // Open route although a uid is sent, so no session goes with this report.
        return postOpen("app/device_abnormal", "uid", uid, "platform", platform);
    }

    public static String reportUserActivity(long uid) {
        return post("app/user_active", "uid", uid);
    }

    /**
     * type 1 取隐私政策内容，type 2 提交同意。
     */
    public static String submitPrivacyPolicy(long uid, int type) {
        return post("app/privacy_policy", "uid", uid, "type", type);
    }

    public static String reportShare(int channel, long uid, long toUid, int type, String extra) {
        // extra is dropped when null, while channel, uid, toUid and type are always sent as given.
        return post("app/report_share", "channel", channel, "uid", uid, "to_uid", toUid, "type", type,
                "extra", extra);
    }

    public static String getPopupRecommend(long tms) {
        return post("app/popup_recommend", "tms", tms);
    }

    /**
     * 返回短链接；请求失败或没有短链接时返回原链接。
     */
    public static String shortenUrl(String url) {
        // This is a session request, and its raw reply is read here instead of being returned.
        String result = post("app/short_url", "url", url);
        // Only a reply that passes checkResult is read. Any other outcome falls through to
        // returning the input.
        if (ApiClient.checkResult(result, false)) {
            // optString yields an empty string when data has no url, which the length check then
            // treats as no short link.
            String shortUrl = ApiClient.parseData(result).optString("url");
            if (shortUrl.length() > 0) {
                return shortUrl;
            }
        }
        // Example: a failed request, or a reply whose data.url is empty, makes shortenUrl("x")
        // return "x" unchanged.
        return url;
    }

    /**
     * 上传文件（type：1/2 头像，3 相册，4 聊天图片，5 语音，6 认证照片）。请求体为参数 JSON、
     * 一个 '|'、再接文件内容（HttpUtil.uploadFile），会话放在 Cookie 里。应答 data.url 为文件地址。
     */
    public static String uploadFile(int type, File file, String name) {
        // A null file returns an empty string without any request, so the caller gets neither a
        // reply nor an error.
        if (file == null) {
            return "";
        }
        // Built by hand in the same base + "doc/" + path + ".json" shape as the other endpoints,
        // since this request goes to HttpUtil rather than through post.
        String url = ApiClient.getBaseUrl() + "doc/app/upload_file.json";
        // uid is read from UserSession rather than taken as an argument. A null name is left out
        // of the body.
        JSONObject content = params("uid", UserSession.getUid(), "type", type, "name", name);
        // Passes the JSON text rather than the object. The session id is handed over as a separate
        // argument, not placed inside params.
        return HttpUtil.uploadFile(url, content.toString(), file, ApiClient.getSessionId());
    }

    // ---------- 首页 ----------

    public static String getLiveList(long uid, int type, String str) {
        // str is left out of the body when null.
        return post("home/live_list", "uid", uid, "type", type, "str", str);
    }

    public static String getRankList(long uid, int rankType, int page) {
        return post("home/rank_list", "uid", uid, "rank_type", rankType, "page", page);
    }

    public static String getGiftRank(long uid, int returnId, int page) {
        return post("home/gift_rank", "uid", uid, "return_id", returnId, "page", page);
    }

    // ---------- 直播间 ----------

    public static String willEnterLive(long roomId, long uid) {
        // Sends the same room_id/uid pair as enterLive but without the password fields.
        return post("live/will_enter_live", "room_id", roomId, "uid", uid);
    }

    public static String enterLive(long roomId, long uid, String pwd, boolean needPwd) {
        // needPwd is always sent as a JSON boolean, while a null pwd is dropped from the body.
        return post("live/enter_live", "room_id", roomId, "uid", uid, "pwd", pwd, "need_pwd", needPwd);
    }

    public static String exitLive(long roomId, long uid) {
        return post("live/exit_live", "room_id", roomId, "uid", uid);
    }

    public static String livePwd(long roomId, long uid, String pwd) {
        return post("live/live_pwd", "room_id", roomId, "uid", uid, "pwd", pwd);
    }

    public static String getLiveHistoryMsg(long roomId) {
        return post("live/history_msg", "room_id", roomId);
    }

    public static String getLiveManager(long uid) {
        return post("live/manager_list", "uid", uid);
    }

    public static String getSystemMsg(long roomId, long uid) {
        return post("live/system_msg", "room_id", roomId, "uid", uid);
    }

    public static String liveSuperAction(long roomId, long uid, long gid, int number, String extra, int clientId) {
        // clientId is an int here but a long in anchorAction, and both serialise as JSON numbers.
        // A null extra is omitted.
        return post("live/super_action", "room_id", roomId, "uid", uid, "gid", gid, "number", number,
                "extra", extra, "client_id", clientId);
    }

    public static String userAction(long roomId, long uid, long seat, int action, int value, int clientId) {
        // Nothing is range-checked here. seat, action and value reach the server exactly as the
        // caller passes them.
        return post("live/user_action", "room_id", roomId, "uid", uid, "seat", seat, "action", action,
                "value", value, "client_id", clientId);
    }

    public static String anchorAction(long roomId, long uid, long seat, int action, long clientId) {
        return post("live/anchor_action", "room_id", roomId, "uid", uid, "seat", seat, "action", action,
                "client_id", clientId);
    }

    public static String managerAction(long roomId, long uid, long id, int action, long seat) {
        return post("live/manager_action", "room_id", roomId, "uid", uid, "id", id, "action", action,
                "seat", seat);
    }

    /**
     * 房间设置的保存：标题、标签、密码、是否通知粉丝（notify）和麦位模式（mode）。
     */
    public static String modifyRoomInfo(long roomId, long uid, String title, long tagId, String pwd, int notify, int mode) {
        // tagId is a long here although RoomInfo.tagId is an int. A null title or pwd is left out
        // of the body rather than sent as JSON null.
        return post("live/modify_room_info", "room_id", roomId, "uid", uid, "title", title, "tag_id", tagId,
                "pwd", pwd, "notify", notify, "mode", mode);
    }

    public static String modifyRoomNotice(long roomId, long uid, String notice) {
        return post("live/modify_notice", "room_id", roomId, "uid", uid, "notice", notice);
    }

    /**
     * toUids 为逗号分隔的收礼人 uid，type 为礼物面板的分组（0 金币礼物，1 铜币礼物）。
     */
    public static String liveGive(long roomId, long uid, String toUids, int num, int giftId, boolean toAll, int type, long toUid) {
        // Sends to_uids, to_all and to_uid together without checking them against each other. A
        // null toUids is omitted, while toUid is always present.
        return post("live/live_give", "room_id", roomId, "uid", uid, "to_uids", toUids, "num", num,
                "gift_id", giftId, "to_all", toAll, "type", type, "to_uid", toUid);
    }

    public static String liveOpenBox(long roomId, long uid, long gid, int value) {
        return post("live/open_box", "room_id", roomId, "uid", uid, "gid", gid, "value", value);
    }

    public static String liveHeartbeat(long roomId, long uid) {
        return post("live/heartbeat", "room_id", roomId, "uid", uid);
    }

    public static String getRoomInfo(long roomId, long uid) {
        return post("live/room_info", "room_id", roomId, "uid", uid);
    }

    public static String getRoomExtraInfo(long roomId) {
        return post("live/room_extra_info", "room_id", roomId);
    }

    public static String sendGameInvite(long uid, long roomId, String name, String gameType, int isGame) {
        return post("live/game_invite", "uid", uid, "room_id", roomId, "name", name, "game_type", gameType,
                "is_game", isGame);
    }

    /**
     * cursor 为上一页最后一项的 cursor，0 取第一页。
     */
    public static String getRoomKickList(long roomId, long uid, long cursor) {
        return post("live/kick_list", "room_id", roomId, "uid", uid, "cursor", cursor);
    }

    public static String getUserList(long roomId, long uid) {
        return post("live/user_list", "room_id", roomId, "uid", uid);
    }

    public static String getBoxList(long uid) {
        return post("live/box_list", "uid", uid);
    }

    public static String getNotifyRecord(long roomId, long uid) {
        return post("live/notify_record", "room_id", roomId, "uid", uid);
    }

    public static String getSquareContent(long uid) {
        return post("live/square_content", "uid", uid);
    }

    public static String submitSquareContent(long uid, String topic) {
        return post("live/submit_square", "uid", uid, "topic", topic);
    }

    public static String blindOper(long uid, long roomId, int flag, int action) {
        return post("live/blind_oper", "uid", uid, "room_id", roomId, "flag", flag, "action", action);
    }

    public static String blindJoin(long uid, long roomId, int action) {
        return post("live/blind_join", "uid", uid, "room_id", roomId, "action", action);
    }

    /**
     * 答题：后台在 2011 推送里回显 subject_id 与 answer。
     */
    public static String answerSubject(long uid, long roomId, int subjectId, int questionId, int answer) {
        return post("live/answer_subject", "uid", uid, "room_id", roomId, "subject_id", subjectId,
                "question_id", questionId, "answer", answer);
    }

    public static String blindUpMike(long uid, long roomId, long id) {
        return post("live/blind_up_mike", "uid", uid, "room_id", roomId, "id", id);
    }

    public static String becomeHost(long uid, long roomId, int id) {
        return post("live/become_host", "uid", uid, "room_id", roomId, "id", id);
    }

    public static String gameAction(long roomId, long uid, int id, int value) {
        return post("live/game_action", "room_id", roomId, "uid", uid, "id", id, "value", value);
    }

    public static String updateHotlineState(long roomId, long uid, boolean flag) {
        // flag goes out as a JSON boolean, not as 0 or 1.
        return post("live/hotline_state", "room_id", roomId, "uid", uid, "flag", flag);
    }

    public static String getLiveRankList(long roomId, int type, int category) {
        return post("live/rank_list", "room_id", roomId, "type", type, "category", category);
    }

    public static String getQuickNotice(long uid, int type) {
        return post("live/quick_notice", "uid", uid, "type", type);
    }

    /**
     * tms 为上次 flag 0 应答里的 tms，后台据此判断礼物列表是否有更新。
     */
    public static String getLiveGiftList(long roomId, long uid, int flag, long tms) {
        return post("live/gift_list", "room_id", roomId, "uid", uid, "flag", flag, "tms", tms);
    }

    public static String clickSmallLove(long uid, long roomId) {
        return post("live/click_small_love", "uid", uid, "room_id", roomId);
    }

    public static String clickLemon(long uid, long roomId) {
        return post("live/click_lemon", "uid", uid, "room_id", roomId);
    }

    public static String getLiveProfile(long userId, long uid, long roomId) {
        return post("live/live_profile", "user_id", userId, "uid", uid, "room_id", roomId);
    }

    public static String getRoom(long anchorId) {
        // The only request here keyed by anchor_id alone; beyond the common parameters, no uid is
        // sent.
        return post("live/get_room", "anchor_id", anchorId);
    }

    // ---------- 用户 ----------

    public static String getMyInfo(long uid) {
        return post("user/my_info", "uid", uid);
    }

    /**
     * tms 为本地资料的时间戳，0 表示本地没有。
     */
    public static String getProfile(long uid, long toUid, long tms) {
        return post("user/profile", "uid", uid, "to_uid", toUid, "tms", tms);
    }

    public static String updateProfile(long uid, JSONObject profile, boolean necessaryUpdate) {
        // profile nests as one JSON object under a single field rather than being flattened. A
        // null profile omits the field.
        return post("user/update_profile", "uid", uid, "profile", profile, "necessary_update", necessaryUpdate);
    }

    public static String getMobileInfo(long uid, long userId) {
        return post("user/mobile_info", "uid", uid, "user_id", userId);
    }

    public static String getMyMobile(long uid) {
        return post("user/my_mobile", "uid", uid);
    }

    public static String getFollowList(long uid, int pageType, long lastUid) {
        // Pages with last_uid plus page_type. getFansList and getBlackList page with last_uid
        // alone.
        return post("user/follow_list", "uid", uid, "page_type", pageType, "last_uid", lastUid);
    }

    public static String getFansList(long uid, long lastUid) {
        return post("user/fans_list", "uid", uid, "last_uid", lastUid);
    }

    public static String getFollowListV201(long uid) {
        // This and getFansListV201 take only uid and send no paging field.
        return post("user/follow_list_v201", "uid", uid);
    }

    public static String getFansListV201(long uid) {
        return post("user/fans_list_v201", "uid", uid);
    }

    public static String getBlackList(long uid, long lastUid) {
        return post("user/black_list", "uid", uid, "last_uid", lastUid);
    }

    public static String setBlack(long uid, long toUid, boolean add) {
        return post("user/set_black", "uid", uid, "to_uid", toUid, "add", add);
    }

    /**
     * type 3 关注并返回是否互相关注，4 关注，5 取消关注。
     */
    public static String requestRelation(long uid, long toUid, String extra, int type) {
        return post("user/relation", "uid", uid, "to_uid", toUid, "extra", extra, "type", type);
    }

    public static String reportRecord(long uid, long owner, int fromType, int reason, JSONArray pictures) {
        // pictures nests as a JSON array. A null array leaves the field out.
        return post("user/report", "uid", uid, "owner", owner, "from_type", fromType, "reason", reason,
                "pictures", pictures);
    }

    public static String superAction(long uid, long owner, int fromType, int reasonId, String reportMsg,
                                     int timeRange, long cid, String snapshot, String dataText) {
        // The String fields (report_msg, snapshot, data_text) drop out when null, while every
        // numeric field is always present.
        return post("user/super_action", "uid", uid, "owner", owner, "from_type", fromType,
                "reason_id", reasonId, "report_msg", reportMsg, "time_range", timeRange, "cid", cid,
                "snapshot", snapshot, "data_text", dataText);
    }

    public static String resetPassword(String phone, String password, String code) {
        // Open route; the body carries only phone, password and code.
        return postOpen("user/reset_password", "phone", phone, "password", password, "code", code);
    }

    public static String updatePassword(long uid, String phone, String password) {
        // Same path as changePassword but sent without a session and with phone in place of
        // old_password. The two calls differ only in route and fields.
        return postOpen("user/update_password", "uid", uid, "phone", phone, "password", password);
    }

    public static String changePassword(long uid, String oldPassword, String password) {
        // Session route to user/update_password, carrying old_password where updatePassword
        // carries phone.
        return post("user/update_password", "uid", uid, "old_password", oldPassword, "password", password);
    }

    public static String verifyMobile(String phone, String code) {
        return postOpen("user/verify_mobile", "phone", phone, "code", code);
    }

    public static String convertGold(long uid, int type, long point) {
        // applyWithdraw sends the same type and point fields to a different path.
        return post("user/convert_gold", "uid", uid, "type", type, "point", point);
    }

    public static String syncWithdrawProduct(long uid, int type) {
        return post("user/withdraw_product", "uid", uid, "type", type);
    }

    public static String applyWithdraw(long uid, int type, long point) {
        return post("user/apply_withdraw", "uid", uid, "type", type, "point", point);
    }

    public static String bindPaymentAccount(long uid, String alipayAccount, String alipayName) {
        // If either string is null, that field is left out, so the body can hold only one of the
        // two.
        return post("user/bind_payment_account", "uid", uid, "alipay_account", alipayAccount,
                "alipay_name", alipayName);
    }

    public static String getBackpack(long uid) {
        return post("user/backpack", "uid", uid);
    }

    public static String useEffect(long uid, long suid, int effectId) {
        // useEffect, useSuid and useOrnaments send identical fields and differ only in path.
        return post("user/use_effect", "uid", uid, "suid", suid, "effect_id", effectId);
    }

    public static String useSuid(long uid, long suid, int effectId) {
        return post("user/use_suid", "uid", uid, "suid", suid, "effect_id", effectId);
    }

    public static String useOrnaments(long uid, long suid, int effectId) {
        return post("user/use_ornaments", "uid", uid, "suid", suid, "effect_id", effectId);
    }

    public static String getMyInvite(long uid) {
        return post("user/my_invite", "uid", uid);
    }

    public static String getMall(long uid) {
        return post("user/mall", "uid", uid);
    }

    /**
     * Named after what the shop dialog (DialogFactory.showShopDialog) puts in payByGold's slots:
     * the kind (1 headgear, 0 entrance effect) and the product's id.
     */
    public static String buyMall(long uid, int type, long id) {
        return post("user/buy_mall", "uid", uid, "type", type, "id", id);
    }

    public static String getBackgroundList(long uid) {
        return post("user/background_list", "uid", uid);
    }

    public static String chooseBackground(long uid, int backId) {
        return post("user/choose_background", "uid", uid, "back_id", backId);
    }

    public static String faceAuth(long uid, String idNumber, String realName, String phone, String smsCode) {
        // These identity fields travel in the ordinary request body. Any null string among them is
        // omitted.
        return post("user/face_auth", "uid", uid, "id_number", idNumber, "real_name", realName,
                "phone", phone, "sms_code", smsCode);
    }

    public static String submitAuth(long uid, String delta, String image1, String image2, boolean isExtra) {
        // The three strings are passed through unchanged, and isExtra goes out as a JSON boolean.
        return post("user/submit_auth", "uid", uid, "delta", delta, "image1", image1, "image2", image2,
                "is_extra", isExtra);
    }

    // ---------- 礼物、搜索、支付 ----------

    public static String getGiftList(long uid) {
        return post("gift/gift_list", "uid", uid);
    }

    public static String giveGift(long uid, long toUid, int giftId, int num, String roomId) {
        // room_id is a String here, so it is sent as JSON text, whereas the live endpoints send
        // room_id as a number.
        return post("gift/give_gift", "uid", uid, "to_uid", toUid, "gift_id", giftId, "num", num,
                "room_id", roomId);
    }

    public static String searchRecord(long uid, String keyword, int page, int type) {
        return post("search/search_record", "uid", uid, "keyword", keyword, "page", page, "type", type);
    }

    public static String syncChargeList(long uid) {
        return post("pay/charge_list", "uid", uid);
    }

    /**
     * pay_type 1 支付宝（应答 order_str），2 微信（应答 weixin 对象）。
     */
    public static String generateOrderId(long uid, int productType, long itemId, long amount, int payType) {
        // amount is a long passed as given. The reply is returned raw, so reading order_str or
        // weixin is left to the caller.
        return post("pay/generate_order", "uid", uid, "product_type", productType, "item_id", itemId,
                "amount", amount, "pay_type", payType);
    }
}
