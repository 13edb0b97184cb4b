/*
 * Connects the SDK to its IM server and relays the server's events back into the SDK. init reads
 * the server addresses and the user's identity, fills an NIMClientConfig and connects the shared
 * NIMClient with this object as its NIMCallback. The client then calls onLoginStatus,
 * onMessageArrived and onMessageSendStatus, which forward to the optional OnIMCallback and to
 * SDKCoreManager. publishMessage sends outgoing messages through the same client, and
 * disconnectXNIMCC closes it and drops the callback.
 */
package cn.xiaoneng.imcloud;

import android.text.TextUtils;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.NIMClient;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Map;

/**
 * im服务连接管理
 */
public class NIMManager implements NIMCallback {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static NIMManager imManager;
    private NIMClient nimClient;

    /**
     * Only receives login status; incoming messages and send results go to SDKCoreManager instead.
     */
    private OnIMCallback imCallback = null;

    private NIMManager() {
        nimClient = NIMClient.getInstance();
    }

    public static NIMManager getInstance() {
        if (imManager == null) {
            imManager = new NIMManager();
        }
        return imManager;
    }

    /**
     * 设置im通信回调
     *
     * @param imCallback
     */
    public void setIMCallback(OnIMCallback imCallback) {
        // The first callback wins. While one is set, later calls are ignored, so a new listener
        // can only be set after removeIMCallback or disconnectXNIMCC.
        if (this.imCallback == null) {
            this.imCallback = imCallback;
        }
    }

    /**
     * 移除im通信回调
     */
    public void removeIMCallback() {
        if (imCallback != null) {
            imCallback = null;
        }
    }

    // im连接
    public void init() {
        initXNIMCC();
    }

    /**
     * IM 连接
     */
    private void initXNIMCC() {

        try {

            // Without a site id, which becomes the appkey, nothing is configured or connected and
            // no error is reported.
            if (TextUtils.isEmpty(GlobalUtilFactory.siteId)) {
                return;
            }

            // Both addresses must be present in the "IM连接" server entry. If the entry is null or
            // either value is empty, the method returns without connecting.
            Map<String, String> serverMap = NServersManager.getInstance().getServer("IM连接");
            if (serverMap != null) {
                String im_http = serverMap.get("im_http");
                if (TextUtils.isEmpty(im_http)) {
                    return;
                }
                String im_server = serverMap.get("im_server");
                if (TextUtils.isEmpty(im_server)) {
                    return;
                }

                NLogger.t("IMCC-IM连接").i("IM连接地址im_http：%s；im_server: %s", im_http, im_server);


                GlobalUtil glo_global = GlobalUtilFactory.getGlobalUtil();
                // The machine id is needed for both the MQTT client id and the device id, so
                // without it no connection is attempted.
                if (glo_global != null && !TextUtils.isEmpty(glo_global.getMachineId())) {
                    // For a machine id of "abc" this yields "AD_abcV_3_1_2".
                    String client_id = "AD_" + glo_global.getMachineId() + "V_3_1_2";
                    NIMClientConfig clientConfig = new NIMClientConfig();
                    clientConfig.set_userId(SDKCoreManager.getInstance().getNtid());
                    clientConfig.set_userName(SDKCoreManager.getInstance().getUserName());
                    clientConfig.set_appkey(GlobalUtilFactory.siteId);
                    clientConfig.set_token(SDKCoreManager.getInstance().getToken());
                    clientConfig.set_portraitUri("");
                    clientConfig.set_http_serverUrl(im_http);
                    clientConfig.set_mqtt_brokerUrl(im_server);
                    clientConfig.set_mqtt_clientId(client_id);

                    clientConfig.setConnectionType(0);
                    //设备信息
                    clientConfig._device.id = glo_global.getMachineId();
                    // init must run before connect so the client has its config and this callback
                    // before events start arriving.
                    nimClient.init(clientConfig, this);
                    nimClient.connect();

                    NLogger.t("IMCC-IM连接").i("IM连接地址im_http：%s；im_server: %s", im_http, im_server);
                }

            }
        } catch (Exception e) {
            // Any failure during setup is only printed; callers get no signal that the connection
            // was not started.
            e.printStackTrace();
        }

    }

    /**
     * 断开连接
     */
    public void disconnectXNIMCC() {
        try {
            if (nimClient != null) {
                nimClient.disconnect();
                // The callback is dropped together with the connection, so later login status
                // changes are only logged.
                removeIMCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * im连接状态
     *
     * @param i
     */
    @Override
    public void onLoginStatus(int i) {
        // Forwarded only when a callback is registered; the status is logged either way.
        if (imCallback != null) {
            imCallback.onLoginStatus(i);
        }
        NLogger.t("IMCC-连接").i("im连接结果i=" + i);
    }

    /**
     * 来消息
     *
     * @param messageReceive
     */
    @Override
    public void onMessageArrived(NIMMessage messageReceive) {
        String contentFile = messageReceive.getContentString();
        // Only the message body string is passed on; handling of the content happens in
        // SDKCoreManager.
        SDKCoreManager.getInstance().receiveMessage(contentFile);
    }

    /**
     * 发送消息回调
     *
     * @param messageId
     * @param b
     */
    @Override
    public void onMessageSendStatus(String messageId, boolean b) {
        // The message id and success flag go straight to SDKCoreManager; the OnIMCallback is not
        // told.
        SDKCoreManager.getInstance().onSendMsgStatus(messageId, b);
    }

    /**
     * 向IMCC发送消息
     *
     * @param nimm
     */
    public void publishMessage(NIMMessage nimm) {
        try {
            // Exceptions from the client are printed and not rethrown.
            nimClient.pulish(nimm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
