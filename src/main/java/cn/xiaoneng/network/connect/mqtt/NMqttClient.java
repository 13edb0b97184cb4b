/*
 * Wraps a Paho MqttAsyncClient for one broker URL and client id, and forwards every asynchronous
 * result to the NIMMqttConnection it currently serves. setNIMMqttConnection can swap that
 * connection when the client is reused. initMqttClient must run first: it sets options, file
 * persistence in the JVM temp directory, an offline buffer and this object as callback, then
 * starts the connect. Publishes made while isMqttConnected is false are parked in unSendMsgMap and
 * resent when connectComplete fires. Subscribe, unsubscribe and disconnect start the operation and
 * report through listeners.
 */
package cn.xiaoneng.network.connect.mqtt;

import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * 1、mqtt初始化
 * 2、mqtt发送消息
 * 3、mqtt接受消息
 * 4、mqtt连接
 * 5、mqtt订阅
 * 6、mqtt取消订阅
 * 7、mqtt断开连接
 */


public class NMqttClient implements MqttCallbackExtended {

    /**
     * Null until initMqttClient gets past its checks; disconnect tests for null, the other
     * operations do not.
     */
    private MqttAsyncClient client;
    private      String             tcpUrl;
    private      String             clientId;
    private      MqttConnectOptions conOpt;
    private      NIMMqttConnection  connection;
    /**
     * Set true in connectComplete and false in connectionLost; publish reads it to choose between
     * sending and parking.
     */
    private      boolean            isMqttConnected;
    /**
     * Keyed by the array object, since byte[] uses identity for equals and hashCode, so equal
     * payloads in different arrays are separate entries. HashMap keeps no order, so resends may go
     * out in a different order.
     */
    private Map<byte[], NSendMessageCallback> unSendMsgMap = new HashMap<>();
    /**
     * Last topic given to publish; parked messages are all resent here, whatever topic they were
     * meant for.
     */
    private      String             sendTopic;

    public NMqttClient(String tcpUrl, String clientId, NIMMqttConnection connection) {
        this.connection = connection;
        this.clientId = clientId;
        this.tcpUrl = tcpUrl;
    }

    public void setNIMMqttConnection(NIMMqttConnection connection){
        this.connection = connection;
    }

