/*
 * Owns the one in-memory message list of the open chat window and the work around it. That covers
 * IM login, fetching and caching window settings, loading history from the local database and the
 * network, sending own messages, and dispatching server notifications. Network calls run on
 * NtThreadPools workers. Every visible change reaches the window only through the
 * XNChatUICoreListener set with setNChatUICoreListener; without it, state still changes but
 * nothing is shown. Messages stay in time order through insertByTime. When a database helper
 * exists, own and received messages are saved there before entering the list. clear(), used at
 * logout, empties the list, the conversation id and the database.
 */
package cn.xiaoneng.chatuicore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.xiaoneng.api.inf.outer.OnChatVideoMsgListener;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.cManager.ConversationInfo;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.receive.RemoteReceiveSendMessage;
import cn.xiaoneng.conversation.restful.NRestfulManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.XNDbHelper;
import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.imcloud.NIMManager;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.popHyper.PopHyperActivity;
import cn.xiaoneng.push.IPushManager;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊窗核心：当前接待组的消息列表、聊窗设置、历史消息、请求客服与排队、评价、视频聊天，
 * 以及客服服务器经 IM 发来的通知（{"method": …, "params": {…}}，见 onRemoteMessage）。
 * 界面事件经 XNChatUICoreListener 通知聊窗。
 */
public class NSDKMsgUtils {

    /**
     * Callback the app can set for the chat window's back button.
     */
    public interface OnBackBtnClickListener {
        void OnBackBtnClick();
    }

    public interface OnPlusFunctionClickListener {
        void onPlusFunctionClick(String functionName);
    }

    public interface OnDefaultPlusFuncClickListener {
        void onDefaultPlusFunctionClick(String functionName);
    }

    /**
     * Shared instance created on first getInstance call, so every caller works on the same message
     * list.
     */
    private static NSDKMsgUtils instance;

    /** 聊窗返回键监听（应用设置） */
    public OnBackBtnClickListener _backBtnClickListener;
    /** 应用自定义功能的点击监听 */
    public OnPlusFunctionClickListener _OnPlusFunctionClickListener;
    /** 没有页面的功能（如表情）的点击监听 */
    public OnDefaultPlusFuncClickListener _onDefaultPlusFuncClickListener;
    /** 本次会话开始（欢迎语）的时间 */
    public long welcomeTipTime;

    /**
     * May be null at any time. Each notification checks it or copies it to a local first.
     */
    private XNChatUICoreListener uiListener;
    private OnChatVideoMsgListener videoListener;
    /** 当前聊窗的消息，按时间先后 */
    private final List<NMsg> msgList = new CopyOnWriteArrayList<NMsg>();
    /**
     * The callback of the latest loginIM, waiting for the first IM status. It is read and written
     * only under this object's lock. A second loginIM before that status replaces it, and the
     * replaced callback is never called.
     */
    private LorrolorCoreCallback pendingLogin;

    /**
     * Every status report updates netStatus. Only the first report after loginIM also answers the
     * stored callback.
     */
    private final OnIMCallback imCallback = new OnIMCallback() {
        @Override
        public void onLoginStatus(int status) {
            // Status 10 counts as connected (netStatus 1); every other status sets 0.
            GlobalUtilFactory.getGlobalUtil().netStatus = status == 10 ? 1 : 0;
            LorrolorCoreCallback callback;
            // Taking and clearing under the lock means a callback fires at most once, even if
            // statuses arrive twice.
            synchronized (NSDKMsgUtils.this) {
                callback = pendingLogin;
                pendingLogin = null;
            }
            if (callback == null) {
                return;
            }
            // Failures pass the raw IM status as the error code, alongside the 20, 21 and 25 codes
            // set by loginIM.
            if (status == 10) {
                callback.successed();
            } else {
                callback.failed(status);
            }
        }
    };

    private NSDKMsgUtils() {
    }

    public static synchronized NSDKMsgUtils getInstance() {
        if (instance == null) {
            instance = new NSDKMsgUtils();
        }
        return instance;
    }

    public void setNChatUICoreListener(XNChatUICoreListener listener) {
        this.uiListener = listener;
    }

