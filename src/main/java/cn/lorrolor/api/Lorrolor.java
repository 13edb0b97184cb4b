/*
 * Lets the host app log in, log out and open the chat window. login and logout hand their work to
 * an NtThreadPools worker. login changes the account held by XNAccountManager, and logout resets
 * that account and clears the chat state held by NSDKMsgUtils. startChat runs on the caller's
 * thread: it initializes SDKCoreManager with a site id derived from the setting id, then starts
 * ChatActivity. Results of login reach the callback through the main-thread handler, so callers
 * may touch views in successed and failed.
 */
package cn.lorrolor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.imcloud.NIMManager;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;
import cn.xiaoneng.newchatwindow.ChatActivity;
import cn.xiaoneng.utils.base.GlobalConfig;

/**
 * 应用使用客服 SDK 的入口：登录（应用用户，或退出后回到访客）、退出、打开聊窗。
 * 回调都在主线程执行。
 */
public class Lorrolor {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one handler and one
     * instance.
     */
    private static Lorrolor instance;
    /**
     * Bound to the main looper, so deliver posts results to the UI thread even though login
     * finishes on a pool thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Lorrolor() {
    }

    public static synchronized Lorrolor getInstance() {
        if (instance == null) {
            instance = new Lorrolor();
        }
        return instance;
    }

    /**
     * 以应用用户登录：uid 不合法时失败（错误码 1）。已有 IM 连接时断开，下次打开聊窗时
     * 以新身份向账号服务器取 ntid 并连接 IM。
     */
    public void login(final String uid, final String uname, final LorrolorCoreCallback callback) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = XNAccountManager.getInstance().initNAcc(uid, uname);
                // The IM connection is dropped only when initNAcc accepted the new uid. A rejected
                // uid leaves the current connection untouched.
                if (ok) {
                    NIMManager.getInstance().disconnectXNIMCC();
                }
                deliver(callback, ok, 1);
            }
        });
    }

    /**
     * 退出：断开 IM，清空聊窗消息，账号回到访客
     */
    public void logout() {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Disconnects first, then empties the message list, conversation id and local
                // message database through clear(), and only then resets the account.
                NIMManager.getInstance().disconnectXNIMCC();
                NSDKMsgUtils.getInstance().clear();
                XNAccountManager.getInstance().destroyInstance();
            }
        });
    }

    /**
     * 启动 SDK（企业 id 取接待组 id 的前两段）并打开聊窗
     */
    public void startChat(Context context, ChatParamsBody body) {
        // A null context or body, or an empty settingId, returns silently without starting
        // anything.
        if (context == null || body == null || TextUtils.isEmpty(body.settingId)) {
            return;
        }
        GlobalConfig config = new GlobalConfig();
        config.siteId = siteIdOf(body.settingId);
        // A new GlobalConfig is built and init is called on every startChat, so the site id always
        // follows the settingId being opened.
        SDKCoreManager.getInstance().init(context, config);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_TEMPLATE_ID, body.settingId);
        // Starting an activity from a non-Activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * "kf_9999_1234" 的企业 id 为 "kf_9999"；不足三段时就是 settingId 本身
     */
    static String siteIdOf(String settingId) {
        // split drops trailing empty strings. "a_b_c_d" gives four parts and returns "a_b", while
        // "kf_9999_" gives two parts and is returned unchanged.
        String[] parts = settingId.split("_");
        return parts.length >= 3 ? parts[0] + "_" + parts[1] : settingId;
    }

    private void deliver(final LorrolorCoreCallback callback, final boolean success, final int errorCode) {
        // With no callback the login result is simply discarded.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.successed();
                } else {
                    callback.failed(errorCode);
                }
            }
        });
    }
}
