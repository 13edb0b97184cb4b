package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for chat listeners and message handlers. Callbacks are public fields that
 * screens set and clear, and every call to them checks for null first.
 */
public class MessageManager extends ManagedBase {

    private static MessageManager instance;

    /**
     * Created lazily on first use. Synchronized so that concurrent first calls still share one
     * instance.
     */
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public ResultCallback privateChat;
    public ResultCallback groupChat;
    public ResultCallback roomChat;
    public ChatEventListener msgListener;
    public ActivityResultListener resultListener = null;

    public long chatUid;
    public long roomUid;

    private List<Long> pendingCmIds;
    public LiveRoomListener roomListener;
    public OnMessageListener liveListener;
    public OnMessageListener squareListener;

    /**
     * Resets the chat callbacks and the open chat and room uids. pendingCmIds, roomListener,
     * liveListener and squareListener are left as they are.
     */
    @Override
    public void clean() {
        privateChat = null;
        groupChat = null;
        roomChat = null;
        msgListener = null;
        resultListener = null;
        chatUid = 0;
        roomUid = 0;
    }

    public void setResultListener(ActivityResultListener listener) {
        this.resultListener = listener;
    }


    /**
     * Each callback has its own try block, so an exception in privateChat still lets groupChat
     * refresh.
     */
    public void refreshTab(int adType) {
        if (privateChat != null) {
            try {
                privateChat.onResult(adType, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (groupChat != null) {
            try {
                groupChat.onResult(adType, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshRoomChat() {
        if (roomChat != null) {
            try {
                roomChat.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 3301 carries both gifts (type 3) and private messages. Codes other than 3301 to 3303
     * are ignored. A missing "type" on 3301 throws to the caller.
     */
    public void dispatchMessage(int what, JSONObject obj, boolean isOpen) throws JSONException {
        switch (what) {
            case 3301:
                int type = obj.getInt("type");
                if (type == 3) {
                    handleGiftMsg(obj, isOpen);
                } else {
                    handlePrivateMsg(obj, isOpen);
                }
                break;
            case 3302:
                handleSystemMsg(obj, isOpen);
                break;
            case 3303:
                handleVoiceMsg(obj, isOpen);
                break;
            default:
                break;
        }
    }

    /**
     * Drops messages not addressed to the logged-in user. Any parse or storage failure is logged
     * and the message is lost.
     */
    public void handlePrivateMsg(JSONObject obj, boolean isOpen) {
        try {
            long desUid = obj.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            long srcUid = obj.getLong("src_uid");
            long msgId = obj.getLong("msg_id");
            String srcName = obj.getString("src_name");
            String header = obj.optString("src_head");
            int gender = obj.optInt("src_gender");
            int msgType = obj.getInt("type");
            String content = obj.optString("content");
            long msgTime = obj.optLong("tms");
            String picUrl = obj.optString("room_pic");
            String roomTitle = obj.optString("room_title");
            long roomId = obj.optLong("room_id");
            // Messages with no usable time, or from the chat currently open, are stamped with
            // server time instead.
            if (msgTime <= 0 || srcUid == chatUid) {
                msgTime = AppRouter.getServerTime();
            }

            // A missing or zero "num" still adds one to the unread count.
            int tipsDuration = obj.optInt("num");
            if (tipsDuration == 0) {
                tipsDuration = 1;
            }

            String voiceMsg = "";
            String linkMsg = "";
            int voiceTime = 0;

            switch (msgType) {
                case 1:
                    JSONArray hyperlinks = obj.optJSONArray("hyperlinks");
                    if (hyperlinks != null) {
                        JSONObject json = new JSONObject();
                        json.put("hyperlinks", hyperlinks);
                        linkMsg = json.toString();
                    }
                    break;
                case 2:
                    // Type 2 stores the payload in the voiceMsg slot and shows a placeholder as
                    // the text.
                    voiceMsg = content;
                    content = "[图片]";
                    break;
                case 4:
                    voiceTime = AppRouter.parseIdBetweenUnderscoreAndDot(content);
                    break;
                case 5:
                    // shared rooms keep the room picture
                    voiceMsg = picUrl;
                    JSONObject json = new JSONObject();
                    json.put("room_title", roomTitle).put("room_id", roomId);
                    linkMsg = json.toString();
                    break;
                default:
                    break;
            }

            // Type 3 is never stored here; gifts go through handleGiftMsg from dispatchMessage.
            if (msgType == 3) {
                return;
            }

            int status = 1;
            // Only type 1 text is checked. A hit saves the message with status 2 and the finance
            // warning attached.
            if (msgType == 1 && SensitiveWords.findSensitiveWord(content, SensitiveWords.sensitiveKeywords, true) != null) {
                status = 2;
            }

            ChatMessage msg = new ChatMessage(srcUid, msgId, msgTime, msgType, status, false,
                    content, voiceMsg, "", voiceTime, status == 2 ? SensitiveWords.financeWarning : "", linkMsg);

            ChatMsgDao.saveChatMsg(msg);

            // Only the open conversation with this sender is told about the new message.
            if (msgListener != null && chatUid == srcUid) {
                try {
                    msgListener.onMessageDelete(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Replaced after saving, so the stored message keeps its original content and only the
            // record preview and notification show the placeholder.
            if (msgType == 4) {
                content = "[语音]";
            }
            RecordInfo info = new RecordInfo(srcUid, msgTime, srcName, header, content, "");
            // The unread count grows only when this sender's chat is not open. For example, stored
            // count 4 and num 2 gives 6.
            if (srcUid != chatUid) {
                info.num = LocalDbHelper.getRecordNumByUid(srcUid);
                info.num += tipsDuration;
            }
            RecordManager.getInstance().updateRecord(info);

            refreshRoomChat();
            refreshTab(1);

            if (isOpen) {
                String name = srcName + "：" + content;
                NotificationHelper.showNotification(1, srcName, name, srcName, name, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the gift as a type 3 message and, if it carries text, a second text message. The
     * unread count rises by one per stored message.
     */
    public void handleGiftMsg(JSONObject obj, boolean isOpen) {
        try {
            long desUid = obj.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            JSONObject giftInfo = obj.getJSONObject("gift");
            long msgId = obj.getLong("msg_id");
            long msgTime = obj.getLong("tms");
            String iconUrl = giftInfo.optString("gift_icon");
            String name = giftInfo.getString("gift_name");
            int giftNum = giftInfo.getInt("gift_num");
            int number = giftInfo.getInt("integral");
            String msgStr = giftInfo.optString("gift_content");

            int tipsDuration = 2;
            if (TextUtils.isEmpty(msgStr)) {
                tipsDuration = 1;
            }

            // Total shown as the price. For example, 3 gifts at integral 10 give "+30", and the
            // content reads "name x3".
            int priceAll = giftNum * number;
            long srcUid = obj.getLong("src_uid");
            String srcName = obj.getString("src_name");
            String srcHead = obj.getString("src_head");
            String msgName = "赠送[" + name + "]";

            String content = name + " x" + giftNum;
            String price = "+" + priceAll;

            ChatMessage msg = new ChatMessage(srcUid, msgId, msgTime,
                    3, 1, false, msgName,
                    iconUrl, "", 0, content, price);

            ChatMsgDao.saveChatMsg(msg);

            if (msgListener != null && chatUid == srcUid) {
                try {
                    msgListener.onMessageDelete(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // the gift's text is stored as a separate text message right after it
            if (!TextUtils.isEmpty(msgStr)) {
                // The id and time are offset by one so the text gets its own id and sorts directly
                // after the gift.
                ChatMessage msg2_content = new ChatMessage(srcUid, msgId + 1, msgTime + 1,
                        1, 1, false, msgStr,
                        "", "", 0, "", "");

                ChatMsgDao.saveChatMsg(msg2_content);

                if (msgListener != null && chatUid == srcUid) {
                    try {
                        msgListener.onMessageDelete(msg2_content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            RecordInfo info = new RecordInfo(srcUid, msgTime, srcName, srcHead, msgName, "");
            // Unlike private messages, the unread count rises even when this sender's chat is
            // open.
            info.num = LocalDbHelper.getRecordNumByUid(srcUid);
            info.num += tipsDuration;
            RecordManager.getInstance().updateRecord(info);
            refreshRoomChat();
            refreshTab(1);

            if (isOpen) {
                NotificationHelper.showNotification(1, "礼物消息", msgName, srcName, msgName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server reply to sendMessage. Any state other than 0 written here also ends the resend
     * loop in sendMessage.
     */
    public void handleSendResult(int code, JSONObject obj) {
        try {
            long msgId = obj.getLong("cm_id");
            // -30106 still counts as delivered (state 1) but carries a notice for the sender.
            if (code == 1 || code == -30106) {
                String errMsg = null;
                if (code == -30106) {
                    errMsg = "你正在使用私聊免打扰特权，只有关注了TA，TA才能回复你哦";
                }
                ChatMsgDao.updateChatMsgState(msgId, 0, 1, errMsg);
                if (msgListener != null) {
                    try {
                        msgListener.onUserClick(msgId, errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Every other code marks the message failed (-1). Only -30105 attaches an inline
                // notice instead of a toast.
                String errMsg = null;
                switch (code) {
                    case -30101:
                        ToastUtils2.show2("没有互相关注");
                        break;
                    case -30102:
                        ToastUtils2.show2("聊天超过次数");
                        break;
                    case -30103:
                        ToastUtils2.show2("你已被禁言");
                        break;
                    case -30104:
                        ToastUtils2.show2("对方把你拉黑了");
                        break;
                    case -30105:
                        errMsg = ChatMessage.buildContentJson("对方身份为#黑卡会员#，正在行使私聊免打扰特权", 200);
                        break;
                    case -30107:
                        ToastUtils2.show2("你把对方拉黑了");
                        break;
                    default:
                        // Unknown codes show the server's "error" text, or a generic failure text
                        // when it is empty.
                        String error = obj.optString("error");
                        if (TextUtils.isEmpty(error)) {
                            error = "发送失败";
                        }
                        ToastUtils2.show2(error);
                        break;
                }
                ChatMsgDao.updateChatMsgState(msgId, 0, -1, errMsg);
                if (msgListener != null) {
                    try {
                        msgListener.onUserLongClick(msgId, errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is saved first so that handleSendResult and the state checks below can find it
     * by msgId.
     */
    public void sendMessage(final ChatMessage msg) {
        ChatMsgDao.saveChatMsg(msg);
        final long cmId = msg.msgId;
        TaskRunner.executeOnPool(new Runnable() {
            @Override
            public void run() {
                // resend up to three times until the server acknowledges the message
                int count = 0;
                // At most three sends about 10 s apart, so roughly 30 s before giving up. An
                // interrupt only cuts a wait short.
                while (count < 3) {
                    TcpConnectionManager.sendChatMessage(msg.msgId, msg.userId, msg.type,
                            msg.type == 2 ? msg.picUrl : msg.content);
                    count++;
                    Logger.log(TAG, "sendMsg cmId:" + cmId + " count:" + count);

                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A state still at 0 after the wait means no reply yet. After the third send
                    // it is marked failed and the screen is told.
                    if (ChatMsgDao.getChatMsgState(cmId) != 0) {
                        break;
                    } else if (count == 3) {
                        ChatMsgDao.updateChatMsgState(cmId, 0, -1, null);
                        if (msgListener != null) {
                            try {
                                msgListener.onUserLongClick(cmId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Every system message is filed under the fixed record uid 10000. The isOpen flag is not used;
     * the push flag alone decides on a notification.
     */
    public void handleSystemMsg(JSONObject obj, boolean isOpen) {
        try {
            long desUid = obj.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            long msgId = obj.getLong("msg_id");
            long msgTime = obj.getLong("tms");
            int jumpType = obj.optInt("jump_type");
            String msgStr = obj.getString("content");
            String jumpName = obj.optString("tail");
            String jumpValue = obj.optString("jump_value");
            boolean isNotificationPush = obj.optBoolean("is_notification_push");

            String info = "";
            boolean isReport = obj.optBoolean("is_report");
            // Report messages keep their two room ids as JSON in info. CenterMsgAdapter reads this
            // back to make the room names clickable.
            if (isReport) {
                long inRoom_1 = obj.optLong("in_room_1");
                long inRoom_2 = obj.optLong("int_room_2");
                info = new JSONObject().put("is_report", true)
                        .put("in_room_1", inRoom_1).put("in_room_2", inRoom_2).toString();
            }

            CenterMsgInfo msg = new CenterMsgInfo(msgId, msgTime, jumpType, "", msgStr.trim(), jumpName, jumpValue, info);
            ChatMsgDao.saveCenterMsg(msg);

            RecordInfo recordinfo = new RecordInfo(10000L, msgTime, "", "", msgStr.trim(), info);
            recordinfo.num = LocalDbHelper.getRecordNumByUid(10000L);
            recordinfo.num++;
            RecordManager.getInstance().updateRecord(recordinfo);

            refreshRoomChat();
            refreshTab(1);

            if (isNotificationPush) {
                NotificationHelper.showNotification(3, "", msgStr, "系统消息", msgStr, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as handleSystemMsg, but filed under record uid 10001 with the "diesheng" tag and
     * the content kept untrimmed.
     */
    public void handleVoiceMsg(JSONObject obj, boolean isOpen) {
        try {
            long desUid = obj.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            long msgId = obj.getLong("msg_id");
            long msgTime = obj.getLong("tms");
            int jumpType = obj.optInt("jump_type");
            String msgStr = obj.getString("content");
            String jumpName = obj.optString("tail", "");
            String jumpValue = obj.optString("jump_value", "");
            boolean isNotificationPush = obj.optBoolean("is_notification_push");

            CenterMsgInfo msg = new CenterMsgInfo(msgId, msgTime, jumpType, "diesheng", msgStr, jumpName, jumpValue, "");
            ChatMsgDao.saveCenterMsg(msg);

            RecordInfo recordinfo = new RecordInfo(10001L, msgTime, "", "", msgStr, "");
            recordinfo.num = LocalDbHelper.getRecordNumByUid(10001L);
            recordinfo.num++;
            RecordManager.getInstance().updateRecord(recordinfo);

            refreshRoomChat();
            refreshTab(1);

            if (isNotificationPush) {
                NotificationHelper.showNotification(4, "", msgStr, "蝶声消息", msgStr, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a live-room comment, and sends it once more if no result arrives within 10 s.
     */
    public void sendLiveChat(final long roomUid, final String msgStr) {
        // The current time in milliseconds serves as the comment id that handleLiveChatResult
        // matches against.
        final long cmId = System.currentTimeMillis();
        if (pendingCmIds == null) {
            pendingCmIds = new ArrayList<>();
        }
        // keep only the most recent 100 unacknowledged ids
        pendingCmIds.add(cmId);
        // Once the list holds more than 100 ids the oldest is dropped, so that comment is never
        // resent.
        if (pendingCmIds.size() > 100) {
            pendingCmIds.remove(0);
        }

        TaskRunner.executeOnPool(new Runnable() {
            @Override
            public void run() {
                TcpConnectionManager.sendCommentNotice(cmId, roomUid, msgStr);
                Logger.log(TAG, "sendLiveChat cmId:" + cmId + " count:1");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // still unacknowledged: send once more
                if (pendingCmIds != null && pendingCmIds.contains(cmId)) {
                    pendingCmIds.remove((Long) cmId);
                    TcpConnectionManager.sendCommentNotice(cmId, roomUid, msgStr);
                    Logger.log(TAG, "sendLiveChat cmId:" + cmId + " count:2");
                }
            }
        });
    }

    /**
     * Any result, success or not, stops the resend. Only non-1 codes are passed to roomListener.
     */
    public void handleLiveChatResult(int code, JSONObject obj) {
        try {
            long cmId = obj.getLong("cm_id");
            if (pendingCmIds != null) {
                pendingCmIds.remove((Long) cmId);
            }

            if (code != 1 && roomListener != null) {
                try {
                    roomListener.onStatusChanged(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a live-room message from JSON. Returns null if any required field for its type is
     * missing or mistyped. Optional fields default to 0 or "".
     */
    public static ChatMessage2 parseMessage(JSONObject obj, boolean isGroup) {
        try {
            ChatMessage2 info = new ChatMessage2();
            info.type = obj.getInt("type");
            info.uid = obj.optLong("uid");

            // Only type 3 outside groups, and type 5, can be flagged as the current user's own
            // message.
            if (((info.type == 3 && !isGroup) || info.type == 5)
                    && info.uid == UserSession.getUid()) {
                info.isSelf = true;
            }

            info.suidType = obj.optInt("suid_type");
            info.nickname = obj.optString("name");
            info.avatar = obj.optString("head");
            info.gender = obj.optInt("gender");
            info.wealthLevel = obj.optInt("wealth_level");
            info.role = obj.optInt("role");
            info.content = obj.optString("content");
            info.toUid = obj.optLong("des_uid");
            info.toName = obj.optString("des_name");
            info.toHead = obj.optString("des_head");
            info.subType = obj.optInt("sub_type");
            info.batchIndex = obj.optInt("index");
            info.des = obj.optLong("des");
            info.state = obj.optInt("state");
            info.gender2 = obj.optInt("gender");
            info.pic = obj.optString("pic");

            info.roomType = obj.optInt("room_type");
            info.mode = obj.optInt("mode");
            info.love = obj.optInt("love");
            info.mikeType = obj.optInt("mike_type");
            info.mikeStatus = obj.optInt("mike_status");
            info.time = obj.optInt("time");
            info.shield = obj.optInt("shield");
            info.rankValue = obj.optInt("rank");

            if (obj.has("svga")) {
                JSONObject svgaObj = obj.getJSONObject("svga");
                info.svgaUrl = svgaObj.optString("svga_url");
                info.svgaScaleMode = svgaObj.optInt("fill_type");
                info.loops = svgaObj.optInt("count");
            }

            switch (info.type) {
                case 5:
                    info.onlineCount = obj.getInt("user_num");
                    break;
                case 1003:
                    info.onlineCount = obj.getInt("user_num");
                    break;
                case 1001:
                    info.online = obj.getBoolean("online");
                    break;
                case 1:
                case 1009:
                    JSONObject giftObj = obj.getJSONObject("gift");
                    info.giftId = giftObj.getInt("id");
                    info.giftName = giftObj.getString("name");
                    info.giftIcon = giftObj.getString("url");
                    info.giftPrice = giftObj.optInt("price");
                    info.count = giftObj.optInt("num");
                    break;
                case 1006:
                    // A missing "show_num" means 1.
                    info.showNum = !obj.has("show_num") ? 1 : obj.getInt("show_num");
                    break;
                case 1007:
                    JSONArray seats = obj.getJSONArray("seat_list");
                    // Each seat overwrites info.seat, so only the last one is kept, while
                    // seatCount holds the full length. "order" is converted to a 0-based index,
                    // e.g. order 1 gives 0.
                    for (int i = 0; i < seats.length(); i++) {
                        JSONObject seatObj = seats.getJSONObject(i);
                        info.seat = new GiftUser(seatObj.getInt("order") - 1);
                        info.seat.readJson(seatObj);
                    }
                    info.seatCount = seats.length();
                    break;
                case 1008:
                    if (obj.has("h5_activity")) {
                        JSONObject h5Obj = obj.getJSONObject("h5_activity");
                        info.activityId = h5Obj.optInt("id");
                        info.activityImgUrl = h5Obj.getString("img_url");
                        info.activityWebTitle = h5Obj.optString("web_title");
                        info.activityWebUrl = h5Obj.optString("web_url");
                        info.activityJumpName = h5Obj.optString("web_jump_name");
                        info.activityJumpTitle = h5Obj.optString("web_jump_title");
                        info.activityJumpUrl = h5Obj.optString("web_jump_url");
                    }
                    break;
                case 1011:
                    info.tagId = obj.optInt("tag_id");
                    info.tagName = obj.optString("tag_name");
                    break;
                case 1012:
                    if (obj.has("square_info")) {
                        JSONObject squareObj = obj.getJSONObject("square_info");
                        info.squareUid = squareObj.optLong("uid");
                        info.squareGender = squareObj.optInt("gender");
                        info.charmLevel = squareObj.optLong("charm_level");
                        info.squareWealthLevel = squareObj.optLong("wealth_level");
                        info.nickName = squareObj.optString("nick_name");
                        info.squareContent = squareObj.optString("content");
                        info.inRoomId = squareObj.optLong("in_room_id");
                        info.squareHead = squareObj.optString("head");
                        info.squareTime = squareObj.optString("time");
                        info.squareId = squareObj.optString("id");
                    }
                    break;
                case 1018:
                    info.label = obj.optString("label");
                    info.topic = obj.optString("topic");
                    info.custom = obj.optInt("custom");
                    break;
                case 2006:
                    info.quiz = new QuizQuestion(obj.optJSONObject("subject_info"));
                    break;
                case 2011:
                    info.quizSubjectId = obj.optInt("subject_id");
                    info.quizAnswer = obj.optInt("answer");
                    info.quizGender = obj.optInt("gender");
                    info.quizAnswerType = obj.optInt("answer_type");
                    break;
                case 2007:
                    info.scoreInfo = new ScoreInfo(obj.optJSONObject("score_info"));
                    break;
                case 2009:
                    info.status = obj.optInt("status");
                    info.toFrame = obj.optString("decoration_url");
                    break;
                case 2010:
                    // userList is created whenever the key exists, so an empty array gives an empty
                    // list rather than null.
                    if (obj.has("winner_info")) {
                        JSONArray playerArray = obj.optJSONArray("winner_info");
                        info.effectUsers = new ArrayList<>();
                        if (playerArray.length() > 0) {
                            for (int i = 0; i < playerArray.length(); i++) {
                                JSONObject object = playerArray.getJSONObject(i);
                                WinnerInfo p = new WinnerInfo(object);
                                info.effectUsers.add(p);
                            }
                        }
                    }
                    break;
                case 6:
                    info.expression = new OrderResult(obj.getJSONObject("game"));
                    break;
                default:
                    break;
            }

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing unless at least one listener is set. A parse failure gives a null info, which
     * skips every listener.
     */
    public void dispatchLiveMessage(JSONObject obj) {
        try {
            if (roomListener == null && liveListener == null && squareListener == null) {
                return;
            }
            ChatMessage2 info = parseMessage(obj, false);

            // Type 1012 reaches the live and square listeners whatever room it came from.
            if (liveListener != null && info != null && info.type == 1012) {
                liveListener.onMessage(info);
            }

            if (squareListener != null && info != null && info.type == 1012) {
                squareListener.onMessage(info);
            }

            // A missing "room_uid" throws here, which skips roomListener. Only messages for the
            // current roomUid reach it.
            long roomId = obj.getLong("room_uid");
            if (roomId != roomUid) {
                return;
            }

            try {
                if (info != null && roomListener != null) {
                    roomListener.onRoomEntered(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays queued messages with isOpen false, so none of them raises its own notification. One
     * summary of the total unread count follows instead.
     */
    public void handleOfflineMsgs(JSONObject obj) {
        try {
            long desUid = obj.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            JSONArray jArray = obj.getJSONArray("msg_list");
            int size = jArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = jArray.getJSONObject(i);
                JSONObject data = item.optJSONObject("data");
                // Entries without a "data" object are skipped.
                if (data == null) {
                    continue;
                }
                long msgId = data.optLong("msg_id");
                // A message is dispatched only when acknowledgeMessage returns false.
                if (!TcpConnectionManager.acknowledgeMessage(msgId, false)) {
                    dispatchMessage(item.getInt("msg_code"), data, false);
                }
            }

            int allUnreadNum = LocalDbHelper.getTotalRecordNum();
            if (allUnreadNum > 0) {
                String msgStr = "共" + allUnreadNum + "条";
                String name = "未读消息";
                NotificationHelper.showNotification(1000, name, msgStr, name, msgStr, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
