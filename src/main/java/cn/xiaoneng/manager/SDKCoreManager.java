/*
 * Process-wide singleton that starts the SDK, stores configuration, exposes account data and
 * relays business messages over IM. init must run first: it sets GlobalUtilFactory.appContext.
 * Until then getConfig and saveConfig fall back to an in-memory map keyed by "keyName/key", and
 * values kept there are not moved into SharedPreferences by this class once a Context exists.
 * publish wraps a method name and params in a JSON body with site, template, conversation and user
 * fields and hands it to NIMManager as a type-6 message. receiveMessage and onSendMsgStatus
 * forward incoming content and send results to NSDKMsgUtils.
 */
package cn.xiaoneng.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.imcloud.NIMManager;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * SDK 核心：启动设置、本地配置、账号信息，以及与客服服务器之间的业务消息
 * （经 IM 发送的 {"method", "siteid", "templateid", "converid", "userid", "username", "params"}）。
 */
public class SDKCoreManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static SDKCoreManager manager;

    /** 还没有 Context 时配置只存在内存里 */
    private final Map<String, Object> memoryConfig = new ConcurrentHashMap<String, Object>();
    private final NConversationManager conversationManager = new NConversationManager();
    /**
     * Keeps a repeated init from registering a second LifecycleHandler.
     */
    private boolean lifecycleRegistered;

    private SDKCoreManager() {
    }

    public static synchronized SDKCoreManager getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (manager == null) {
            manager = new SDKCoreManager();
        }
        return manager;
    }

    /**
     * 启动 SDK：记下应用 Context、企业 id 与服务器入口，准备本地目录。
     * config 中为空的项：siteId 不变，serverHeader 取资源 xn_server_header（空串表示未配置）。
     */
    public synchronized void init(Context context, GlobalConfig config) {
        // Stores the application Context rather than the one passed in, so an Activity passed to
        // init is not held by the static field.
        Context app = context.getApplicationContext();
        GlobalUtilFactory.appContext = app;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (config != null && !TextUtils.isEmpty(config.siteId)) {
            GlobalUtilFactory.siteId = config.siteId;
        }
        // A non-empty config value wins. Otherwise an existing serverHeader is kept, and only an
        // empty one is replaced by the resource value; an empty resource is stored as null.
        if (config != null && !TextUtils.isEmpty(config.serverHeader)) {
            globalUtil.serverHeader = config.serverHeader;
        } else if (TextUtils.isEmpty(globalUtil.serverHeader)) {
            String header = app.getString(R.string.xn_server_header);
            globalUtil.serverHeader = TextUtils.isEmpty(header) ? null : header;
        }
        // Every init creates the subdirectories under the cache dir. mkdirs failures are ignored,
        // and the path is still returned.
        File root = new File(app.getCacheDir(), "xiaoneng");
        globalUtil.picthumbdir = dir(root, "picthumb");
        globalUtil.picdir = dir(root, "pic");
        globalUtil.audiodir = dir(root, "audio");
        globalUtil.filedir = dir(root, "file");
        // Registers only when the Context is an Application. Otherwise the flag stays false, so a
        // later init can try again.
        if (!lifecycleRegistered && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new LifecycleHandler());
            lifecycleRegistered = true;
        }
        NLogger.t("SDK启动").i("siteId: %s; serverHeader: %s", GlobalUtilFactory.siteId, globalUtil.serverHeader);
    }

    /**
     * Returns the absolute path ending in '/', for example "<cacheDir>/xiaoneng/pic/".
     */
    private static String dir(File root, String name) {
        File d = new File(root, name);
        d.mkdirs();
        return d.getAbsolutePath() + "/";
    }

    // ------------------------------ 本地配置 ------------------------------

    private SharedPreferences prefs(ConfigDBKeyName keyName) {
        // Returns null before init has set appContext, and callers then use memoryConfig. Each
        // ConfigDBKeyName gets its own file named "xn_config_" plus the enum name.
        Context context = GlobalUtilFactory.appContext;
        return context == null ? null : context.getSharedPreferences("xn_config_" + keyName.name(), Context.MODE_PRIVATE);
    }

    /**
     * 读配置；没有时返回 defaultValue
     */
    public Object getConfig(String key, Object defaultValue, ConfigDBKeyName keyName) {
        // A null key returns the default without touching either store.
        if (key == null) {
            return defaultValue;
        }
        SharedPreferences sp = prefs(keyName);
        // getAll returns each value with the type it was saved with. The memory map uses
        // keyName.name() + "/" + key, for example "<name>/uid" for the key uid.
        Object value = sp != null ? sp.getAll().get(key) : memoryConfig.get(keyName.name() + "/" + key);
        // Neither store keeps null values, so null here means the key is absent.
        return value == null ? defaultValue : value;
    }

    /**
     * 写配置：Boolean、Integer、Long 按原类型保存，其余按字符串保存
     */
    public void saveConfig(String key, Object value, ConfigDBKeyName keyName) {
        if (key == null) {
            return;
        }
        SharedPreferences sp = prefs(keyName);
        // Before init, writes go to memoryConfig. A null value must become a remove, because
        // ConcurrentHashMap rejects null values.
        if (sp == null) {
            if (value == null) {
                memoryConfig.remove(keyName.name() + "/" + key);
            } else {
                memoryConfig.put(keyName.name() + "/" + key, value);
            }
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // A null value deletes the key, the same as in the memory branch.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but the SharedPreferences in memory already hold
        // the change for a following getConfig.
        editor.apply();
    }

    // ------------------------------ 账号 ------------------------------

    public NConversationManager getConversationManager() {
        return conversationManager;
    }

    public String getNtid() {
        return XNAccountManager.getInstance().getNtid();
    }

    public String getToken() {
        return XNAccountManager.getInstance().getToken();
    }

    public String getUserId() {
        return XNAccountManager.getInstance().getUserId();
    }

    public String getUserName() {
        return XNAccountManager.getInstance().getUserName();
    }

    // ------------------------------ 业务消息 ------------------------------

    /**
     * 经 IM 发一条业务消息，返回消息 id（IM 的发送结果按这个 id 回到 onSendMsgStatus）
     */
    public String publish(String method, JSONObject params) {
        // Uses a fresh id from MsgUtils.newMsgId. That id is returned even when sending fails.
        return publish(method, params, MsgUtils.newMsgId());
    }

    public String publish(String method, JSONObject params, String messageId) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        try {
            JSONObject body = new JSONObject();
            body.put("method", method);
            body.put("siteid", GlobalUtilFactory.siteId);
            body.put("templateid", globalUtil.templateId);
            body.put("converid", globalUtil.converId);
            // userid carries the ntid, not getUserId.
            body.put("userid", getNtid());
            body.put("username", getUserName());
            // A null params becomes an empty object, so the "params" field is always present.
            body.put("params", params == null ? new JSONObject() : params);
            NIMMessage message = new NIMMessage();
            // In MessageCreater, type 6 is the document payload, and this JSON travels as its
            // contentString.
            message.setType(6);
            message.setMessageid(messageId);
            message.setContentString(body.toString());
            NLogger.t("业务消息").i("发送 %s", body.toString());
            NIMManager.getInstance().publishMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageId;
    }

    /**
     * IM 收到的业务消息
     */
    public void receiveMessage(String content) {
        NLogger.t("业务消息").i("收到 %s", content);
        // Empty content is logged but not dispatched.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        NSDKMsgUtils.getInstance().onRemoteMessage(content);
    }

    /**
     * IM 的发送结果
     */
    public void onSendMsgStatus(String messageId, boolean success) {
        NSDKMsgUtils.getInstance().onSendStatus(messageId, success);
    }

    /**
     * 客服端：邀请访客评价这个会话
     */
    public void sendInviteEvaluationConverstion(String converId) {
        // Catches the JSONException from put here, so callers need no handling. The message id
        // from publish is discarded.
        try {
            JSONObject params = new JSONObject();
            params.put("converid", converId);
            publish("remoteInviteEvaluation", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
