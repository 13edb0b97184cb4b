/*
 * Runs one MQTT long connection as a queue of byte orders that a single worker thread takes and
 * executes in turn. On connect, the worker creates or reuses the client, then subscribes, then
 * publishes a handshake, and each step is queued when the one before it finishes. The handshake
 * result then arrives in messageArrived and is reported to the stored NConnectionCallback.
 * Teardown publishes a disconnect message, does the MQTT disconnect once the server replies, then
 * unsubscribes. Clients are shared per broker URL in a static map, and parsed incoming messages go
 * to NIMLogicManager.
 */
package cn.xiaoneng.network.connect.mqtt;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf;
import cn.xiaoneng.network.netcore.NConnectionCallback;
import cn.xiaoneng.network.netcore.NIMLogicManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * 长连接管理器
 */

public class NIMMqttConnection implements Runnable{

    /**
     * Supplies the session id used in the topics and the converter between NIMMessage and
     * protobuf, and receives incoming messages, send failures and connection status.
     */
    private NIMLogicManager imManager;

    private String tcpUrl;
    private String clientId;
    private String receiveMessageTopic;
    private String handshakeTopic;
    private String publishMessageTopic;
    /**
     * Receive topic without the session segment. With appkey k, userId u and session s, the
     * receive topic is c/im/k/message/u/s and this one is c/im/k/message/u. Both are subscribed,
     * but messageArrived handles only the first.
     */
    public String mqttBaseTopic;
    private NConnectionCallback nCallback;

    /**
     * Last order taken by the worker thread, starting at ORDER_DISCONNECT; it records the step
     * being run, not whether the broker link is up.
     */
    public byte currentConnectState;
    /**
     * Unbounded FIFO of orders, so a put from a callback thread does not wait for the worker.
     */
    private LinkedBlockingQueue<Byte> orderQueue;
    public Thread mqttThread;

    private NMqttClient nMqttClient;

    /**
     * Written on the MQTT callback thread and read elsewhere; volatile makes the latest value
     * visible to other threads.
     */
    public volatile long last_Message_Arrive_Time;//最后一次收到消息的时间

    //---------------------------命令类型--------------------------
    private static final byte ORDER_CONNECT = 0x00;
    /**
     * Connect steps run 0x00 create or reuse the client, then 0x01 subscribe, then 0x02 handshake
     * publish.
     */
    private static final byte ORDER_CONNECT_SUBSCRIBE = 0x01;
    private static final byte ORDER_CONNECT_PUBLISH = 0x02;

    /**
     * Teardown runs 0x05 disconnect publish, then 0x03 once the server answers with result type
     * 62, then 0x04 after the MQTT disconnect returns.
     */
    public static final byte ORDER_DISCONNECT = 0x03;
    private static final byte ORDER_DISCONNECT_UNSUBSCRIBE = 0x04;
    private static final byte ORDER_DISCONNECT_PUBLISH = 0x05;


    /**
     * One NMqttClient per broker URL, shared by every instance of this class. All access
     * synchronizes on the map itself, and nimDisconnect empties it so the next connect builds a
     * new client.
     */
    private static Map<String, NMqttClient> nMqttClientMap  = new HashMap<>();

    /**
     * Held by run for its whole loop, so if two threads run this Runnable the second waits until
     * the first leaves.
     */
    private final Object runLock = new Object();

    /**
     * Milliseconds: 90 * 1000 = 90 000, i.e. 90 seconds.
     */
    public final int kaliveTimeOut = 90 * 1000;//ms

    /**
     * Loop condition of run; start sets it before the thread begins and stop clears it.
     */
    public volatile boolean mqttThreadAliave = false;

