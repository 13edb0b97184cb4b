/*
 * Carries the HTTP side of the IM link: a handshake, publishing messages and keepalives, and
 * pulling messages by version number. Every request posts the form fields action=json and
 * param=<JSON text> with the token header, and reads the response body from the result map under
 * key "10". It shares state with NIMLogicManager: the static localMaxVersion and
 * nextCheckInterval, and the manager's lastMsgTime, sessionId, httpConnectSuccess and creater,
 * which builds each request body.
 */
package cn.xiaoneng.network.connect.http;

import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.netcore.NIMLogicManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMHttpConnection {
    private NIMClientConfig config;
    private NIMLogicManager imManager;
    /**
     * Filled once in the constructor, so a token set on the config afterwards is not sent.
     */
    private Map<String, String> header = new HashMap<String, String>();
    /**
     * While true, shortConnectIM returns 1 without making a request.
     */
    private boolean isLogining = false;
    /**
     * Counts handshake retries for a failed send. Because it is a field, nested resends share the
     * limit of three.
     */
    private int count = 0;

    public IMHttpConnection() {
    }

    /**
     * config must be non-null, because its token and user id are read at once.
     */
    public IMHttpConnection(NIMClientConfig config, NIMLogicManager im) {
        this.config = config;
        this.imManager = im;
        this.header.put("token", this.config.get_token());
        Log.i("IM参数", "传入userid: " + this.config.get_userId());
    }

    //短链接 ------------------------- >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public int shortConnectIM() {
        // Returns 2 after a response with code 200 and 1 while isLogining is set. It returns 0
        // when config is null, the body is missing, the code differs or any step throws. The
        // handshake body comes from messageToJson with type 0 and no message.
        try {
            if (this.isLogining) {
                return 1;
            }
            if (this.config == null) {
                return 0;
            }
            String url = this.config.get_http_serverUrl() +
                    "/app/" + this.config.get_appkey() + "/" + "handshake";
            JSONObject dataJson = this.imManager.creater.messageToJson(0, null);
            NLogger.t("IMCC-短连接").e("短连接 参数: %s",dataJson.toString());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action","json");
            params.put("param",dataJson.toString());
            Map<String, String> result = IMHttpUitls.getInstance().doPost(url, params, this.header);
            String code = "10" ;
            String content = result.get(code);
            if (content != null) {
                NLogger.t("IMCC-短连接").i("短连接 url: %s, result: %s",url,content);
                JSONObject resultData = new JSONObject(content);
                if (200 == resultData.optInt("code")) {
                    // The data field holds JSON as text, so it is parsed again, and
                    // resultMessage.content is text parsed once more below. A missing
                    // resultMessage makes optString throw, and the catch then leads to 0.
                    JSONObject responseData = new JSONObject(resultData.getString("data"));
                    JSONObject resultMessageJson = responseData.optJSONObject("resultMessage");
                    String resultMessageContent = resultMessageJson.optString("content", "");
                    if (!TextUtils.isEmpty(resultMessageContent)) {
                        JSONObject result65Msg = new JSONObject(resultMessageContent);
                        long nextCheckInterval = result65Msg.optLong("nextCheckInterval", 7000L);
                        imManager.lastMsgTime = System.currentTimeMillis();
                        long versionid = result65Msg.optLong("versionid", 0L);
                        // On the first handshake the server versionid becomes the baseline without
                        // a pull. Later handshakes pull from the stored version; for example,
                        // stored 120 calls pullMessage(120) before polling restarts.
                        if(NIMLogicManager.localMaxVersion==0){
                            NIMLogicManager.localMaxVersion = versionid;
                        }else{
                            imManager.pullMessage(NIMLogicManager.localMaxVersion);
                        }
                        imManager.startPullMessageTask(5 * 1000);
                    }
                    // 2 is returned for any code-200 response, even when resultMessage.content is
                    // empty and no version or poll step ran.
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //短链接 ------------------------- <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //发送心跳
    public void sendKeepLive() {
        // Type 1 with no message, so the reply is only logged; the acknowledgement and retry paths
        // need a message.
        sendMessage(1, null);
    }

    //发送http消息
    public synchronized void sendMessage(int type, NIMMessage imMessage) {
        // Synchronized, so sends run one at a time and the recursive resend re-enters the same
        // lock. The lock is held through the retry sleeps, so other senders wait up to about 15 s
        // plus request time.
        try {
            String url = this.config.get_http_serverUrl() + "/app/" +
                    this.config.get_appkey() + "/" + "publish";
            JSONObject dataJson = this.imManager.creater.messageToJson(type, imMessage);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("action","json");
            param.put("param",dataJson.toString());
            Map<String, String> result = IMHttpUitls.getInstance().doPost(url, param, this.header);
            String code = "10" ;
            String content = result.get(code);
            NLogger.t("IMCC-短连接").i("短连接发送消息 result ：%s ；参数: %s ；URL：%s",result.toString(),dataJson.toString(),url);
            // An empty body or a null imMessage ends the call after logging, with no
            // acknowledgement and no retry.
            if (!TextUtils.isEmpty(content)) {
                if (imMessage != null) {
                    try {
                        JSONObject resultData = new JSONObject(content);
                        // 默认为0，不是200时重新握手后重发
                        if (200 != resultData.optInt("code", 0)) {
                            // Keepalive is stopped before re-handshaking. A successful
                            // shortConnectIM restarts the pull task.
                            imManager.stopKalive();
                            // Allows up to three handshakes, with a 5 s sleep after each failure.
                            // A success resends with the message's own type and stops; for
                            // example, fail, fail, succeed gives two sleeps and then one resend.
                            while (count < 3) {
                                int result2 = shortConnectIM();
                                count++;
                                NLogger.t("IMCC-短连接").e("短连接发送消息 发送失败, 5秒后重发, 重发次数: %s", count);
                                if (2 == result2) {
                                    sendMessage(imMessage.getType(), imMessage);
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(5 * 1000);
                                    } catch (InterruptedException ie) {
                                        // Interruption restores the flag and gives up on the
                                        // message.
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                            // Reset so that the next failed send starts a fresh count of three.
                            count = 0;
                        } else {
                            // A type 5, subtype 41 message whose targetid is the sent message id
                            // is fed back through receiveMessage as the send acknowledgement.
                            NIMMessage imReceMsg = new NIMMessage();
                            imReceMsg.setTargetid(imMessage.getMessageid());
                            imReceMsg.setType(5);
                            imReceMsg.setSubType(41);
                            imManager.receiveMessage(imReceMsg); //取消以转圈圈
                            count = 0;
                            try {
                                // A nextCheckInterval in the reply replaces the static value and
                                // restarts polling at that period.
                                if (resultData.has("nextCheckInterval")) {
                                    NIMLogicManager.nextCheckInterval = resultData.optLong("nextCheckInterval");
                                    imManager.startPullMessageTask(NIMLogicManager.nextCheckInterval);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //http消息发送请求处理
    public String post(Map<String, Object> arg) {
        // Copies each entry with a non-empty key into a JSON object, posts it to pullmessage, and
        // returns the body under "10", or null if anything throws.
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : arg.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            String param = jsonObject.toString();

            Map<String, Object> params = new HashMap<String, Object>();
            String url = config.get_http_serverUrl() + "/app/" + this.config.get_appkey() + "/" + "pullmessage";
            params.put("action", "json");
            params.put("param", param);

            Map<String, String> resultMap = IMHttpUitls.getInstance().doPost(url, params, this.header);
            String code = "10" ;
            String result = resultMap.get(code);
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的URL：%s ", url);
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的content ：%s ", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 拉取消息
    public void pullMessage(long versionId) {
        // Pulls by versionId and hands each order (type 5) or document (type 6) entry to
        // receiveMessage in response order. A type 8 entry of result type 67 updates the version
        // and poll interval; other types are skipped.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("userid", this.config.get_userId());
        Log.i("IM参数", "拉取userid: " + this.config.get_userId());
        arg.put("versionid", versionId);
        int fomate = 0;
        arg.put("fromate", fomate);// 0 1
        arg.put("from", "ard");
        arg.put("sessionid", imManager.sessionId);
        try {
            NLogger.t("IMCC-拉取消息").i("拉取历史消息的params：%s ", arg.toString());
            String param = post(arg);
            // A body without "code" is treated as a lost link: httpConnectSuccess goes false and
            // polling stops. A code other than 200 returns without touching either.
            if (!TextUtils.isEmpty(param) && param.contains("code")) {
                JSONObject responseData = new JSONObject(param);//JSON结果
                if (200 != responseData.optInt("code")) {
                    return;
                }
                // A missing data array or inner object throws here or in the loop. The catch logs
                // it, and entries already handed over stay delivered.
                JSONArray dataJSONArray = responseData.optJSONArray("data");
                int dataArrayLen = dataJSONArray.length();
                for (int i = 0; i < dataArrayLen; i++) {
                    JSONObject dataJSONObj = dataJSONArray.getJSONObject(i);
                    int mType = dataJSONObj.optInt("type");
                    if (5 == mType) {
                        JSONObject orderMessageJSONObj = dataJSONObj.optJSONObject("orderMessage");
                        NIMMessage imMessage = new NIMMessage();
                        imMessage.setContent(orderMessageJSONObj.optString("content", ""));
                        imMessage.setTargetid(orderMessageJSONObj.optString("targetid", ""));
                        imMessage.setType(5);
                        imMessage.setSubType(orderMessageJSONObj.optInt("type", 0));
                        imMessage.setVersionid(orderMessageJSONObj.optLong("versionid", 0L));
                        imManager.receiveMessage(imMessage);
                        NLogger.t("IMCC-拉取消息").i("拉取的order历史消息版本号versionid: %s", orderMessageJSONObj.optLong("versionid", 0L));
                    } else if (6 == mType) {
                        JSONObject documentMessage = dataJSONObj.optJSONObject("documentMessage");
                        NIMMessage imMessage = new NIMMessage();
                        imMessage.setType(6);
                        // Document entries take messageid from the outer entry, while order
                        // entries take targetid from orderMessage.
                        imMessage.setContentString(documentMessage.optString("contentString", ""));
                        imMessage.setMessageid(dataJSONObj.optString("messageid", ""));
                        imMessage.setSubType(documentMessage.optInt("type"));
                        imMessage.setVersionid(documentMessage.optLong("versionid", 0L));
                        imManager.receiveMessage(imMessage);
                        NLogger.t("IMCC-拉取消息").i("拉取的document历史消息版本号versionid: %s", documentMessage.optLong("versionid", 0L));
                    } else if (8 == mType) {
                        JSONObject resultObj = dataJSONObj.optJSONObject("resultMessage");
                        int rtype = resultObj.optInt("type");
                        if (67 == rtype) {
                            JSONObject resultContent = new JSONObject(resultObj.optString("content"));
                            long resultMaxVersion = resultContent.optLong("maxVersion", 0L);
                            // localMaxVersion only moves up. For example, local 120 with
                            // maxVersion 150 gives 150, while maxVersion 100 leaves 120.
                            if (NIMLogicManager.localMaxVersion < resultMaxVersion) {
                                NIMLogicManager.localMaxVersion = resultMaxVersion;
                            }
                            // Stored for the next restart of polling; the running pull task is not
                            // restarted in this method.
                            NIMLogicManager.nextCheckInterval = resultContent.optLong("nextCheckInterval", 5000L);
                            NLogger.t("IMCC-拉取消息").i("拉取的内容: %s ", resultObj.toString());
                            NLogger.t("IMCC-拉取消息").i("重置当前最大本地版本号 %s", resultMaxVersion);
                        }
                    }
                }
                Thread.sleep(50);
            }else{
                imManager.httpConnectSuccess = false;
                imManager.stopPullMsgTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
