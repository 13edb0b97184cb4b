/*
 * Converts NIMMessage objects to and from the wire formats: JSON for short connections and
 * protobuf NetworkMessage for the long connection. initCreater must be called before any
 * conversion. Each outgoing message reads the user, appkey, token and device from the config and
 * the session id from the logic manager at build time. Type 5 carries an order payload and type 6
 * a document payload; other types send only the common header fields.
 */
package cn.xiaoneng.network.message;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf;
import cn.xiaoneng.network.netcore.NIMLogicManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 NIMMessage 包装成线上格式：长连接用 protobuf 的 NetworkMessage，短连接用字段同名的 JSON。
 * 每条都带上当前用户、会话（NIMLogicManager.sessionId）、appkey、token 和设备信息。
 */
public class MessageCreater {

    private NIMLogicManager manager;
    private NIMClientConfig config;

    /**
     * Keeps references, so later changes to manager.sessionId show up in the next message built.
     */
    public void initCreater(NIMLogicManager manager, NIMClientConfig config) {
        this.manager = manager;
        this.config = config;
    }

    /**
     * 短连接消息：type 为 0 握手、1 心跳时 message 可为 null
     */
    public JSONObject messageToJson(int type, NIMMessage message) throws JSONException {
        JSONObject json = new JSONObject();
        // The type argument, not message.getType(), chooses the payload. A null message yields
        // only header fields with an empty messageid.
        json.put("type", type);
        json.put("messageid", message == null ? "" : message.getMessageid());
        json.put("userid", config.get_userId());
        json.put("sessionid", manager.sessionId);
        json.put("appkey", config.get_appkey());
        json.put("token", config.get_token());
        json.put("device", String.valueOf(config.get_device()));
        // The timestamp is the build time in milliseconds, not a value from the message.
        json.put("timestamp", System.currentTimeMillis());
        if (message != null) {
            // Other types, such as 0 or 1, add no payload even when a message is given.
            if (type == 5) {
                JSONObject order = new JSONObject();
                order.put("type", message.getSubType());
                order.put("content", message.getContent());
                order.put("targetid", message.getTargetid());
                order.put("versionid", message.getVersionid());
                json.put("orderMessage", order);
            } else if (type == 6) {
                JSONObject document = new JSONObject();
                document.put("type", message.getSubType());
                document.put("contentString", message.getContentString());
                document.put("targetid", message.getTargetid());
                document.put("versionid", message.getVersionid());
                json.put("documentMessage", document);
            }
        }
        return json;
    }

    /**
     * 长连接消息
     */
    public NetWorkMessageProbuf.NetworkMessage messageToProbuf(NIMMessage message) {
        // Protobuf string setters reject null, so each string goes through nonNull; a null
        // messageid becomes "".
        NetWorkMessageProbuf.NetworkMessage.Builder builder = NetWorkMessageProbuf.NetworkMessage.newBuilder()
                .setType(message.getType())
                .setMessageid(nonNull(message.getMessageid()))
                .setUserid(nonNull(config.get_userId()))
                .setSessionid(nonNull(manager.sessionId))
                .setAppkey(nonNull(config.get_appkey()))
                .setToken(nonNull(config.get_token()))
                .setDevice(String.valueOf(config.get_device()))
                .setTimestamp(System.currentTimeMillis());
        // Here the message's own type chooses the payload, unlike in messageToJson.
        if (message.getType() == 5) {
            builder.setOrderMessage(NetWorkMessageProbuf.OrderMessage.newBuilder()
                    .setType(message.getSubType())
                    .setContent(nonNull(message.getContent()))
                    .setTargetid(nonNull(message.getTargetid()))
                    .setVersionid(message.getVersionid()));
        } else if (message.getType() == 6) {
            builder.setDocumentMessage(NetWorkMessageProbuf.DocumentMessage.newBuilder()
                    .setType(message.getSubType())
                    .setContentString(nonNull(message.getContentString()))
                    .setTargetid(nonNull(message.getTargetid()))
                    .setVersionid(message.getVersionid()));
        }
        return builder.build();
    }

    /**
     * 收到的长连接消息（type 5 指令、6 文档）转回 NIMMessage
     */
    public NIMMessage probufToMessage(NetWorkMessageProbuf.NetworkMessage networkMessage) {
        NIMMessage message = new NIMMessage();
        message.setType(networkMessage.getType());
        message.setMessageid(networkMessage.getMessageid());
        // The payload is chosen by which submessage is present, not by type, and the order payload
        // is checked first. A message with neither payload keeps only its type and id.
        if (networkMessage.hasOrderMessage()) {
            NetWorkMessageProbuf.OrderMessage order = networkMessage.getOrderMessage();
            message.setSubType(order.getType());
            message.setContent(order.getContent());
            message.setTargetid(order.getTargetid());
            message.setVersionid(order.getVersionid());
        } else if (networkMessage.hasDocumentMessage()) {
            NetWorkMessageProbuf.DocumentMessage document = networkMessage.getDocumentMessage();
            message.setSubType(document.getType());
            message.setContentString(document.getContentString());
            message.setTargetid(document.getTargetid());
            message.setVersionid(document.getVersionid());
        }
        return message;
    }

    /**
     * Maps both null and "" to "". For example, null gives "" and "abc" gives "abc".
     */
    private static String nonNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