    /**
     * Topics are fixed here from the config and imManager.sessionId, so the session id must be set
     * before construction. The worker thread is created but not started.
     */
    public NIMMqttConnection(NIMClientConfig config, NIMLogicManager imManager) {
        this.imManager = imManager;
            try {
                String brokerUrl = config.get_mqtt_brokerUrl();
                String brokerClientId = config.get_mqtt_clientId();
                // Empty values are only logged through a printed exception; construction goes on
                // with them.
                if (TextUtils.isEmpty(brokerUrl) || TextUtils.isEmpty(brokerClientId)){
                    try {
                        throw new Exception("params are null");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tcpUrl = brokerUrl;
                clientId = brokerClientId;
                // Outgoing topics start with s/im and incoming ones with c/im. Handshakes go to
                // the route topic and all other publishes go to the message topic.
                handshakeTopic = "s/im/"+config.get_appkey() + "/route/"+ config.get_userId() +"/"+imManager.sessionId;
                publishMessageTopic = "s/im/" + config.get_appkey() + "/message/" + config.get_userId() +"/"+ imManager.sessionId;
                receiveMessageTopic = "c/im/" + config.get_appkey() + "/message/" + config.get_userId() +"/"+ imManager.sessionId;
                mqttBaseTopic = "c/im/" + config.get_appkey() + "/message/" + config.get_userId();

                currentConnectState = ORDER_DISCONNECT;
                NLogger.t("IMCC-长连接").i("初始化, url: %s,  clientID: %s", tcpUrl, clientId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Created outside the try, so the queue and thread exist even if building the topics
            // throws.
            orderQueue = new LinkedBlockingQueue<>();
            mqttThread =  new Thread(this);

    }

    public void start() {
        // Orders queued before start are discarded, so start must come before
        // longHandshakeConnection.
        orderQueue.clear();
        mqttThreadAliave = true;
        try {
            mqttThread.start();
        } catch (Exception e) {
            // Thread.start throws IllegalThreadStateException if the thread was already started.
            // A finished thread is replaced; a running one keeps taking orders.
            if (!mqttThread.isAlive()) {
                mqttThread = new Thread(this);
                mqttThread.start();
            }
        }
    }

    /**
     * The interrupt wakes take, whose InterruptedException ends the loop; the next start replaces
     * the finished thread.
     */
    public void stop() {
        mqttThreadAliave = false;
        mqttThread.interrupt();
    }

    /**
     * Runs on the worker thread under the map lock. A new client is initialised and connects, and
     * its connect success queues the subscribe. A client already in the map is taken as connected,
     * so subscribe is queued at once.
     */
    private void createMqtt() {
        synchronized (nMqttClientMap) {
        nMqttClient = nMqttClientMap.get(tcpUrl);
        if (nMqttClient == null) {
            //1) 启动mqtt
            NLogger.t("IMCC-长连接").i("创建mqtt");
            nMqttClient = new NMqttClient(tcpUrl, clientId, this);
            nMqttClient.initMqttClient();
            nMqttClientMap.put(tcpUrl, nMqttClient);
        }else {
            // Rebinds the shared client so its callbacks reach this instance instead of the one
            // that created it.
            nMqttClient.setNIMMqttConnection(this);
            NLogger.t("IMCC-长连接").i("mqtt 已存在");
            receiveOrder(ORDER_CONNECT_SUBSCRIBE);

        }
        }

    }

    /**
     * mqtt订阅成功
     */
    public void mqttSubscribeSuccessed() {
        // Subscription done, so the handshake is next.
        receiveOrder(ORDER_CONNECT_PUBLISH);
    }



    /**
     * mqtt订阅失败
     * @param e
     */
    public void mqttSubscribeFailed(Throwable e) {
        // Failure goes straight to the stored callback and no further order is queued, so the
        // connect sequence stops here.
        nCallback.onFailed();
    }

    /**
     * mqtt连接成功
     */
    public void mqttConnectSuccessed() {
        receiveOrder(ORDER_CONNECT_SUBSCRIBE);
    }

    /**
     * mqtt连接失败
     * @param e
     */
    public void mqttConnectFailed(Throwable e) {
        nCallback.onFailed();
    }

    @Override
    public void run() {
        synchronized (runLock) {
            // Each order is handled to the end before the next is taken. The MQTT calls are
            // asynchronous, though, so a handler only starts them and their results come back as
            // new orders.
            while (orderQueue !=null && mqttThreadAliave) {
                try {
                    // take() blocks until an order arrives. An interrupt ends the loop.
                    currentConnectState = orderQueue.take();
                    NLogger.t("IMCC-长连接").i("长连接当前状态: %s",currentConnectState);
                    // Any other byte falls to default and is ignored.
                    switch (currentConnectState) {
                        case ORDER_CONNECT://初始化
                            createMqtt();
                            break;
                        case ORDER_CONNECT_SUBSCRIBE://mqtt订阅
                            nimSubscribe();
                            break;
                        case ORDER_CONNECT_PUBLISH://mqtt发送握手消息
                            nimConnectPublish();
                            break;

                        case ORDER_DISCONNECT://mqtt断开连接
                            nimDisconnect();
                            break;
                        case ORDER_DISCONNECT_UNSUBSCRIBE:
                            nimDisconnectUnsubscribe();
                            break;
                        case ORDER_DISCONNECT_PUBLISH:
                            nimDisconnectPublish();
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

    }

    /**
     * Called from the caller's thread and from MQTT callback threads. If put is interrupted, the
     * order is lost and the exception is only printed.
     */
    public void receiveOrder(byte order) {
        if (orderQueue != null) {
            try {
                orderQueue.put(order);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发起长连接握手
     * @param nCallback
     */
    public void longHandshakeConnection(NConnectionCallback nCallback) {
        // Stored before the order is queued so every later step can report to it; a repeat call
        // replaces it.
        this.nCallback = nCallback;
        receiveOrder(ORDER_CONNECT);
    }


    /**
     * 订阅
     */
    private void nimSubscribe() {
        // Both topics go in one call. NMqttClient pairs them with a QoS array of two entries, so
        // exactly two topics are expected.
        nMqttClient.subscribe(new String[]{receiveMessageTopic,mqttBaseTopic});
    }

    /**
     * 发送握手消息
     */
    private void nimConnectPublish() {
        // Type 0 message for the handshake, published with QoS 1. Publish success is only logged;
        // the real outcome is result type 61 in messageArrived.
        NIMMessage message = new NIMMessage();
        message.setType(0);
        final NetWorkMessageProbuf.NetworkMessage networkMessage = imManager.creater.messageToProbuf(message);

        NLogger.t("IMCC-长连接").i("长连接...握手消息: %s",networkMessage.toString());
        NLogger.t("IMCC-长连接").i("长连接...握手消息 topic: %s",handshakeTopic);
        try {
            nMqttClient.publish(handshakeTopic, 1, networkMessage.toByteArray(), new NSendMessageCallback() {
                @Override
                public void onSuccessed() {
                    NLogger.t("IMCC-长连接").i("长连接...握手消息: mqtt 发送成功");
                }

                @Override
                public void onFailed() {
                    nCallback.onFailed();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown before the asynchronous send starts count as failure too.
            nCallback.onFailed();
        }

    }


    /**
     * Uses nMqttClient directly, so createMqtt must already have run; without a client the
     * exception is caught and only printed.
     */
    public void sendKalive() {
        final NIMMessage msg = new NIMMessage();
        msg.setType(1);
        // Uses the current time in milliseconds as the id, which is distinct per keepalive unless
        // two are built in the same millisecond.
        msg.setMessageid(String.valueOf(System.currentTimeMillis()));
        final NetWorkMessageProbuf.NetworkMessage networkMessage = imManager.creater.messageToProbuf(msg);
        try {
            nMqttClient.publish(publishMessageTopic, 1, networkMessage.toByteArray(), new NSendMessageCallback() {
                @Override
                public void onSuccessed() {

                }

                @Override
                public void onFailed() {
                    imManager.onLongConnectionSendMsgFailed(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布具体消息
     * @param nimMessage
     */
    public void publish(final NIMMessage nimMessage) {
        // Unlike the other senders, this goes through the private publish, which creates the
        // client when none exists. On failure the original message is handed back to imManager.
        NetWorkMessageProbuf.NetworkMessage networkMessage = imManager.creater.messageToProbuf(nimMessage);
        publish(publishMessageTopic, 1, networkMessage.toByteArray(), new NSendMessageCallback() {
            @Override
            public void onSuccessed() {
                NLogger.t("IMCC-发送消息").i("长连接...发送消息成功!");
            }

            @Override
            public void onFailed() {
                NLogger.t("IMCC-长连接").i("长连接...mqtt发送消息失败!");
                imManager.onLongConnectionSendMsgFailed(nimMessage);
            }
        });
    }

    /**
     * createMqtt locks the same map again, which Java's reentrant monitors allow. A freshly
     * created client is not connected yet, so its publish parks the bytes until connectComplete.
     */
    private void publish(String topic, int qos, byte[] bytes, NSendMessageCallback callback) {
        synchronized (nMqttClientMap) {
            if (nMqttClient==null) {
                createMqtt();
            }
        }
        nMqttClient.publish(topic, qos, bytes,callback);
    }

    /**
     * 长连接异常，交给IM处理
     */
    public void longConnectionException() {
        imManager.longConnectionException();
    }

    /**
     * 发送断开连接消息
     */
    private void nimDisconnectPublish() {
        // Type 2 message; the server's reply with result type 62 queues the MQTT disconnect.
        try {
            final NIMMessage msg = new NIMMessage();
            msg.setType(2);
            NetWorkMessageProbuf.NetworkMessage networkMessage = imManager.creater.messageToProbuf(msg);
            nMqttClient.publish(publishMessageTopic, 1, networkMessage.toByteArray(), new NSendMessageCallback() {
                @Override
                public void onSuccessed() {
                }

                @Override
                public void onFailed() {
                    imManager.onLongConnectionSendMsgFailed(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mqtt取消订阅主题
     */
    private void nimDisconnectUnsubscribe() {
        // Last teardown step; the unsubscribe result handlers do nothing, so no order follows.
        nMqttClient.unsubscribe(new String[]{receiveMessageTopic,mqttBaseTopic});
    }

    /**
     * mqtt断开连接
     */
    private void nimDisconnect() {
        // Every entry is cleared, not just this URL, so any later createMqtt builds a new client.
        nMqttClient.disconnect();
        synchronized (nMqttClientMap) {
            nMqttClientMap.clear();
        }
    }

    /**
     * mqtt取消订阅成功
     */
    public void mqttUnsubscribeSuccessed() {

    }

    /**
     * mqtt取消订阅主题失败
     */
    public void mqttUnsubscribeFailed() {

    }

    /**
     * mqtt断开连接失败
     */
    public void mqttDisConnectFailed() {
        // Unsubscribe is queued even when the disconnect fails, so teardown still finishes; the
        // failure is also reported.
        receiveOrder(ORDER_DISCONNECT_UNSUBSCRIBE);
        nCallback.onFailed();
    }

    /**
     * mqtt断开连接成功
     */
    public void mqttDisConnectSuccessed() {
        receiveOrder(ORDER_DISCONNECT_UNSUBSCRIBE);
    }

    /**
     * 主动断开长连接
     */
    public void initiativeDisconnect() {
        // Starts teardown with the disconnect message rather than the MQTT disconnect, which waits
        // for the server's reply.
        receiveOrder(ORDER_DISCONNECT_PUBLISH);
    }

    /**
     * mqtt消息到达
     * @param topic
     * @param message
     */
    public void messageArrived(String topic, MqttMessage message) {
        // Only the session topic is handled; messages on mqttBaseTopic are ignored. The arrival
        // time is stamped before parsing, so a payload that fails to parse still counts.
        if (!TextUtils.isEmpty(topic) && topic.equals(receiveMessageTopic)) {
            last_Message_Arrive_Time = System.currentTimeMillis();
            NetWorkMessageProbuf.NetworkMessage networkMessage = null;
            try {
                networkMessage = NetWorkMessageProbuf.NetworkMessage.parseFrom(message.getPayload());
                // Types 5 and 6 both become an NIMMessage for imManager. Type 8 carries a result
                // whose own type picks the branch, and anything else is dropped.
                switch (networkMessage.getType()) {
                    case 5:
                        NIMMessage mine = imManager.creater.probufToMessage(networkMessage);
                        imManager.receiveMessage(mine);
                        break;
                    case 6:
                        NIMMessage receipt = imManager.creater.probufToMessage(networkMessage);
                        imManager.receiveMessage(receipt);
                        break;
                    case 8:
                        switch (networkMessage.getResultMessage().getType()) {
                            case 61://握手消息返回
                                if (networkMessage.getResultMessage().getResult()) {
                                    // Success is reported before the content is parsed, so a bad
                                    // JSON body leaves the handshake successful but skips the pull
                                    // task.
                                    nCallback.onSuccessed();
                                    try {
                                        String content = networkMessage.getResultMessage().getContent();
                                        NLogger.t("IMCC-长连接").i("长连接发送 握手消息成功, result: %s", content);

                                        if (!TextUtils.isEmpty(content)) {
                                            JSONObject jsonObject = new JSONObject(content);
                                            // Defaults to 6000 when the key is missing and sets
                                            // the interval of the pull task started below.
                                            long nextCheckInterval = jsonObject.optLong("nextCheckInterval", 6000);
                                            imManager.lastMsgTime = System.currentTimeMillis();

                                            long versionid = jsonObject.optLong("versionid", 0);
                                            jsonObject.optLong("serverTime", 0);
                                            // A zero local version means none is stored, so the
                                            // server's versionid is adopted without a pull.
                                            // Otherwise messages are pulled from the local
                                            // version; for example, local 40 gives pullMessage(40)
                                            // whatever versionid says.
                                            if (0 == NIMLogicManager.localMaxVersion) {//本地尚无版本记录
                                                NIMLogicManager.localMaxVersion = versionid;
                                            } else {
                                                imManager.pullMessage(NIMLogicManager.localMaxVersion);
                                            }
                                            //启动定时拉取消息任务
                                            imManager.startPullMessageTask(nextCheckInterval);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    nCallback.onFailed();
                                    NLogger.t("IMCC-长连接").e("长连接发送 握手消息失败");
                                    // A refused handshake skips the MQTT disconnect and goes
                                    // straight to unsubscribe.
                                    receiveOrder(ORDER_DISCONNECT_UNSUBSCRIBE);
                                }
                                break;
                            case 62://断开连接
                                // The server confirmed the disconnect message, so the MQTT
                                // disconnect follows, then unsubscribe.
                                receiveOrder(ORDER_DISCONNECT);
                                NLogger.t("IMCC-长连接").e("长连接发送 断开成功");
                                break;
                            case 63://心跳消息返回
                                NLogger.t("IMCC-长连接").i("长连接发送 kalive成功");
                                break;
                        }
                        break;
                }
            } catch (InvalidProtocolBufferException e) {
                // Unparseable payloads are dropped after printing.
                e.printStackTrace();
            }

        }

    }

    /**
     * mqtt连接状态 变化
     *
     * @param connect
     */
    public void updataMqttStatus(boolean connect) {
        // Forwards changes from NMqttClient's connect and lost-connection callbacks.
        imManager.updataMqttStatus(connect);
    }


}
