/*
 * Manages a TCP connection to the configured server and sends JSON messages over it, all through
 * static state. init and connectNow schedule connect, which needs a session id and a network, then
 * opens a TcpConnection on a background task. A missing network, a rejected server config or a
 * ConnectException hands control to reconnect, whose single thread retries until connected or
 * until the session id is gone. close tears the link down and clears the connected and auth flags.
 * The heartbeat monitor counts down seconds, sends heartbeats, and on timeout closes and
 * reconnects.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qk.butterfly.MyApplication;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TcpConnectionManager {
    private static final String TAG = "aie";

    /**
     * Application context reused by connect and the reconnect loop. It is set by init or by the
     * first connect that has one.
     */
    private static Context context;
    /**
     * Counts the current reconnect loop's passes made with the network up, and picks the wait
     * length. connectNow and each new reconnect thread reset it to 0.
     */
    private static long reconnectCount;//重试次数
    /**
     * Lets reconnect see whether a retry thread is still running. The thread clears it when it
     * ends.
     */
    private static Thread reconnectThread;
    private static Thread heartbeatThread;

    /**
     * True from the start of an attempt until that attempt succeeds or fails.
     */
    protected static AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Set only after the socket connect returns, and cleared by close.
     */
    public static AtomicBoolean connected = new AtomicBoolean(false);
    public static AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Recently handled message ids, newest first, which acknowledgeMessage uses to spot repeats.
     */
    public static List<Long> recentMessageIds = new ArrayList<>();

    /**
     * Seconds left before the heartbeat monitor treats the link as dead.
     */
    public static int heartbeatCounter;
    /**
     * Replaced at the start of each background connect attempt, and dropped by close while it
     * reports connected.
     */
    public static TcpConnection tcpConnection;

    public static synchronized void init(Context callerContext) {
        Logger.log(TAG, "initConnect");
        // Keeps the application context rather than the caller's.
        context = callerContext.getApplicationContext();
        connectNow(context);
    }

    public static synchronized void connect(Context callerContext) {
        // The context falls back from the stored one, to the caller's application context, to
        // MyApplication.appContext. With none of these, nothing connects.
        Context ctx = context;
        if (ctx == null) {
            if (callerContext != null) {
                context = callerContext.getApplicationContext();
            } else {
                if (MyApplication.appContext == null) {
                    return;
                }
                context = MyApplication.appContext;
            }
        }

        if (!hasSessionId()) return;

        // Because the method is synchronized, this check and the set below happen together, so
        // only one attempt starts.
        if (connected.get() || connecting.get()) {
            return;
        }

        connecting.set(true);
        // connecting is cleared before reconnect, so the retry loop's later connect call is not
        // turned away.
        if (!ClipboardHelper.isNetworkAvailable(context, false)) {
            connecting.set(false);
            reconnect();
            return;
        }

        // An old connection that still reports connected is closed first, which also clears the
        // auth flags.
        if (tcpConnection != null && tcpConnection.isConnected2()) {
            Logger.log(TAG, "close by tcp is connected");
            close(3);
        }

        final ServerConfig serverConfig = new ServerConfig(AppSettings.getSocketIp(), AppSettings.getSocketPort());
        if (serverConfig.isValid()) {
            // The socket connect runs off the caller's thread. connected is set only if it
            // returns, and a ConnectException falls back to reconnect.
            TaskRunner.executeTimed(new Runnable() {
                public void run() {
                    try {
                        Logger.log(TAG, "connect start " + serverConfig.toString());
                        tcpConnection = new TcpConnection(context, serverConfig);
                        tcpConnection.connect();
                        connected.set(true);
                        connecting.set(false);
                    } catch (ConnectException e) {
                        e.printStackTrace();
                        connecting.set(false);
                        reconnect();
                    }
                }
            });
        } else {
            connecting.set(false);
            reconnect();
        }
    }

    public static boolean hasSessionId() {
        // TextUtils.isEmpty treats null and "" alike, so either one stops every connect path.
        return !TextUtils.isEmpty(ApiClient.getSessionId());
    }

    public static void connectNow(final Context callerContext) {
        if (!hasSessionId()) return;
        Logger.log(TAG, "connectNow");
        // Resetting the count restores the 10 s waits. It also ends any wait the running loop is
        // in, because that wait needs a count above 0.
        reconnectCount = 0;
        TaskRunner.executeTimed(new Runnable() {
            public void run() {
                connect(callerContext);
            }
        });
    }

    public static void reconnect() {
        Logger.log(TAG, "reconnect");
        // compareAndSet lets only one caller through. If an earlier thread is still alive, the
        // flag is cleared again and nothing new starts.
        if (reconnecting.compareAndSet(false, true)) {
            if (reconnectThread != null && reconnectThread.isAlive()) {
                reconnecting.set(false);
                return;
            }
            reconnectThread = new Thread() {
                long waited = 0;
                long waitLimit = 0;

                public void run() {
                    Logger.log(TAG, "reconnect run start");
                    // Loops until connected or until the session id disappears. While offline it
                    // only sleeps 10 s and checks again.
                    while (!connected.get() && hasSessionId()) {
                        if (ClipboardHelper.isNetworkAvailable(context, false)) {
                            // 网络已连接
                            Logger.log(TAG, "reconnect network connected");
                            reconnectCount++;
                            // Example: passes 1 to 59 wait up to 10 s, and pass 60 and later wait
                            // up to 20 s.
                            if (reconnectCount < 60) {
                                waitLimit = 10000;
                            } else {
                                waitLimit = 20000;
                            }
                            waited = 0;
                            // Waits in 1 s steps, so it can stop early once the link is up.
                            while (!connected.get() && waited < waitLimit && reconnectCount > 0) {
                                try {
                                    Thread.sleep(1000);//1秒
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waited += 1000;
                                Logger.log(TAG, "reconnect sleep " + waited);
                            }
                            Logger.log(TAG, "reconnect count:" + reconnectCount);
                            // A connect failure calls reconnect, which does nothing while this
                            // thread is alive, so this loop keeps control.
                            connect(context);
                        } else {
                            // 网络已断开
                            Logger.log(TAG, "reconnect network disconnect");
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Logger.log(TAG, "reconnect check network");
                        }
                    }
                    // Clearing the flag and the reference lets a later reconnect start a new
                    // thread.
                    reconnecting.set(false);
                    reconnectThread = null;
                    Logger.log(TAG, "reconnect run over");
                }
            };
            reconnectCount = 0;
            reconnectThread.start();
        }
    }

    /**
     * Type 1 drops the reference without calling close2. Other types close it first. The flags
     * below are reset in every case.
     */
    public static synchronized void close(int type) {
        if (AppUpdater.isInternalBuild) {
            ToastUtils2.show2("Tcp close " + type);
        }
        if (tcpConnection != null && tcpConnection.isConnected2()) {
            if (type != 1) {
                try {
                    tcpConnection.close2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tcpConnection = null;
        }
        // Zeroing the counter ends the heartbeat monitor without its timeout reconnect.
        heartbeatCounter = 0;
        TcpResponseHandler.authInProgress.set(false);
        TcpResponseHandler.authenticated.set(false);
        connected.set(false);
        Logger.log(TAG, "close type:" + type);
    }

    public static void sendHeartbeat() {
        // Sent as code 1001. Any exception, including the NullPointerException when no connection
        // exists, is printed and ignored.
        String msg = "{\"msg_code\":1001}";
        Logger.log(TAG, "heart:" + msg);
        try {
            tcpConnection.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendAuth() {
        // Code 1101 carries the session id, device id and version name.
        String msg = String.format("{\"msg_code\":1101,\"data\":{\"sid\":\"%s\",\"did\":\"%s\",\"cv\":\"%s\"}}", ApiClient.getSessionId(), DeviceInfo.getDid(), DeviceInfo.versionName);
        Logger.log(TAG, "auth");
        try {
            tcpConnection.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a positive id already in the recent list. New ids, and ids of 0 or
     * less, return false.
     */
    public static boolean acknowledgeMessage(long id, boolean reply) {
        if (id > 0) {
            // The 4901 reply goes out before the repeat check, so a repeated message is still
            // acknowledged.
            if (reply) {
                String msg = String.format("{\"msg_code\":4901,\"msg_id\":%d}", id);
                Logger.log(TAG, "reply:" + msg);
                try {
                    tcpConnection.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (recentMessageIds == null) {
                recentMessageIds = new ArrayList<>();
            }
            if (recentMessageIds.contains(id)) {
                // 该消息最近已处理，不做处理
                return true;
            }
            // 缓存最新的100个msg_id
            if (recentMessageIds.size() > 100) {
                // Example: once 101 ids are held, the one at index 100 is dropped before each
                // insert, so the list holds 101 at most.
                recentMessageIds.remove(100);
            }
            recentMessageIds.add(0, Long.valueOf(id));
        }
        return false;
    }

    public static synchronized void startHeartbeatMonitor() {
        // A call made while a monitor thread is alive is ignored.
        if (heartbeatThread != null && heartbeatThread.isAlive()) return;
        heartbeatThread = new Thread() {
            public void run() {
                // Counts down once per second while above 1. Example: starting at 35, heartbeats
                // go out after 5, 10 and 15 s, and the timeout fires after 34 s.
                while (heartbeatCounter > 1) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    heartbeatCounter -= 1;
                    int counter = heartbeatCounter;
                    if (counter == 20 || counter == 25 || counter == 30) {
                        // Send a heartbeat when 30, 25 and 20 ticks are left
                        sendHeartbeat();
                    }
                }

                // Only a countdown that stopped at exactly 1 is a timeout. A counter zeroed by
                // close leaves quietly.
                if (heartbeatCounter == 1) {
                    // 心跳超时，连接已断开
                    Logger.log(TAG, "close by heart overtime");
                    close(3);
                    Context ctx = (context != null) ? context : MyApplication.appContext;
                    connectNow(ctx);
                }
            }
        };
        // As a daemon, this thread does not keep the process alive.
        heartbeatThread.setDaemon(true);
        heartbeatThread.start();
    }

    public static void sendChatMessage(long commentId, long uid, int type, String content) {
        // Dropped silently unless authenticated. Sent as code 1301 with the comment id, both uids,
        // the type and the content.
        if (!TcpResponseHandler.authenticated.get()) return;

        try {
            JSONObject data = new JSONObject();
            data.put("cm_id", commentId);
            data.put("src_uid", UserSession.getUid());
            data.put("des_uid", uid);
            data.put("type", type);
            data.put("content", content);

            String message = MessageBuilder.buildMessage(1301, data);
            // With no connection, the message is built but not sent.
            if (tcpConnection != null)
                tcpConnection.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCommentNotice(long commentId, long uid, String content) {
        // Like sendChatMessage, but with code 1701 and no type field.
        if (!TcpResponseHandler.authenticated.get()) return;

        try {
            JSONObject data = new JSONObject();
            data.put("cm_id", commentId);
            data.put("src_uid", UserSession.getUid());
            data.put("des_uid", uid);
            data.put("content", content);

            String message = MessageBuilder.buildMessage(1701, data);
            if (tcpConnection != null)
                tcpConnection.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