    /**
     * Returns -1 for an empty URL or client id or for any exception, and 0 otherwise; 0 means the
     * connect was started, not that it succeeded.
     */
    public int initMqttClient() {

        try {

            if (TextUtils.isEmpty(tcpUrl) || TextUtils.isEmpty(clientId)) {
                return -1;
            }
            Log.i("mqttTest", "tcp : " + tcpUrl + "  clientId : " + clientId);
            conOpt = new MqttConnectOptions();
            //设置连接的用户名
            conOpt.setUserName("ntguest");
            // 设置连接的密码
            conOpt.setPassword("<MQTT_PASSWORD>".toCharArray());
            // 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            conOpt.setCleanSession(true);
            // 设置超时时间 单位为秒
            conOpt.setConnectionTimeout(10);
            // 自动重连
            conOpt.setAutomaticReconnect(true);
            // 设置会话心跳时间 单位为秒
            conOpt.setKeepAliveInterval(60);

            // Paho keeps in-flight QoS 1 messages in files under the JVM temp directory.
            String tmpDir = System.getProperty("java.io.tmpdir");
            MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);

            client = new MqttAsyncClient(tcpUrl, clientId, dataStore);
            // Set before connecting so connectComplete and messageArrived fire from the first
            // connection on.
            client.setCallback(this);

            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
            // Lets Paho itself hold up to 5000 messages published while it is disconnected, in
            // addition to unSendMsgMap.
            disconnectedBufferOptions.setBufferEnabled(true);
            disconnectedBufferOptions.setBufferSize(5000);
            client.setBufferOpts(disconnectedBufferOptions);

            connect();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     *连接断开
     * @param cause
     */
    @Override
    public void connectionLost(Throwable cause) {
        // Clearing the flag makes publish park messages until the next connectComplete.
        isMqttConnected = false;
        connection.updataMqttStatus(isMqttConnected);
        Log.i("mqttTest", "mqtt失去连接");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                Log.i("mqttTest", "mqtt发送完成");
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) {
        // Every topic is forwarded; the connection decides which ones it handles.
        connection.messageArrived(s, mqttMessage);
        Log.i("mqttTest", "mqtt接收到消息");
    }


    /**
     *连接成功
     * @param reconnect
     * @param serverURI
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Log.i("mqttTest", "mqtt连接完成end end end");
        Map<byte[], NSendMessageCallback> pending;
        // The flag is set and the snapshot taken under one lock. A concurrent publish therefore
        // either sees connected and sends itself, or parked before the snapshot and is resent
        // here.
        synchronized (unSendMsgMap) {
            isMqttConnected = true;
            pending = new HashMap<>(unSendMsgMap);
            // 缓存消息已取出补发，避免下次重连时重复发送
            unSendMsgMap.clear();
        }
        connection.updataMqttStatus(isMqttConnected);

        if (pending.size() == 0) {
            return;
        }
        for (Map.Entry<byte[], NSendMessageCallback> entry : pending.entrySet()) {
            // Resent with QoS 1 to the last topic, with their original callbacks.
            publish(sendTopic, 1, entry.getKey(), entry.getValue());
        }
    }

    public void connect() {

        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Log.i("mqttTest", "mqtt连接成功");
                //连接中，连接成功
                connection.mqttConnectSuccessed();
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Log.i("mqttTest", "mqtt连接失败");
                //连接失败
                connection.mqttConnectFailed(throwable);
            }
        };

        try {
            // Exceptions thrown synchronously are only printed, and the connection gets no failure
            // callback for them.
            client.connect(conOpt, null, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void publish(String sendTopic, int qos, byte[] bytes, final NSendMessageCallback callback){
        NLogger.t("IMCC-长连接").i("长连接...发送消息 topic: %s", sendTopic);
        // Remembered so connectComplete knows where to resend parked messages.
        this.sendTopic = sendTopic;
        Log.i("mqttTest", "mqtt连接发送消息");
        MqttMessage message = new MqttMessage(bytes);
        // 设置消息的服务质量
        message.setQos(qos);

        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Log.i("mqttTest", "mqtt连接发送消息  成功");
                callback.onSuccessed();
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Log.i("mqttTest", "mqtt连接发送消息  失败");
                callback.onFailed();
            }
        };

        if (isMqttConnected) {
            try {
                client.publish(sendTopic, message, null, listener);
            } catch (MqttException e) {
                Log.i("mqttTest", "mqtt连接发送消息  失败"+e.getMessage());
                callback.onFailed();
            }
        }else {
            // Checked again under the lock. If connectComplete ran in between, the map was already
            // flushed, so the call repeats and sends directly instead.
            synchronized (unSendMsgMap) {
                if (!isMqttConnected) {
                    unSendMsgMap.put(bytes,callback);
                    return;
                }
            }
            publish(sendTopic, qos, bytes, callback);
        }

    }


    public void subscribe(final String[] topics) {
        Log.i("mqttTest", "mqtt 订阅");
        try {

            IMqttActionListener listener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("mqttTest", "mqtt 订阅  成功");
                    NLogger.t("IMCC-client").i("订阅topics: %s", Arrays.asList(topics).toString());
                    connection.mqttSubscribeSuccessed();
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("mqttTest", "mqtt 订阅  失败");
                    connection.mqttSubscribeFailed(throwable);
                }
            };
            try {
                // The QoS array has two entries, so topics must hold exactly two topics.
                client.subscribe(topics, new int[]{1, 1}, "Subscribe context", listener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        Log.i("mqttTest", "mqtt 发送断开");
        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Log.i("mqttTest", "mqtt 断开成功");
                connection.mqttDisConnectSuccessed();
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Log.i("mqttTest", "mqtt 断开失败");
                connection.mqttDisConnectFailed();
            }
        };

        try {
            // With no client, the method returns without calling either listener.
            if (client == null)
                return;
            client.disconnect("Disconnect context", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unsubscribe(String[] topics){
        Log.i("mqttTest", "mqtt 反订阅");
        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Log.i("mqttTest", "mqtt 反订阅 成功");
                connection.mqttUnsubscribeSuccessed();
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Log.i("mqttTest", "mqtt 反订阅 失败");
                connection.mqttUnsubscribeFailed();
            }
        };

        try {
            // A MqttException is only printed, and no result handler is called then.
            client.unsubscribe(topics, "unSubscrib context", listener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

}
