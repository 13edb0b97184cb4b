/*
 * Drives a connection's login state and routes inbound JSON messages: on connect it starts an
 * authentication retry loop, on close or error it restarts the connection, and each message is
 * unpacked and dispatched by msg_code. The static flags authInProgress and authenticated track
 * authentication across handler instances, and LOCK keeps the auth reply and the auth timeout from
 * acting on the same round. Expired sessions retry auto-login, and failures send the user to
 * relogin through AppRouter.
 */
package unnamed;

import android.text.TextUtils;

import cn.lorrolor.api.Lorrolor;

import com.qk.butterfly.MyApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpResponseHandler extends SimpleChannelHandler {

    /**
     * Both the 2101 reply branch and the retry loop's timeout clear authInProgress with
     * compareAndSet under this lock, so only one of them acts on a round.
     */
    private static final Object LOCK = new Object();
    /**
     * True from the moment authenticate starts a loop until a reply, a timeout or an expired
     * session clears it.
     */
    public static AtomicBoolean authInProgress = new AtomicBoolean(false);
    public static AtomicBoolean authenticated = new AtomicBoolean(false);
    private static final String TAG = "aif";

    /**
     * Acts only while TcpConnectionManager still reports a live connection; it then calls close(1)
     * and connects again.
     */
    private synchronized void closeSession() {
        if (TcpConnectionManager.tcpConnection != null && TcpConnectionManager.tcpConnection.isConnected2()) {
            TcpConnectionManager.close(1);
            TcpConnectionManager.connectNow(MyApplication.appContext);
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        Logger.d(TAG, "channelClosed e:" + e.toString());
        // Skipped while TcpConnectionManager.reconnecting is set, so closes seen during a
        // reconnect don't start another.
        if (!TcpConnectionManager.reconnecting.get()) {
            Logger.d(TAG, "close by channel closed");
            closeSession();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        String message = (String) e.getMessage();
        Logger.d(TAG, "messageReceived:" + message);
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject root = new JSONObject(message);
                // A missing msg_code throws JSONException and the whole message is dropped.
                final int msgCode = root.getInt("msg_code");
                final int rc = root.optInt("rc");
                // Each non-empty data_list entry is dispatched separately with its position stored
                // under "index", and top-level data is then ignored; an empty list falls through
                // to data.
                if (root.has("data_list")) {
                    JSONArray dataArray = root.getJSONArray("data_list");
                    int len = dataArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            final JSONObject data = dataArray.getJSONObject(i);
                            data.put("index", i);
                            dispatchMessage(msgCode, rc, data);
                        }
                        return;
                    }
                }
                // Absent data gives null, which handleMessage treats as msg_id 0.
                final JSONObject data = root.optJSONObject("data");
                dispatchMessage(msgCode, rc, data);
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }

    private void dispatchMessage(final int msgCode, final int rc, final JSONObject data) {
        // codes in the 2xxx range are handled off the network thread
        if (msgCode / 1000 == 2) {
            // For example 2101 / 1000 is 2 and goes to TaskExecutor, while 3401 / 1000 is 3 and
            // runs inline.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleMessage(msgCode, rc, data);
                }
            });
        } else {
            handleMessage(msgCode, rc, data);
        }
    }

    private void handleMessage(final int msgCode, int rc, JSONObject data) {
        long id = data == null ? 0 : data.optLong("msg_id");
        try {
            // When acknowledgeMessage returns true for this msg_id, nothing else is done with the
            // message.
            if (TcpConnectionManager.acknowledgeMessage(id, true)) return;
            // Checked before msg_code, so rc -1 takes over for any message type.
            if (rc == -1) {
                Logger.d(TAG, "session 过期");
                // Clearing authInProgress also stops a running retry loop at its next check.
                authInProgress.set(false);
                authenticated.set(false);
                TcpConnectionManager.heartbeatCounter = 0;
                boolean login = false;
                // Up to three auto-login attempts, stopping at the first success, which starts a
                // new authentication round.
                for (int i = 0; i < 3; i++) {
                    boolean success = LoginApi.getInstance().autoLogin();
                    if (success) {
                        login = true;
                        break;
                    }
                }
                if (login) {
                    authenticate();
                } else {
                    // Relogin is forced only if no other path started or finished authentication
                    // while the logins ran.
                    if (!authInProgress.get() && !authenticated.get()) {
                        Lorrolor.getInstance().logout();
                        AppRouter.handleRelogin(6, "登录过期，请重新登录", "");
                    }
                }
                return;
            }
            switch (msgCode) {
                case 2001:
                    TcpConnectionManager.heartbeatCounter = 60;
                    break;
                case 2101:
                    synchronized (LOCK) {
                        // A 2101 reply counts only while a round is open, so a late or duplicate
                        // reply after a timeout or success does nothing.
                        if (authInProgress.compareAndSet(true, false)) {
                            if (rc == 1) {
                                authenticated.set(true);
                                Logger.d(TAG, "auth success");
                                if (AppUpdater.isInternalBuild) {
                                    ToastUtils2.show2("Tcp auth success");
                                }
                                TcpConnectionManager.heartbeatCounter = 60;
                                TcpConnectionManager.startHeartbeatMonitor();
                                if (MessageManager.getInstance().roomListener != null) {
                                    try {
                                        MessageManager.getInstance().roomListener.onRefresh();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Logger.d(TAG, "auth failed rc:" + rc);
                                Lorrolor.getInstance().logout();
                                TcpConnectionManager.heartbeatCounter = 0;
                                // rc -4, -3 and -2 get their own relogin codes; any other failure
                                // rc gets code 0 with a network-error message.
                                switch (rc) {
                                    case -4:
                                        AppRouter.handleRelogin(2, "", "");
                                        break;
                                    case -3:
                                        AppRouter.handleRelogin(4, "其他设备登录", "");
                                        break;
                                    case -2:
                                        AppRouter.handleRelogin(5, "您已被官方封号", "");
                                        break;
                                    default:
                                        AppRouter.handleRelogin(0, "网络异常，请重新登录", "");
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 3401:
                    Lorrolor.getInstance().logout();
                    // Types 1 and 2 map to the same relogin calls as rc -3 and -2 on a failed 2101
                    // reply.
                    switch (data.getInt("type")) {
                        case 1:
                            AppRouter.handleRelogin(4, "其他设备登录", "");
                            break;
                        case 2:
                            AppRouter.handleRelogin(5, "您已被官方封号", "");
                            break;
                        default:
                            AppRouter.handleRelogin(0, "网络异常，请重新登录", "");
                            break;
                    }
                    break;
                default:
                    // Every code not handled above, including the 3xxx codes below, sets
                    // heartbeatCounter to 60 before routing.
                    TcpConnectionManager.heartbeatCounter = 60;
                    switch (msgCode) {
                        case 2301:
                            MessageManager.getInstance().handleSendResult(rc, data);
                            break;
                        case 2701:
                            MessageManager.getInstance().handleLiveChatResult(rc, data);
                            break;
                        case 3701:
                            MessageManager.getInstance().handleOfflineMsgs(data);
                            break;
                        case 3902:
                            MessageManager.getInstance().dispatchLiveMessage(data);
                            break;
                        default:
                            MessageManager.getInstance().dispatchMessage(msgCode, data, true);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any pipeline exception restarts the connection through closeSession.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Logger.d(TAG, "exceptionCaught " + e.getCause());
        closeSession();
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        Logger.d(TAG, "channelConnected");
        // Each new connection starts authentication; authenticate ignores the call if a round is
        // already open.
        authenticate();
    }

    private synchronized void authenticate() {
        // Only the caller that flips authInProgress from false to true starts a retry loop.
        if (authInProgress.compareAndSet(false, true)) {
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    int authCount = 0;
                    // Sends the auth request up to three times, 10 seconds apart, stopping once
                    // another path clears authInProgress; with no accepted reply the timeout
                    // branch runs about 30 seconds after the first send.
                    while (authInProgress.get()) {
                        if (authCount < 3) {
                            authCount++;
                            Logger.d(TAG, "auth count:" + authCount);
                            TcpConnectionManager.sendAuth();
                            try {
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // retries used up: drop the connection and reconnect
                        synchronized (LOCK) {
                            // If a reply cleared the flag meanwhile, continue returns to the while
                            // check, which sees false and ends the loop without reconnecting.
                            if (!authInProgress.compareAndSet(true, false)) {
                                continue;
                            }
                            Logger.d(TAG, "close by auth failed");
                            TcpConnectionManager.close(3);
                            TcpConnectionManager.connectNow(MyApplication.appContext);
                        }
                        break;
                    }
                }
            });
        }
    }
}