    public void setOnChatVideoMsgListener(OnChatVideoMsgListener listener) {
        this.videoListener = listener;
    }

    public NConversationManager getConversationManager() {
        return SDKCoreManager.getInstance().getConversationManager();
    }

    public ConversationInfo getCurrentConversationInfo() {
        return getConversationManager().conversationInfo;
    }

    /**
     * Looks up an address by key in the server map registered under tag. A missing map or key
     * gives null, which every caller treats as "skip the request".
     */
    private String server(String key, String tag) {
        Map<String, String> servers = NServersManager.getInstance().getServer(tag);
        return servers == null ? null : servers.get(key);
    }

    // ------------------------------ 连接 ------------------------------

    /**
     * 以当前账号（未登录时为访客）连上 IM；结果回调一次：成功，或失败码
     * （20 无网络，21 SDK 未启动，25 取不到 IM 服务器，其余为 IM 的连接状态）。在工作线程调用。
     */
    public void loginIM(LorrolorCoreCallback callback) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // The checks run in order: SDK started, network up, IM addresses known. The first failing
        // one answers on the calling thread, and no connection is attempted.
        if (TextUtils.isEmpty(GlobalUtilFactory.siteId) || GlobalUtilFactory.appContext == null) {
            callback.failed(21);
            return;
        }
        if (!globalUtil.checkNetState()) {
            callback.failed(20);
            return;
        }
        if (TextUtils.isEmpty(server("im_http", "IM连接")) || TextUtils.isEmpty(server("im_server", "IM连接"))) {
            callback.failed(25);
            return;
        }
        // 访客身份（ntid、token）在连接前取好
        SDKCoreManager.getInstance().getNtid();
        // The callback is stored before init so a status reported during init already finds it.
        synchronized (this) {
            pendingLogin = callback;
        }
        NIMManager.getInstance().setIMCallback(imCallback);
        NIMManager.getInstance().init();
    }

    // ------------------------------ 聊窗设置 ------------------------------

    private String settingsKey(String siteId) {
        // Cached settings are keyed per site and template: siteId "kf_9999" with templateId
        // "kf_9999_1234" gives "kf_9999/kf_9999_1234".
        return siteId + "/" + GlobalUtilFactory.getGlobalUtil().templateId;
    }

    /**
     * 从网络取聊窗设置（setting_server + "/api/settings/{siteId}?templateid=…"，
     * 回复 {"code":200,"data":{"name","logo","enable_picture",…}}），保存后通知聊窗
     */
    public void getSettingsInfo(final String siteId) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // settings stays null when there is no setting_server, the response is not JSON,
                // the code is not 200, or data is missing. The window then receives empty name,
                // logo and settings, and the local cache is not consulted.
                String settings = null;
                String server = server("setting_server", "聊窗设置");
                if (!TextUtils.isEmpty(server)) {
                    String url = server + "/api/settings/" + siteId + "?templateid="
                            + GlobalUtilFactory.getGlobalUtil().templateId;
                    Map<String, String> result = NHttpUitls.getInstance().doGet(url);
                    NLogger.t("聊窗设置").i("url: %s; 结果: %s", url, result.toString());
                    try {
                        // The response body is taken from key "10" of the result map. A missing or
                        // non-JSON body throws here and is caught below.
                        JSONObject json = new JSONObject(result.get("10"));
                        if (json.optInt("code") == 200 && json.optJSONObject("data") != null) {
                            settings = json.getJSONObject("data").toString();
                            // Saved under the site-and-template key before applying, so
                            // getSettingsInfoForLocal can reuse it on a later open without the
                            // network.
                            SDKCoreManager.getInstance().saveConfig(settingsKey(siteId), settings, ConfigDBKeyName.settings);
                        }
                    } catch (Exception e) {
                        NLogger.t("聊窗设置").e("取聊窗设置失败");
                    }
                }
                String name = "";
                String logo = "";
                // Fresh settings go through the same applySettings path as cached ones, so the
                // conversation manager and historyDataMode are updated either way.
                JSONObject json = applySettings(settings);
                if (json != null) {
                    name = json.optString("name");
                    logo = json.optString("logo");
                }
                if (uiListener != null) {
                    uiListener.onNotifySettingsInfo(name, logo, settings == null ? "" : settings);
                }
            }
        });
    }

    /**
     * 本地保存的聊窗设置（没有时为 null），同时应用到当前会话
     */
    public String getSettingsInfoForLocal(String siteId) {
        // Reading the cache also applies it. Calling this before the network fetch lets the window
        // start with the last known settings.
        String settings = (String) SDKCoreManager.getInstance().getConfig(settingsKey(siteId), null, ConfigDBKeyName.settings);
        applySettings(settings);
        return settings;
    }

    private JSONObject applySettings(String settings) {
        // Empty or unparsable settings return null and change nothing. A missing historyDataMode
        // key resets the mode to 0.
        if (TextUtils.isEmpty(settings)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(settings);
            getConversationManager().applySettings(json);
            GlobalUtilFactory.getGlobalUtil().historyDataMode = json.optInt("historyDataMode", 0);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------ 轨迹 ------------------------------

    /**
     * 上报一条打开聊窗的轨迹，keywords 为轨迹标题。在工作线程调用。
     */
    public void sendDefaultTrail(String keywords) {
        // The trail's url is always empty here; only the title varies.
        sendTrail(new TrailCollector(keywords, ""));
    }

    /**
     * 集成了推送模块时，向推送服务器报告本机在线
     */
    public void sendPushTrail() {
        IPushManager pushManager = PushManagerFactory.getInstance();
        if (pushManager != null) {
            pushManager.reportDeviceStatus(1, SDKCoreManager.getInstance().getNtid(), GlobalUtilFactory.siteId);
        }
    }

    private void sendTrail(TrailCollector trail) {
        // Without a trail_server nothing is sent. Failures are only printed and never retried.
        String server = server("trail_server", "轨迹");
        if (TextUtils.isEmpty(server)) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("siteid", GlobalUtilFactory.siteId);
            param.put("userid", SDKCoreManager.getInstance().getNtid());
            param.put("templateid", GlobalUtilFactory.getGlobalUtil().templateId);
            param.put("title", trail.title);
            param.put("url", trail.url);
            param.put("time", MsgUtils.getMsgTime());
            // The JSON object is posted as one form field named "param", next to "action" set to
            // "json".
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "json");
            params.put("param", param);
            Map<String, String> result = NHttpUitls.getInstance().doPost(server + "/trail", params);
            NLogger.t("轨迹").i("上报 %s; 结果: %s", param.toString(), result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------ 消息列表 ------------------------------

    private void insertByTime(NMsg msg) {
        // Scans backwards from the end, so appending the newest message costs one comparison. With
        // times [1,3,5], inserting 4 steps past 5, stops at 3 and gives [1,3,4,5]. Because the
        // test is strict, a message with an equal time goes after existing ones, keeping arrival
        // order.
        int index = msgList.size();
        while (index > 0 && msgList.get(index - 1).msgTime > msg.msgTime) {
            index--;
        }
        msgList.add(index, msg);
    }

    /** 当前聊窗的消息（按时间先后） */
    public List<NMsg> getMsgList() {
        // Returns the live list, not a copy. Iterating it walks a snapshot, so it cannot fail
        // while other threads add or remove messages.
        return msgList;
    }

    /**
     * Linear search returning the first message with that id, or null when none matches.
     */
    private NMsg findMsg(String msgID) {
        for (NMsg msg : msgList) {
            if (msg.msgID.equals(msgID)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Callers pass location 0 after adding a message, 1 after changing one in place, and 3 after
     * reloading the whole list with a null message.
     */
    private void notifyList(NMsg msg, int location) {
        if (uiListener != null) {
            uiListener.onNotifyFreshListview(msgList, msg, location);
        }
    }

    /**
     * 从本地库装入当前接待组最近 count 条消息（本地系统提示保留），整表通知聊窗
     */
    public void showHistoryMsg(int count) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        XNDbHelper helper = NDbManger.getInstance().getNDBHelper();
        // Without a database helper the list is left as is, but initListFinish is still set and
        // the window is still told to reload.
        if (helper != null) {
            String me = SDKCoreManager.getInstance().getNtid();
            List<NMsg> keep = new CopyOnWriteArrayList<NMsg>();
            // Local system tips (superMsgType 0) exist only in memory, so they are set aside
            // before the clear and put back afterwards.
            for (NMsg msg : msgList) {
                if (msg.superMsgType == 0) {
                    keep.add(msg);
                }
            }
            msgList.clear();
            // Rows are appended in the order getLastMsgs returns them, each holding content and
            // send status. Only the kept tips are placed by time. Rows that NMsg.fromDB cannot
            // build are skipped.
            for (String[] row : helper.getLastMsgs(globalUtil.templateId, count)) {
                NMsg msg = NMsg.fromDB(row[0], Integer.parseInt(row[1]), me);
                if (msg != null) {
                    msgList.add(msg);
                }
            }
            for (NMsg msg : keep) {
                insertByTime(msg);
            }
        }
        globalUtil.initListFinish = true;
        notifyList(null, 3);
    }

    /**
     * 从网络取本访客最近会话的历史消息，存入本地库；有新的就重装列表并加一条历史提示。在工作线程调用。
     */
    public void getHistoryFromNet() {
        String siteId = GlobalUtilFactory.siteId;
        // A null conversation list, for example when the request fails, ends the method with no
        // change.
        JSONArray converids = NRestfulManager.getInstance().getCoversationListByUserid(siteId,
                SDKCoreManager.getInstance().getNtid());
        if (converids == null) {
            return;
        }
        int added = 0;
        for (int i = 0; i < converids.length(); i++) {
            Object item = converids.opt(i);
            // Entries may be objects carrying "converid" or bare ids, which are used through
            // String.valueOf.
            String converid = item instanceof JSONObject ? ((JSONObject) item).optString("converid") : String.valueOf(item);
            List<String> msgs = NRestfulManager.getInstance().getHistoryMsgByConverId(siteId, converid, 1, 20, 0);
            if (msgs != null) {
                added += msgs.size();
            }
        }
        // When the server returned no messages, the list and the window are left untouched.
        if (added == 0) {
            return;
        }
        // Reloads enough rows to include the new ones. With 5 messages shown and 23 fetched, the
        // last 28 rows are loaded.
        showHistoryMsg(msgList.size() + added);
        // The tip is timed one unit after the newest loaded message, so insertByTime places it
        // last. With the newest at 1000, the tip gets 1001. An empty list uses the current time.
        long newest = msgList.isEmpty() ? MsgUtils.getMsgTime() : msgList.get(msgList.size() - 1).msgTime;
        sendSystemMsg("historytip", "", newest + 1);
        if (uiListener != null) {
            uiListener.onNotifyFreshHistoryMsg(true, newest);
        }
    }

    /**
     * 插入一条本地系统提示（同类的旧提示先移除）
     */
    public void sendSystemMsg(String type, String content) {
        sendSystemMsg(type, content, MsgUtils.getMsgTime());
    }

    public void sendSystemMsg(String type, String content, long time) {
        // Removing inside this loop is allowed because CopyOnWriteArrayList iterators walk a
        // snapshot and never throw ConcurrentModificationException. A tip's type is matched
        // against its msgID.
        for (NMsg old : msgList) {
            if (old.superMsgType == 0 && old.msgID.equals(type)) {
                msgList.remove(old);
            }
        }
        NMsg msg = NMsg.system(type, content, time);
        insertByTime(msg);
        // The window is told about the new tip only; a removed older tip shows up through the same
        // list refresh.
        notifyList(msg, 0);
    }

    /**
     * 移除某类本地系统提示
     */
    public void removeSameMsg(String type) {
        boolean removed = false;
        for (NMsg old : msgList) {
            if (old.superMsgType == 0 && old.msgID.equals(type)) {
                // remove is written first so it always runs; removed becomes true as soon as any
                // removal succeeds.
                removed = msgList.remove(old) || removed;
            }
        }
        // The list view is refreshed only when a tip was actually removed.
        if (removed && uiListener != null) {
            uiListener.refreshListView();
        }
    }

    /**
     * 手机时间改变后刷新消息时间的显示
     */
    public void updateTime() {
        // Stored message times are not changed; only the display is refreshed.
        if (uiListener != null) {
            uiListener.refreshListView();
        }
    }

    // ------------------------------ 发消息 ------------------------------

    /**
     * 自己发出的消息：先入库、进列表（发送中），再经 IM 发出
     */
    private void sendOwnMsg(JSONObject message, String messageId, boolean uploaded) {
        // The message is first converted to its database form. An empty result means nothing is
        // stored, shown or sent.
        String msg4db = new RemoteReceiveSendMessage(message, false).parseSendMessageJson(message);
        if (TextUtils.isEmpty(msg4db)) {
            return;
        }
        // Status 0 marks an uploaded message as still sending. Status 2, the failed state also
        // used by onSendStatus, marks a failed upload, which is stored and shown but never
        // published.
        int status = uploaded ? 0 : 2;
        XNDbHelper helper = NDbManger.getInstance().getNDBHelper();
        if (helper != null) {
            helper.saveMsg(msg4db);
            // Saving to the database and the list before publishing means the IM send result,
            // handled in onSendStatus, can always find the message.
            helper.updateSendStatus(messageId, status);
        }
        NMsg msg = NMsg.fromDB(msg4db, status, SDKCoreManager.getInstance().getNtid());
        if (msg != null) {
            insertByTime(msg);
            notifyList(msg, 0);
        }
        if (uploaded) {
            SDKCoreManager.getInstance().publish("remoteSendMessage", message, messageId);
        }
    }

    private JSONObject newOwnMsg(String messageId, int msgtype, String text) throws Exception {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        JSONObject message = new JSONObject();
        // converId is empty after clear() until a remoteNotifyConversation sets it, so messages
        // sent before that carry an empty conversation id.
        message.put("converid", globalUtil.converId);
        message.put("messageid", messageId);
        message.put("createat", MsgUtils.getMsgTime());
        message.put("msgtype", msgtype);
        message.put("message", text);
        message.put("userid", SDKCoreManager.getInstance().getNtid());
        message.put("username", SDKCoreManager.getInstance().getUserName());
        message.put("usertype", globalUtil.clientType);
        return message;
    }

    /**
     * 发送文本消息
     */
    public void sendTextMsg(final String text) {
        // Null or empty text is dropped before any work is queued.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String messageId = MsgUtils.newMsgId();
                    // msgtype 11 is used for text. Any failure building the message is only
                    // printed, and nothing is stored or shown.
                    sendOwnMsg(newOwnMsg(messageId, 11, text), messageId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送图片（msgtype 12）或视频（14）：先上传到 file_server + "/upload"
     * （回复 {"code":200,"data":{"url","sourceurl","size"}}），再发消息；上传失败时消息标为发送失败
     */
    public void sendFileMsg(final String path, final int msgtype) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    String messageId = MsgUtils.newMsgId();
                    JSONObject message = newOwnMsg(messageId, msgtype, file.getName());
                    String name = file.getName();
                    // The extension is what follows the last dot: "a.b.jpg" gives "jpg", and a
                    // name without a dot gives "".
                    message.put("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
                    message.put("size", String.valueOf(file.length()));
                    boolean uploaded = false;
                    String server = server("file_server", "上传文件");
                    // The upload is tried only with a known file_server and an existing regular
                    // file. Otherwise the message goes to sendOwnMsg unuploaded and appears as
                    // failed.
                    if (!TextUtils.isEmpty(server) && file.isFile()) {
                        Map<String, File> files = new HashMap<String, File>();
                        files.put("file", file);
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("siteid", GlobalUtilFactory.siteId);
                        data.put("userid", SDKCoreManager.getInstance().getNtid());
                        Map<String, String> result = NHttpUitls.getInstance().doPostFile(server + "/upload", files, data);
                        NLogger.t("上传文件").i("%s 结果: %s", path, result.toString());
                        try {
                            JSONObject json = new JSONObject(result.get("10"));
                            JSONObject info = json.optJSONObject("data");
                            if (json.optInt("code") == 200 && info != null) {
                                message.put("url", info.optString("url"));
                                // When the server gives no sourceurl, the display url is used for
                                // both.
                                message.put("sourceurl", info.optString("sourceurl", info.optString("url")));
                                uploaded = true;
                            }
                        } catch (Exception e) {
                            NLogger.t("上传文件").e("上传失败");
                        }
                    }
                    sendOwnMsg(message, messageId, uploaded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * IM 的发送结果：更新消息的发送状态
     */
    public void onSendStatus(String messageId, boolean success) {
        // The database row is updated even when the message is no longer in the list, for example
        // after a history reload dropped it. The window is then not notified.
        NMsg msg = findMsg(messageId);
        XNDbHelper helper = NDbManger.getInstance().getNDBHelper();
        if (helper != null) {
            helper.updateSendStatus(messageId, success ? 1 : 2);
        }
        if (msg == null) {
            return;
        }
        // Status 1 means sent and 2 means failed, matching the database values written above.
        msg.sendStatus = success ? 1 : 2;
        notifyList(msg, 1);
        if (uiListener != null) {
            uiListener.notifySendStatus(success);
        }
    }

    // ------------------------------ 客服与会话 ------------------------------

    /**
     * 请求客服接待（服务器回复排队或会话通知）
     */
    public void requestWaiter() {
        try {
            JSONObject params = new JSONObject();
            // Only the template id is sent. Queue and conversation replies return later through
            // onRemoteMessage.
            params.put("templateid", GlobalUtilFactory.getGlobalUtil().templateId);
            SDKCoreManager.getInstance().publish("remoteRequestWaiter", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 排队中时退出排队
     */
    public void exitQueue(int reason) {
        NConversationManager manager = getConversationManager();
        // Only a visitor marked as queuing publishes an exit. The flag is cleared before
        // publishing, so a repeat call sends nothing.
        if (!manager.isQueuing) {
            return;
        }
        manager.isQueuing = false;
        try {
            JSONObject params = new JSONObject();
            params.put("reason", reason);
            SDKCoreManager.getInstance().publish("remoteExitQueue", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取商品信息（setting_server + "/api/goods/{siteId}?goodsid=…"），取到后交给聊窗展示
     */
    public void getGoodsInfo(final String goodsId) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                String server = server("setting_server", "商品详情");
                if (TextUtils.isEmpty(server)) {
                    return;
                }
                // Uri.encode keeps characters such as spaces or "&" in the goods id from breaking
                // the query string.
                String url = server + "/api/goods/" + GlobalUtilFactory.siteId + "?goodsid=" + Uri.encode(goodsId);
                Map<String, String> result = NHttpUitls.getInstance().doGet(url);
                NLogger.t("商品详情").i("url: %s; 结果: %s", url, result.toString());
                try {
                    JSONObject json = new JSONObject(result.get("10"));
                    // The data field is passed on as a string. A code other than 200 shows nothing
                    // and logs nothing.
                    if (json.optInt("code") == 200 && uiListener != null) {
                        uiListener.showGoods(json.optString("data"));
                    }
                } catch (Exception e) {
                    NLogger.t("商品详情").e("取商品信息失败");
                }
            }
        });
    }

    /**
     * 提交评价
     */
    public void sendEvaluation(int value, String name, String suggestion) {
        // Submitting changes no local state. The evaluated flag is set only when the server's
        // remoteNotifyEvaluated reports result 0.
        try {
            JSONObject params = new JSONObject();
            params.put("value", value);
            params.put("name", name);
            params.put("suggestion", suggestion);
            SDKCoreManager.getInstance().publish("remoteEvaluate", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客服端：提交会话小结
     */
    public void sendSummary(String summary) {
        try {
            JSONObject params = new JSONObject();
            params.put("summary", summary);
            SDKCoreManager.getInstance().publish("remoteConversationSummary", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------ 视频聊天 ------------------------------

    private void videoChat(String action) {
        try {
            JSONObject params = new JSONObject();
            params.put("action", action);
            // The task id is the last one received in a remoteNotifyVideoChat. Before any such
            // notification, whatever value is stored in GlobalUtil is sent.
            params.put("taskid", GlobalUtilFactory.getGlobalUtil().videoTaskId);
            SDKCoreManager.getInstance().publish("remoteVideoChat", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 访客发起视频聊天 */
    public void startChatVideo() {
        videoChat("start");
    }

    /** 接听客服发起的视频聊天 */
    public void jionVideoChat() {
        videoChat("join");
    }

    /** 拒绝或挂断等待中的视频聊天 */
    public void refuseVideoChat() {
        videoChat("refuse");
    }

    // ------------------------------ 服务器通知 ------------------------------

    /**
     * 客服服务器经 IM 发来的业务消息
     */
    public void onRemoteMessage(String content) {
        try {
            JSONObject json = new JSONObject(content);
            String method = json.optString("method");
            JSONObject params = json.optJSONObject("params");
            // Missing params become an empty object, so handlers read defaults:
            // {"method":"remoteNotifyQueueExit"} still clears the queuing flag. Bad JSON or an
            // exception inside a handler is only logged.
            if (params == null) {
                params = new JSONObject();
            }
            dispatch(method, params);
        } catch (Exception e) {
            NLogger.t("业务消息").e("无法处理: %s", content);
        }
    }

    private void dispatch(String method, JSONObject params) throws Exception {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        NConversationManager manager = getConversationManager();
        // The listener is copied once, so it cannot become null between a check and the call if it
        // is replaced meanwhile. State updates below happen even when there is no listener.
        XNChatUICoreListener listener = uiListener;
        if ("remoteNotifySendMessage".equals(method)) {
            receiveMsg(params);
        } else if ("remoteNotifyConversation".equals(method)) {
            manager.applyConversation(params);
            // From here on, own messages built by newOwnMsg carry this conversation id.
            globalUtil.converId = params.optString("converid");
            int newconver = params.optInt("newconver");
            // newconver 1 marks the start of a new conversation; its time is kept in
            // welcomeTipTime.
            if (newconver == 1) {
                welcomeTipTime = MsgUtils.getMsgTime();
            }
            if (listener != null) {
                // A missing chatstatus is reported as 1.
                listener.onNotifyConversationInfo(manager.waitername, params.optInt("chatstatus", 1), newconver);
            }
        } else if ("remoteNotifyQueue".equals(method)) {
            // Any queue notification marks the visitor as queuing, which enables exitQueue.
            manager.isQueuing = true;
            if (listener != null) {
                listener.onNotifyQueueInfo(params.optString("queueid"), params.optInt("index"), params.optInt("isgiveup"),
                        params.optInt("waittime"), params.optString("queuetip"), params.optString("kfname"));
            }
        } else if ("remoteNotifyQueueExit".equals(method)) {
            manager.isQueuing = false;
            if (listener != null) {
                listener.notifyGiveUPQuene(false);
            }
        } else if ("remoteNotifyPredict".equals(method)) {
            if (listener != null) {
                listener.notifyPredict(NMsg.system("predict", params.optString("message"), MsgUtils.getMsgTime()));
            }
        } else if ("remoteNotifyEvaluated".equals(method)) {
            int result = params.optInt("result");
            // Result 0 marks the current conversation as evaluated. Other results only reach the
            // listener.
            if (result == 0 && manager.conversationInfo != null) {
                manager.conversationInfo.setEvaluated(1);
            }
            if (listener != null) {
                listener.onNotifyEvaluatedResult(result, params.optString("reason"), params.optLong("evaluatetime"));
            }
        } else if ("remoteNotifyInviteEvaluate".equals(method)) {
            if (listener != null) {
                listener.onNotifyInviteEvaluate(params.optString("converid"));
            }
        } else if ("remoteNotifyTransfer".equals(method)) {
            if (listener != null) {
                listener.onShowTransferTip(params.optString("targetname"), params.optInt("tip"), params.optString("taskid"));
            }
        } else if ("remoteNotifyTransferResult".equals(method)) {
            if (listener != null) {
                listener.sendTransferResult(params.optInt("tip"), params.optString("taskid"));
            }
        } else if ("remoteNotifyLeaveMsg".equals(method)) {
            if (listener != null) {
                listener.notifyEnterLeavmsg();
            }
        } else if ("remoteNotifyVisitorStatus".equals(method)) {
            if (listener != null) {
                listener.onNotifyVistorStatus(params.optInt("status"));
            }
        } else if ("remoteNotifyHyperMedia".equals(method)) {
            if (listener != null) {
                listener.notifyRreshButtomHyperMedia(params.optString("mediatype"), params.optString("mediacontent"));
            }
        } else if ("remoteNotifyOpenPage".equals(method)) {
            // pop 1 chooses the in-app popup page; any other value opens the url as a view intent.
            openPage(params.optString("url"), params.optInt("pop") == 1);
        } else if ("remoteNotifyVideoChat".equals(method)) {
            onVideoChat(params);
        } else {
            NLogger.t("业务消息").e("未知的通知: %s", method);
        }
    }

    /**
     * 收到客服（或机器人）的消息
     */
    private void receiveMsg(JSONObject message) {
        String msg4db = new RemoteReceiveSendMessage(message, false).parseSendMessageJson(message);
        if (TextUtils.isEmpty(msg4db)) {
            return;
        }
        String messageId = message.optString("messageid");
        XNDbHelper helper = NDbManger.getInstance().getNDBHelper();
        if (helper != null) {
            // Duplicates are filtered twice: first by the database's checkNewMsg when a helper
            // exists, then by messageId against the list. Without a helper, only the list check
            // applies.
            if (!helper.checkNewMsg(messageId)) {
                return;
            }
            helper.saveMsg(msg4db);
        }
        NMsg msg = NMsg.fromDB(msg4db, 1, SDKCoreManager.getInstance().getNtid());
        if (msg == null || findMsg(msg.msgID) != null) {
            return;
        }
        NConversationManager manager = getConversationManager();
        // Messages that arrive while the chat window is closed are counted as unread, and are
        // still added to the list.
        if (!manager.isChatWindowOpen()) {
            manager.unReadMsgNum++;
        }
        insertByTime(msg);
        notifyList(msg, 0);
    }

    private void openPage(String url, boolean pop) {
        Context context = GlobalUtilFactory.appContext;
        // Nothing opens without a url, an application context and a listener. The listener, not
        // this method, starts the intent.
        if (TextUtils.isEmpty(url) || context == null || uiListener == null) {
            return;
        }
        if (pop) {
            Intent intent = new Intent(context, PopHyperActivity.class);
            intent.putExtra("data", url);
            uiListener.openOtherPage4pop(intent);
        } else {
            uiListener.onNotifyOpenHyperPage(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void onVideoChat(JSONObject params) {
        String action = params.optString("action");
        // The task id is stored before the listener check, so a later join or refuse uses it even
        // when no video listener is set.
        if (!TextUtils.isEmpty(params.optString("taskid"))) {
            GlobalUtilFactory.getGlobalUtil().videoTaskId = params.optString("taskid");
        }
        OnChatVideoMsgListener listener = videoListener;
        if (listener == null) {
            return;
        }
        // Actions other than invite, result and leave are ignored.
        if ("invite".equals(action)) {
            listener.onStartChatVideo();
        } else if ("result".equals(action)) {
            listener.onChatVideoResult(params.optInt("reason"), params.optString("message"));
        } else if ("leave".equals(action)) {
            listener.onUserLeave(params.optString("userid"));
        }
    }

    /**
     * 退出登录：清空聊窗消息与当前会话
     */
    public void clear() {
        // The window is not notified here. The message database is wiped only when a helper
        // exists.
        msgList.clear();
        GlobalUtilFactory.getGlobalUtil().converId = "";
        getConversationManager().conversationInfo = null;
        XNDbHelper helper = NDbManger.getInstance().getNDBHelper();
        if (helper != null) {
            helper.clearAll();
        }
    }
}
