/*
 * Runs an IM client's connection lifecycle. It picks a long MQTT connection or a short HTTP
 * connection from config.getConnectionType(), retries each one, falls back from long to short, and
 * reports login status to two callbacks. Outgoing messages go through sendMsg and wait in
 * sendingMsgMap until a type 5 acknowledgement arrives in receive; a timer task resends them over
 * HTTP or reports failure. Incoming messages move localMaxVersion forward and trigger
 * version-based pulls when a gap appears. initManager must run before connectNIM or any send,
 * because it builds the connections, sender and receiver that every other method uses.
 */
package cn.lorrolor.network.netcore;

import android.text.TextUtils;

import cn.lorrolor.network.connect.http.IMHttpConnection;
import cn.lorrolor.network.connect.mqtt.NIMMqttConnection;
import cn.lorrolor.network.imInf.NClientCallback;
import cn.lorrolor.network.imInf.NIMCallback;
import cn.lorrolor.network.imInf.config.NIMClientConfig;
import cn.lorrolor.network.imInf.utils.GlobalTimer;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.network.message.MessageCreater;
import cn.lorrolor.network.message.NIMMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NIMLogicManager {

    /**
     * Shared instance, created on first call to getInstance and kept for the life of the process.
     */
    private static NIMLogicManager manager;
    private NIMClientConfig config;
    /**
     * 客户callback
     */
    NClientCallback clientCallback;
    /**
     * sdk 回调
     */
    private NIMCallback nimCallback;
    /**
     * 消息创建类
     */
    public MessageCreater creater;
    /**
     * 短连接类
     */
    private IMHttpConnection httpConnection;
    /**
     * 长连接类
     */
    private NIMMqttConnection mqttConnection;

    /**
     * Started on each successful connect result and stopped whenever the long connection or
     * everything is torn down.
     */
    private NSender nSender;
    private NReceiver nReceiver;
    /**
     * 当前连接状态
     */
    private int currentStatus;
    /**
     * 登陆成功广播
     */
    public static final int STATUS_LOGIN_SUCCESS = 10;
    /**
     * 登陆失败广播
     */
    public static final int STATUS_LOGIN_FAILED = 11;
    /**
     * 连接断开广播
     */
    public static final int STATUS_DISCONNECTED = 20;
    /**
     * kalive 超时时间
     */
    public long kalive_timeout = 90000;

    /**
     * Milliseconds to pause on lock between one failed attempt and the retry, for both the long
     * and the short connection.
     */
    private int ConnectionInterval = 3000;

    /**
     * Empty array used only as a monitor. Connection attempts run while holding it, and
     * lock.wait(ms) gives it up during the timed pauses between retries.
     */
    private byte[] lock = new byte[0];

    /**
     * kalive 发送runnable
     */
    private ConnectKaliveRun kaliveRun;

    /**
     * 发送消息没有结果时轮询Runnable
     */
    private CheckSendMsgStatusRunnable checkSendMsgStatusRunnable;

    /**
     * Set by onConnectResult for connect type 0 and cleared on any failure or teardown; sendMsg
     * and sendKalive use it to choose between MQTT and HTTP.
     */
    public boolean mqttConnectionSuccess;
    public boolean httpConnectSuccess;
    /**
     * Blocks connectNIM from starting a second attempt; onConnectResult clears it on both success
     * and failure.
     */
    private boolean isConnecting;
    /**
     * Built in initManager as "android" + the 32 hex digits of a random UUID with dashes removed +
     * the configured version.
     */
    public String sessionId;
    private boolean mqttStatus;
    /**
     * Both retry counters reset to 0 on success; once one reaches 2, that transport gives up.
     */
    private int shortConnectionCount = 0;
    private int longConnectCount;
    private long longConnectionWaitTime;
    /**
     * Set by disconnectAll. Each timer runnable checks it and unregisters itself on its next run.
     */
    private boolean isDisconnect;



    /**
     * 拉取消息轮询线程
     */
    private static PullMsgRunnable pullMsgRun;

    /**
     * 消息缓存池
     */
    private Map<String, NIMMessage> sendingMsgMap = new ConcurrentHashMap<>();


    /**
     * 上次消息时间
     */
    public static volatile long lastMsgTime;

    /**
     * 本地最大版本号
     */
    public static long localMaxVersion;
    /**
     * 版本检查时间间隔
     */
    public static volatile long nextCheckInterval;




    private NIMLogicManager() {

    }

    /**
     * Creates the instance lazily on first use; every later call returns the same object.
     */
    public static NIMLogicManager getInstance() {
        if (manager == null) {
            manager = new NIMLogicManager();
        }
        return manager;
    }

    /**
     * 初始化消息管家
     *
     * @param config
     * @param nimCallback
     */
    public void initManager(NIMClientConfig config, NIMCallback nimCallback, NClientCallback clientCallback) {
        this.config = config;
        this.nimCallback = nimCallback;
        this.clientCallback = clientCallback;

        // A new session id is made on every initManager call, so re-initialising also changes the
        // session.
        sessionId = "android" + UUID.randomUUID().toString().replace("-", "") + config.getVersion();
        currentStatus = 0;
        NLogger.t("IMCC-连接").i("构造 NIMLogicManager, session = %s", sessionId);

        // Old helpers are dropped before new ones are built, so a second initManager call replaces
        // all connection objects and resets the flags and counters.
        creater = null;
        httpConnection = null;
        mqttConnection = null;
        nSender = null;
        nReceiver = null;
        kaliveRun = null;

        creater = new MessageCreater();
        creater.initCreater(this, config);

        httpConnection = new IMHttpConnection(config, this);
        mqttConnection = new NIMMqttConnection(config, this);
        nSender = new NSender("sender", this);
        nReceiver = new NReceiver("receiver", this);
        httpConnectSuccess = false;
        mqttConnectionSuccess = false;
        isConnecting = false;
        // The keepalive task is only created here; it is not registered with GlobalTimer until a
        // connect succeeds.
        kaliveRun = new ConnectKaliveRun();
        longConnectCount = 0;
        shortConnectionCount = 0;
        NLogger.t("IMCC-连接").i("初始化NIMLogicManager  完毕");

    }

    /**
     * 长连接
     */
    private void longConnection() {
        // The whole attempt holds lock, so the long and short paths cannot run their retry logic
        // at the same time.
        synchronized (lock) {
            longConnectionWaitTime = 1000 * 10;
            if (mqttConnection != null) {
                //连接
                try {
                    NLogger.t("IMCC-连接-长").i("长连接开始...");
                    // start() must come before the handshake. Its callback decides between a retry
                    // and a fallback.
                    mqttConnection.start();
                    mqttConnection.longHandshakeConnection(new NConnectionCallback() {
                        @Override
                        public void onSuccessed() {
                            NLogger.t("IMCC-连接-长").i("长连接连接成功...");
                            longConnectCount = 0;
                            onConnectResult(true, 0);
                        }

                        @Override
                        public void onFailed() {
                            NLogger.t("IMCC-连接-长").e("长连接连接失败...");
                            // Example: first failure gives count 1, so after a 3000 ms pause the
                            // long connection is retried; second failure gives count 2, so the
                            // short connection is tried instead.
                            longConnectCount++;
                            mqttConnectionSuccess = false;
                            disConnectLongConnection();
                            try {
                                lock.wait(ConnectionInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (longConnectCount < 2) {
                                NLogger.t("IMCC-连接-长").i("长连接连接 重试 ...");
                                longConnection();
                            } else {
                                NLogger.t("IMCC-连接-长").e("长连接连接 重试失败  开始短连接 ...");
                                shortConnection();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from start or the handshake goes straight to the short
                    // connection, without a retry.
                    shortConnection();
                }
            }
            try {
                // Waits up to 10 s. currentStatus still 0 means onConnectResult never ran, since
                // it always sets 10 or 11; in that case the long connection is torn down and the
                // short one starts 2 s later.
                lock.wait(longConnectionWaitTime);
                if (!mqttConnectionSuccess && currentStatus == 0 && !httpConnectSuccess) {
                    NLogger.t("IMCC-连接-长").i("长连接 10s 无响应... 2s后开启短连接");
                    disConnectLongConnection();
                    lock.wait(2000);
                    shortConnection();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 短连接
     */
    private void shortConnection() {
        synchronized (lock) {
            // Skipped when the long connection is already up, so a late fallback cannot replace a
            // working MQTT session.
            if (httpConnection != null && !mqttConnectionSuccess) {
                NLogger.t("IMCC-连接-短").i("短连接开始...");
                // A return value of 2 from shortConnectIM is treated as success; any other value
                // counts as a failure.
                if (httpConnection.shortConnectIM() == 2) {
                    shortConnectionCount = 0;
                    onConnectResult(true, 1);
                    // When long is the preferred type, logging in over HTTP also schedules an
                    // attempt to recover the long connection.
                    if (config.getConnectionType() == 0) {
                        tryConnectLongConnection(6);
                    }
                    NLogger.t("IMCC-连接-短").i("短连接 连接成功...");
                } else {
                    shortConnectionCount++;
                    try {
                        lock.wait(ConnectionInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Allows one retry. After the second failure the counter is reset so a later
                    // connectNIM starts fresh, and failure is reported with type -1.
                    if (shortConnectionCount < 2) {
                        NLogger.t("IMCC-连接-短").i("短连接 连接失败... 开始重试 count = %s ", shortConnectionCount);
                        shortConnection();
                    } else {
                        shortConnectionCount = 0;
                        onConnectResult(false, -1);
                    }
                }
            }
        }
    }

    private TryLongConnectionRun tryLongConnectionRun;

    private void tryConnectLongConnection(int connectType) {
        // Only one recovery task can exist at a time. The field is cleared when the task finishes,
        // which allows a new one to be scheduled.
        if (tryLongConnectionRun != null)
            return;
        tryLongConnectionRun = new TryLongConnectionRun();
        // The first recovery attempt is registered with GlobalTimer using a 10 000 ms value.
        GlobalTimer.getInstance().addRunable(tryLongConnectionRun, 1000 * 10);
    }

    /**
     * 连接结果
     *
     * @param success     是否成功
     * @param connectType 成功类型
     */
    private void onConnectResult(boolean success, int connectType) {
        // The client callback only gets a boolean; nimCallback below gets the status code.
        if (null != clientCallback) {
            clientCallback.onLoginStatus(success);
        }
        NLogger.t("IMCC-连接").i("IM连接结果：%s; 连接类型：%s", success, connectType);
        if (success) {
            // Type 0 is the long connection and type 1 is the short one; failure paths pass -1.
            if (connectType == 0) {
                mqttConnectionSuccess = true;
            } else if (1 == connectType) {
                httpConnectSuccess = true;
            }
            nSender.start();
            nReceiver.start();
            // stopKalive sets kaliveRun to null, so it is rebuilt here before being scheduled
            // again.
            if (kaliveRun == null) {
                kaliveRun = new ConnectKaliveRun();
            }

            if (kaliveRun != null) {
                // Registered using kalive_timeout minus 10000, which is 80000 ms with the default
                // 90000 timeout.
                GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout - 10000);
            }
            currentStatus = STATUS_LOGIN_SUCCESS;
            nimCallback.onLoginStatus(STATUS_LOGIN_SUCCESS);
        } else {
            mqttConnectionSuccess = false;
            httpConnectSuccess = false;
            currentStatus = STATUS_LOGIN_FAILED;
            nimCallback.onLoginStatus(STATUS_LOGIN_FAILED);
        }
        // Cleared on both outcomes so connectNIM can be called again.
        isConnecting = false;
    }

    public void connectNIM() {
        if (isConnecting)
            return;

        // Clearing isDisconnect allows newly scheduled timer tasks to run instead of removing
        // themselves.
        isDisconnect = false;
        isConnecting = true;
        // Reset to 0 so longConnection's 10 s check can tell that no result has arrived yet.
        currentStatus = 0;
        NLogger.t("IMCC-连接").i("连接开始 连接优先级: %d", config.getConnectionType());
        if (config.getConnectionType() == 0) {
            longConnection();
        } else {
            shortConnection();
        }
    }

    /**
     * 客户调用,断开所有连接
     */
    public void disconnectAll() {
        // Setting isDisconnect first makes any timer task that is already scheduled remove itself
        // when it next runs.
        isDisconnect = true;
        currentStatus = STATUS_DISCONNECTED;
        mqttConnectionSuccess = false;
        httpConnectSuccess = false;
        stopPullMsgTask();
        stopKalive();

        if (checkSendMsgStatusRunnable != null) {
            GlobalTimer.getInstance().removeRunable(checkSendMsgStatusRunnable);
            checkSendMsgStatusRunnable = null;
        }

        if (tryLongConnectionRun != null) {
            GlobalTimer.getInstance().removeRunable(tryLongConnectionRun);
            tryLongConnectionRun = null;
        }

        // Only the MQTT side is actively disconnected; the HTTP object stays as it is.
        nSender.stop();
        nReceiver.stop();
        mqttConnection.initiativeDisconnect();
        NLogger.t("IMCC-连接-断开").e("用户断开连接成功... ");
    }

    /**
     * 断开长链接
     */
    private void disConnectLongConnection() {
        // Tears down only the long side and leaves httpConnectSuccess untouched, so a working
        // short connection is still reported as usable.
        mqttConnectionSuccess = false;
        stopPullMsgTask();
        stopKalive();
        nSender.stop();
        nReceiver.stop();
        mqttConnection.initiativeDisconnect();
        // Marks the MQTT object with state 3 before stopping it.
        mqttConnection.currentConnectState = 3;
        mqttConnection.stop();
        NLogger.t("IMCC-连接-断开").e("用户断开长连接成功... ");
    }

    /**
     * 停止 kalive
     */
    public void stopKalive() {
        // kaliveRun is recreated on the next successful connect result, so after this no heartbeat
        // is scheduled until a connection succeeds again.
        if (kaliveRun != null) {
            GlobalTimer.getInstance().removeRunable(kaliveRun);
            kaliveRun = null;
            NLogger.t("IMCC-连接-kalive").e("用户停止kalive... ");
        }
    }

    /**
     * 发送心跳包
     */
    private void sendKalive() {
        // Prefers MQTT when both are up. Sends nothing if neither connection is marked successful.
        if (mqttConnectionSuccess) {
            NLogger.t("IMCC-连接-kalive").i("长连接 发送kalive ... ");
            mqttConnection.sendKalive();
        } else if (httpConnectSuccess) {
            httpConnection.sendKeepLive();
            NLogger.t("IMCC-连接-kalive").i("短连接 发送kalive ... ");
        }
    }


    /**
     * 发送消息,添加到缓存池
     *
     * @param message 发送的消息
     */
    public void sendMessage(NIMMessage message) {
        // Only hands the message to the sender; transmission happens in sendMsg.
        NLogger.t("IMCC-连接-消息").i("发送消息, 加入缓存池, 消息内容: %s ", message.toString());
        nSender.sendMessage(message);
    }

    /**
     * 真实发消息的操作
     *
     * @param message 消息
     */

    protected void sendMsg(NIMMessage message) {

        if (message == null) {
            return;
        }

        // Stores the send time in the expire field; the check task measures a message's age from
        // this value.
        message.setExpire(System.currentTimeMillis());
        // With long preferred, HTTP is used only while MQTT is down; with short preferred, HTTP is
        // always used.
        if (config.getConnectionType() == 0) {
            if (mqttConnectionSuccess) {
                NLogger.t("IMCC-连接-消息").i("......长连接发送消息......");
                mqttConnection.publish(message);
            } else {
                NLogger.t("IMCC-连接-消息").i("......短连接发送消息......");
                httpConnection.sendMessage(message.getType(), message);
            }
        } else {
            httpConnection.sendMessage(message.getType(), message);
        }
        // The message is tracked by id until sendMessageResult removes it or the check task gives
        // up after 30 s.
        sendingMsgMap.put(message.getMessageid(), message);
        checkSendMsgStatusTask();
        // Status 10 means logged in. If that login is over HTTP while long is preferred, a long
        // connection recovery is requested.
        if (config.getConnectionType() == 0 && !mqttConnectionSuccess && currentStatus == 10) {
            NLogger.t("IMCC-连接-消息").i("发送消息, 此时长连接不可用, 重试恢复长连接");
            tryConnectLongConnection(1);
        }
    }

    /**
     * 消息发送成功,或失败的接口
     *
     * @param messageId 发送消息的ID
     */
    public void sendMessageResult(String messageId) {
        // Empty or null ids are ignored.
        if (TextUtils.isEmpty(messageId))
            return;
        // remove returns null for a duplicate ack or for an id the check task already failed, so
        // success is reported at most once per tracked message.
        if (sendingMsgMap.remove(messageId) != null) {
            NLogger.t("IMCC-连接-消息").i("发送消息结果: true ,  messageID: %s", messageId);
            nimCallback.onMessageSendStatus(messageId, true);
        }
    }

    /**
     * 检查消息发送情况, 三十秒无结果 回调发送失败
     */
    private void checkSendMsgStatusTask() {
        if (checkSendMsgStatusRunnable == null) {
            checkSendMsgStatusRunnable = new CheckSendMsgStatusRunnable();
        }
        // Registered with GlobalTimer using a 3000 ms value, each time a message is sent.
        GlobalTimer.getInstance().addRunable(checkSendMsgStatusRunnable, 1000 * 3);
    }

    /**
     * Counts resends made in the 10–20 s window.
     */
    private int longTimeSendCount = 0;


    public void receiveMessage(NIMMessage message) {
        // Only queues the message on the receiver; processing happens in receive.
        NLogger.t("IMCC-连接-消息-接收").i("接收消息, 加入缓存池, 消息内容: %s ", message.toString());
        nReceiver.receiveMessage(message);
    }

    /**
     * 接收消息
     *
     * @param message
     */
    public void receive(NIMMessage message) {
        // Recorded for PullMsgRunnable, which polls only after a quiet period measured from this
        // time.
        lastMsgTime = System.currentTimeMillis();
        //接收消息操作
        NLogger.t("IMCC-连接-消息-接收").i("消息内容: %s", message.toString());
        // Type 5 is an acknowledgement whose target id is the id of a sent message; type 6 is
        // delivered to the SDK callback. The version check below runs for every type.
        if (message.getType() == 5) {
            sendMessageResult(message.getTargetid());
        } else if (message.getType() == 6) {
            nimCallback.onMessageArrived(message);
        }
        checkMessageVession(message);
    }

    /**
     * 消息的版本检查
     *
     * @param message
     */
    private void checkMessageVession(NIMMessage message) {
        // Example: local 5 and incoming 6 sets local to 6. Incoming 8 pulls from 5, which requests
        // version 6, and leaves local at 5. Incoming 5 or lower changes nothing. 0 means no
        // version has been seen yet, so the first message is adopted as is.
        if (localMaxVersion == 0) {
            localMaxVersion = message.getVersionid();
        } else if (localMaxVersion + 1 < message.getVersionid()) {
            NLogger.t("IMCC-连接-拉取消息").i("接收消息 开始按版本拉取消息,版本号: %s", localMaxVersion);
            pullMessage(localMaxVersion);
        } else if (localMaxVersion + 1 == message.getVersionid()) {
            localMaxVersion = message.getVersionid();
        }
        NLogger.t("IMCC-连接-拉取消息").i("接收消息 当前版本号 : %s", localMaxVersion);
    }

    /**
     * 拉取消息接口
     *
     * @param versionId
     */

    public synchronized void pullMessage(long versionId) {
        NLogger.t("IMCC-连接-拉取消息").i("执行拉取消息操作, 传入版本号 : %s", versionId);
        // The request starts from the version after the given one.
        httpConnection.pullMessage(versionId + 1);
    }


    public void onLongConnectionSendMsgFailed(NIMMessage message) {
        NLogger.t("IMCC-连接-消息").e("长连接发送消息失败, 尝试短连接发送  消息内容: %s", message.toString());
        // The message stays in sendingMsgMap, so it can still be acknowledged or failed by the
        // check task.
        httpConnection.sendMessage(message.getType(), message);
    }

    /**
     * 启动拉取消息线程
     */
    public void startPullMessageTask(long nextCheckInterval) {
        // Does nothing when a poll task already exists or when the interval is 0, because
        // PullMsgRunnable never pulls with a zero interval.
        if (pullMsgRun != null)
            return;
        if (nextCheckInterval == 0)
            return;
        NLogger.t("IMCC-连接-拉取消息").i("启动拉取消息线程");
        // The interval is stored in a static field shared with PullMsgRunnable.
        NIMLogicManager.nextCheckInterval = nextCheckInterval;
        pullMsgRun = new PullMsgRunnable();
        GlobalTimer.getInstance().addRunable(pullMsgRun, 1000 * 2);
    }

    /**
     * 停止拉取消息线程
     */
    public void stopPullMsgTask() {
        if (pullMsgRun != null) {
            GlobalTimer.getInstance().removeRunable(pullMsgRun);
            pullMsgRun = null;
            NLogger.t("IMCC-连接-拉取消息").e("停止轮询拉取消息...");
        }
    }

    /**
     * 向前失败三次后的操作
     */
    public void longConnectionException() {
        // If the short connection is not up, the client reconnects over HTTP. Otherwise the
        // sender, receiver and keepalive that disConnectLongConnection stopped are restarted on
        // the existing short connection.
        disConnectLongConnection();
        if (!httpConnectSuccess) {
            NLogger.t("IMCC-连接-消息").e("连续三次发送消息失败, 启动重连");
            shortConnection();
        } else {
            nSender.start();
            nReceiver.start();
            if (kaliveRun == null) {
                kaliveRun = new ConnectKaliveRun();
            }
            GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout - 10000);
        }
    }

    /**
     * 拉取消息线程
     */
    class PullMsgRunnable implements Runnable {

        @Override
        public void run() {
            // After a disconnect the task unregisters itself and clears the shared field, which
            // allows startPullMessageTask to start a new one.
            if (isDisconnect) {
                if (pullMsgRun != null) {
                    GlobalTimer.getInstance().removeRunable(this);
                    pullMsgRun = null;
                }
                return;
            }

            long currentTime = System.currentTimeMillis();
            // Example: interval 60000 and last message 70 s ago causes a pull. lastMsgTime is then
            // reset, so the next pull waits a full interval. A lastMsgTime of 0 means nothing has
            // been received yet, so no pull happens.
            if (lastMsgTime != 0 && nextCheckInterval != 0 && currentTime - lastMsgTime > nextCheckInterval) {
                NLogger.t("IMCC-连接-拉取消息").i("轮序拉取消息  版本号: " + localMaxVersion + "  时间间隔: " + nextCheckInterval + "   时间差: " + (currentTime - lastMsgTime));
                lastMsgTime = System.currentTimeMillis();
                pullMessage(localMaxVersion);
            }
        }
    }

    /**
     * 检查缓存池中未确认的消息, 超时重发或回调失败
     */
    class CheckSendMsgStatusRunnable implements Runnable {

        @Override
        public void run() {
            if (isDisconnect) {
                if (checkSendMsgStatusRunnable != null) {
                    GlobalTimer.getInstance().removeRunable(this);
                    checkSendMsgStatusRunnable = null;
                }
                // Pending messages are dropped on disconnect without any failure callbacks.
                sendingMsgMap.clear();
                return;
            }
            //判断缓存池中是否有未确认的消息
            if (sendingMsgMap.size() != 0) {

                // Removing entries while iterating is allowed because the map is a
                // ConcurrentHashMap.
                for (Map.Entry<String, NIMMessage> entry : sendingMsgMap.entrySet()) {
                    long expire = entry.getValue().getExpire();
                    long currentTime = System.currentTimeMillis();
                    // Age 5–10 s (example 7000 ms): resend over HTTP. Age 10–20 s: resend and
                    // increment longTimeSendCount. Age over 30 s: drop the message and report
                    // failure. Ages between 20 and 30 s are left as they are.
                    if (currentTime - expire < 1000 * 10 && currentTime - expire > 5000) {
                        NLogger.t("IMCC-连接-消息检查").i("发送消息, 十秒无响应, 短连接发送");
                        httpConnection.sendMessage(entry.getValue().getType(), entry.getValue());
                    } else if (currentTime - expire > 1000 * 10 && currentTime - expire < 20000) {
                        NLogger.t("IMCC-连接-消息检查").i("发送消息, 二十秒无响应, 短连接发送");
                        httpConnection.sendMessage(entry.getValue().getType(), entry.getValue());
                        longTimeSendCount++;
                    } else if (currentTime - expire > 1000 * 30) {
                        // Checking remove's result prevents a failure report for a message whose
                        // ack removed it at the same time.
                        if (sendingMsgMap.remove(entry.getKey()) != null) {
                            nimCallback.onMessageSendStatus(entry.getKey(), false);
                            NLogger.t("IMCC-连接-消息检查").i("发送消息结果: false ,  messageID: %s", entry.getKey());
                        }
                    }
                }
            } else {
                // With nothing pending the task unregisters itself; the next sendMsg creates and
                // registers a new one.
                GlobalTimer.getInstance().removeRunable(checkSendMsgStatusRunnable);
                checkSendMsgStatusRunnable = null;
            }
        }
    }

    /**
     * 定时发送kalive
     */
    class ConnectKaliveRun implements Runnable {

        @Override
        public void run() {
            // After a disconnect the task removes itself instead of sending a heartbeat.
            if (isDisconnect) {
                if (kaliveRun != null) {
                    GlobalTimer.getInstance().removeRunable(this);
                    kaliveRun = null;
                }
                return;
            }
            sendKalive();
        }
    }

    /**
     * 尝试恢复长连接Runnable
     */
    class TryLongConnectionRun implements Runnable {

        @Override
        public void run() {
            if (isDisconnect) {
                if (tryLongConnectionRun != null) {
                    GlobalTimer.getInstance().removeRunable(this);
                    tryLongConnectionRun = null;
                }
                return;
            }

            NLogger.t("IMCC-连接-恢复").i("正在尝试恢复长连接.....进行中");
            // If start fails, the task is dropped so that a later send or short login can schedule
            // a fresh attempt.
            try {
                mqttConnection.start();
            } catch (Exception e) {
                NLogger.t("IMCC-连接-恢复").e("恢复长连接失败!!! %s", e.toString());
                GlobalTimer.getInstance().removeRunable(tryLongConnectionRun);
                tryLongConnectionRun = null;
                return;
            }
            mqttConnection.longHandshakeConnection(new NConnectionCallback() {
                @Override
                public void onSuccessed() {
                    // A successful recovery is reported as a type 0 login, which restarts the
                    // sender, receiver and keepalive.
                    onConnectResult(true, 0);
                    mqttConnectionSuccess = true;
                    NLogger.t("IMCC-连接-恢复").i("恢复长连接成功!!!");
                    GlobalTimer.getInstance().removeRunable(tryLongConnectionRun);
                    tryLongConnectionRun = null;
                }

                @Override
                public void onFailed() {
                    // On failure the task also removes itself, so there is no retry until
                    // something calls tryConnectLongConnection again.
                    mqttConnectionSuccess = false;
                    NLogger.t("IMCC-连接-恢复").i("恢复长连接失败!!!");
                    GlobalTimer.getInstance().removeRunable(tryLongConnectionRun);
                    tryLongConnectionRun = null;
                }
            });
        }
    }

    /**
     * 标记短连接不可用
     */
    public void setShortConnectionException() {
        // Only clears the flag; it does not start any reconnect.
        this.httpConnectSuccess = false;
    }

    /**
     * 更新mqtt 连接状态，mqtt 与短连接都不可用时通知登录失败
     *
     * @param status mqtt 返回的状态
     */
    public void updataMqttStatus(boolean status) {
        NLogger.t("IMCC-连接-MQTT").e("MQTT 当前状态 : " + status + "  httpConnectSuccess: " + httpConnectSuccess);
        // Always clears mqttConnectionSuccess, whatever the status. Login failure is reported only
        // when MQTT reports false and HTTP is also down, and currentStatus is left unchanged.
        mqttStatus = status;
        mqttConnectionSuccess = false;
        if (!mqttStatus && !httpConnectSuccess) {
            nimCallback.onLoginStatus(STATUS_LOGIN_FAILED);
        }
    }
}
