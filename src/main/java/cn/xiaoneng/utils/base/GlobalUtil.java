/*
 * Holds process-wide SDK settings and state, reached through `GlobalUtilFactory.getGlobalUtil`. It
 * also supplies network checks and user identity helpers. `getMachineId` loads a device id from
 * SDK config, or creates and stores one on first use, and caches it. `getDefaultUserId` builds on
 * that id. `getUserId` and `getUserName` normalize ids and names passed in by the app.
 */
package cn.xiaoneng.utils.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.manager.SDKCoreManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * SDK 运行时的全局设置与状态（客户端类型、当前接待组和会话、文件目录、服务器地址入口等）。
 */
public class GlobalUtil {

    /** 1 客服端，2 访客端（本应用只作访客） */
    public int clientType = 2;
    /** 服务器地址列表的入口，见 NServersManager.getServersFromURL */
    public String serverHeader;
    /** 服务器时间与本机时间之差（毫秒），消息时间按它校正 */
    public long serverTime_correct;
    /** 当前接待组（settingId）与会话 */
    public String templateId = "";
    public String converId = "";
    /** 当前视频聊天的任务 id */
    public String videoTaskId = "";
    /** 聊窗首屏消息已加载 */
    public boolean initListFinish;
    /** 客服端：可邀请访客评价 */
    public boolean isAvailableInviteEvaluate;
    /** 历史消息表里已有这条历史 */
    public boolean isLoadHistory;
    /** 历史消息来源：0 进入聊窗时只取本地，1 设置通知后再取一次 */
    public int historyDataMode;
    /** IM 连接状态：1 已连接，0 断开 */
    public int netStatus = 1;
    /** 超链接卡片（magicbox）附加参数 */
    public Map<String, String> hyperdata = new HashMap<String, String>();
    /** 图片缩略图、原图、语音、文件的本地目录（以 / 结尾） */
    public String picthumbdir = "";
    public String picdir = "";
    public String audiodir = "";
    public String filedir = "";

    /**
     * Cached copy of the stored machine id. It stays empty until the first `getMachineId` call.
     */
    private String machineId;

    /**
     * 当前是否有可用网络
     */
    public boolean checkNetState() {
        Context context = GlobalUtilFactory.appContext;
        // With no app Context set, the network counts as unavailable.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public int getHistoryDataMode() {
        return historyDataMode;
    }

    /**
     * 本机标识：首次生成后保存在配置里，之后不变
     */
    public synchronized String getMachineId() {
        if (TextUtils.isEmpty(machineId)) {
            machineId = (String) SDKCoreManager.getInstance().getConfig("machineId", "", ConfigDBKeyName.machineId);
            if (TextUtils.isEmpty(machineId)) {
                // A random UUID without dashes gives a 32-character hex id. It is saved at once,
                // so later calls and restarts read the same value.
                machineId = UUID.randomUUID().toString().replace("-", "");
                SDKCoreManager.getInstance().saveConfig("machineId", machineId, ConfigDBKeyName.machineId);
            }
        }
        return machineId;
    }

    /**
     * 访客（未登录）使用的用户 id
     */
    public String getDefaultUserId() {
        // For example, a machine id "ab12…" gives "guestab12…". The result changes only if the
        // stored id is cleared.
        return "guest" + getMachineId();
    }

    /**
     * 校验应用传入的用户 id：去掉首尾空白，只允许字母、数字和 _ - . @，最长 60；不合法时返回 ""
     */
    public String getUserId(String uid) {
        if (uid == null) {
            return "";
        }
        String id = uid.trim();
        if (id.length() == 0 || id.length() > 60 || !id.matches("[A-Za-z0-9_\\-.@]+")) {
            return "";
        }
        return id;
    }

    /**
     * 用户名：去掉首尾空白，最长 32 个字符
     */
    public String getUserName(String uname) {
        if (uname == null) {
            return "";
        }
        String name = uname.trim();
        // A 40-character name is cut to its first 32 characters. A null name gives "".
        return name.length() > 32 ? name.substring(0, 32) : name;
    }
}
